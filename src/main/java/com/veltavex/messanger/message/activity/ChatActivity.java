/*
 * Shows one conversation with a contact, loading its messages from the server and from a JSON copy
 * kept in shared preferences, and sends text, emoticon codes or a picked photo. onCreate reads the
 * conversation id, contact id and an optional photo path from the launching intent, wires the
 * input, emoticon and photo controls, then loads messages. sendMessage appends a local placeholder
 * at once and patches that same object when the server replies. The shared messages list backs the
 * adapter, so every change to it is followed by notifyDataSetChanged. Push events received through
 * EventBus between onStart and onStop trigger a full reload, and each successful reload rewrites
 * the cache.
 */
package com.veltavex.messanger.message.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltavex.messanger.DBHelper;
import com.veltavex.messanger.R;
import com.veltavex.messanger.activity.ActivityBase;
import com.veltavex.messanger.activity.Api;
import com.veltavex.messanger.activity.App;
import com.veltavex.messanger.activity.Response;
import com.veltavex.messanger.emoticon.EmoticonFragment;
import com.veltavex.messanger.helper.ImageLoader;
import com.veltavex.messanger.helper.MyLog;
import com.veltavex.messanger.helper.TimeAgo;
import com.veltavex.messanger.message.adapter.MessagesAdapter;
import com.veltavex.messanger.message.api.ChatApiInterface;
import com.veltavex.messanger.message.model.Message;
import com.veltavex.messanger.service.FCMResponse;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;

public class ChatActivity extends ActivityBase {
    /**
     * These keep their empty defaults when the launching intent lacks the matching extra; cid and
     * userid also form the cache key and go with every API call.
     */
    String chatTitle = "";
    String cid = "";
    String userid ="";
    /**
     * Holds only the path passed in through the intent; onCreate copies it into photo to send it
     * automatically.
     */
    String sendPhoto ="";
    ActivityBase activity;
    /**
     * Path of the image queued for the next send; sendMessage clears it as soon as the request is
     * built.
     */
    String photo = "";
    TextView vChatTitle;

    ImageView sendButton;
    ImageView selectPhoto;
    EditText messageText;
    ImageView audioCallButton;
    ImageView videoCallButton;
    FrameLayout emoticonContainer;
    ImageView emoticonTrigger;
    ListView listView;

    /**
     * Mutated in place with clear, addAll and add rather than replaced, because the adapter was
     * built around this same list object.
     */
    ArrayList<Message> messages = new ArrayList<>();
    MessagesAdapter adapter;
    Context context;
    SharedPreferences pref;
    Gson gson;
    DBHelper dbhelper;

     /**
      * Mirrors whether emoticonContainer is shown; the trigger flips it and any focus change on
      * the text field resets it to false.
      */
     boolean emoticonsIsOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            chatTitle = intent.getStringExtra("title");
        }
        if (intent.hasExtra("cid")) {
            cid = intent.getStringExtra("cid");
        }
        if (intent.hasExtra("userid")) {
            userid = intent.getStringExtra("userid");
        }
        if (intent.hasExtra("send_photo")) {
            sendPhoto = intent.getStringExtra("send_photo");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.message_list);
        adapter = new MessagesAdapter(this, messages);
        listView.setAdapter(adapter);
        sendButton = findViewById(R.id.chat_send);
        selectPhoto = findViewById(R.id.select_photo);
        messageText = findViewById(R.id.message_text);
        audioCallButton = findViewById(R.id.audio_call_button);
        videoCallButton = findViewById(R.id.video_call_button);
        vChatTitle = findViewById(R.id.chat_title);
        emoticonContainer = findViewById(R.id.emoticon_container);
        emoticonTrigger = findViewById(R.id.emoticon_trigger);
        gson = new Gson();
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        dbhelper = new DBHelper(getApplicationContext());
        activity = this;
        vChatTitle.setText(chatTitle);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        ImageLoader.downloadEmoticons(this);
        FragmentManager fm = getSupportFragmentManager();
        EmoticonFragment emoticonFragment = new EmoticonFragment();
        emoticonFragment.setEmoticonSelected(new EmoticonFragment.EmoticonSelected() {
            @Override
            public void isSelected(String code, String image) {
                // Appends the code and a trailing space to the current text, e.g. text "hi" and
                // code ":)" give "hi:) ".
                messageText.setText(messageText.getText().toString()+code+" ");

            }
        });


        // The fragment is placed in its container once; opening and closing the panel only toggles
        // the container's visibility.
        fm.beginTransaction().replace(R.id.emoticon_container, emoticonFragment).commit();

        emoticonTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(emoticonsIsOpened){
                    emoticonsIsOpened= false;
                    emoticonContainer.setVisibility(View.GONE);
                }else{
                    emoticonsIsOpened = true;
                    emoticonContainer.setVisibility(View.VISIBLE);
                    // Opening the panel also toggles the soft keyboard with SHOW_FORCED.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    // Runs on both gaining and losing focus because hasFocus is not read, so any
                    // focus change closes the emoticon panel.
                    MyLog.e("EditText Now have focus");
                    emoticonContainer.setVisibility(View.GONE);
                    emoticonsIsOpened = false;
            }
        });


        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPermissionGranted(null);
                // count(1) and single() limit the picker to one image; its result comes back to
                // onActivityResult under request code 150.
                MultiImageSelector.create()
                        .showCamera(true)
                        .count(1)
                        .single()
                        .start(ChatActivity.this, 150);
                sendMessage();
            }
        });
        // The call buttons are only made visible when the server answers getIdentity with status
        // 1; on failure or any other status they keep the visibility set by the layout.
        if(ENABLE_VIDEO_CALL) {
            Call<Response> call = Api.getRetrofit().create(ChatApiInterface.class).getIdentity(
                    cid, App.getInstance().getSession().getUserid(), userid);
            call.enqueue(new Callback<Response>() {
                @Override
                public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                    if (response.body() != null && response.body().getStatus().equals(1)) {
                        final String theUserid = response.body().getDataOne();
                        final String theName = response.body().getDataTwo();
                        final String theAvatar = response.body().getDataThree();
                        MyLog.e("call -id" + theUserid);
                        videoCallButton.setVisibility(View.VISIBLE);
                        audioCallButton.setVisibility(View.VISIBLE);
                        audioCallButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The audio button passes 2 and the video button passes 1; both
                                // use the identity returned by the server rather than the intent's
                                // userid.
                                CallActivity.initCall(activity, 2, theUserid, theName, theAvatar, "call", "");
                            }
                        });
                        videoCallButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallActivity.initCall(activity, 1, theUserid, theName, theAvatar, "call", "");

                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<Response> call, Throwable t) {

                }
            });
        }

        // loadMessages is asynchronous, so loadFromCache normally fills the list first and the
        // server result later replaces it entirely.
        loadMessages();
        loadFromCache();

        // A photo path supplied by the intent is sent without user action, together with whatever
        // the text field holds.
        if(!sendPhoto.isEmpty()){
            photo = sendPhoto;
            sendMessage();
        }
    }

    /**
     * Puts cached messages ahead of anything already in the list; e.g. 3 cached messages and 1
     * in-memory placeholder yield 4 items, cached ones first. A missing key leaves the list
     * untouched.
     */
    public void loadFromCache(){
        // Joins both ids, e.g. cid "7" and userid "42" give "chat-logs-7-42"; it must match the
        // key built in updateCache.
        String cacheName = "chat-logs-"+cid+"-"+userid;
        String cache = pref.getString(cacheName, null);
        if(cache != null) {
            ArrayList<Message> chatsList = gson.fromJson(cache,
                    new TypeToken<ArrayList<Message>>() {
                    }.getType());
            ArrayList<Message> oldMessages = new ArrayList<>();
            if(messages.size() > 0){
                oldMessages.addAll(messages);
            }

            messages.clear();
            messages.addAll(chatsList);
            messages.addAll(oldMessages);
            adapter.notifyDataSetChanged();
        }
    }

    public void updateCache(){
        String arrayText = gson.toJson(messages);
        String cacheName = "chat-logs-"+cid+"-"+userid;
        // apply() writes asynchronously; since this runs right after loadMessages replaces the
        // list, the cache holds the last list the server returned.
        pref.edit().putString(cacheName, arrayText).apply();
    }

    public void sendMessage(){
        final String text = messageText.getText().toString();
        // Nothing is sent when both the text field and the queued photo are empty.
        if(!text.isEmpty() || !photo.isEmpty()) {
            String loggedIn = App.getInstance().getSession().getUserid();
            // Captured before photo is cleared below, so the failure handler can still store the
            // path that was sent.
            final String sentPhoto = photo;

            Call<Message> call = null;
            // Text-only messages use the plain sendMessage endpoint; with a photo the file is
            // attached as the multipart part named "image".
            if(photo.isEmpty()) {
                call = Api.getRetrofit().create(ChatApiInterface.class).sendMessage(loggedIn, cid, userid, text);
            }else{
                File file = new File(photo);
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestBody);
                call = Api.getRetrofit().create(ChatApiInterface.class).sendMessage(loggedIn, cid, userid, text, body);
            }
            // The placeholder appears immediately with status "1" and time string "0:seconds-ago";
            // the callback later mutates this same object, so the list updates without re-adding
            // it.
            final Message placeholder = new Message();
            placeholder.setFromMe(true);
            placeholder.setText(text);
            placeholder.setImage(photo);
            placeholder.setStatus("1");
            placeholder.setTime("0:seconds-ago");
            placeholder.setAvatar(App.getInstance().getSession().getAvatar());
            placeholder.setCid(cid);
            messages.add(placeholder);
            cid = placeholder.getCid();
            adapter.notifyDataSetChanged();
            // The inputs are cleared before the request finishes, which is why the callback works
            // from the captured text and sentPhoto.
            messageText.setText("");
            photo="";
            scrollDown();
            call.enqueue(new Callback<Message>() {
                @Override
                public void onResponse(Call<Message> call, retrofit2.Response<Message> response) {
                    Message message = response.body();
                    hideLoading();
                    if (message == null) {
                        // A null body is passed to onFailure with the HTTP reason phrase, so it
                        // gets the same toast and local store as a network error.
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    // Time and image take the server's values even when status is not "1", but the
                    // list is only redrawn in the status "1" branch.
                    placeholder.setTime(TimeAgo.format(getApplicationContext(), message.getTime()));
                    placeholder.setImage(message.getImage());
                    MyLog.e(message.getTime());
                    if(message.getStatus().equals("1")) {
                        adapter.notifyDataSetChanged();
                        scrollDown();
                        // Adopting the server's cid makes later sends and reloads in this screen
                        // target the conversation the server filed the message under.
                        cid = message.getCid();
                        messageText.setText("");
                        photo="";
                    }

                }

                @Override
                public void onFailure(Call<Message> call, Throwable t) {
                    // The placeholder stays in the list after a failure; only the toast and the
                    // local record signal it.
                    Toast.makeText(getApplicationContext(), R.string.failed_to_send_message, Toast.LENGTH_LONG).show();
                    MyLog.e("Chat failed - "+t.getMessage());
                    // the input fields were already cleared, so store what was actually sent
                    dbhelper.addChat(cid, text, sentPhoto, App.getInstance().getSession().getUserid(), userid);
                }
            });
        }
    }

    public void loadMessages(){
        Call<ArrayList<Message>> call = Api.getRetrofit().create(ChatApiInterface.class)
                .getMessages(App.getInstance().getSession().getUserid(), cid, userid);
        call.enqueue(new Callback<ArrayList<Message>>() {
            @Override
            public void onResponse(Call<ArrayList<Message>> call, retrofit2.Response<ArrayList<Message>> response) {
                // A null body leaves the current list and cache untouched; network failures are
                // ignored the same way.
                if (response.body() == null) {
                    return;
                }
                messages.clear();
                messages.addAll(response.body());
                adapter.notifyDataSetChanged();
                scrollDown();
                updateCache();
            }

            @Override
            public void onFailure(Call<ArrayList<Message>> call, Throwable t) {

            }
        });

    }
    /**
     * Selecting the last index jumps to the newest message, e.g. 5 messages select position 4; an
     * empty list is skipped, since -1 is not a valid position.
     */
    public void scrollDown(){
        if(messages.size()>0){
            listView.setSelection(messages.size()-1);
        }
    }

    /**
     * Entry point for opening a conversation from elsewhere; send_photo is not set here, so chats
     * opened this way do not send a photo automatically.
     */
    public static void loadChat(Context context, String title, String cid, String userid){
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("cid", cid);
        intent.putExtra("userid", userid);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity; combined
        // with FLAG_ACTIVITY_MULTIPLE_TASK each call may open a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 150 matches the request code given to the picker in onCreate.
        if (requestCode == 150) {
            if (resultCode == RESULT_OK) {
                // Get the first selected image path
                final String photoPath = data.getStringArrayListExtra("select_result").get(0);
                // photo is assigned inside the onGranted callback rather than directly, so the
                // path is queued only when that callback runs.
                setPermissionGranted(new OnPermissionGranted() {
                    @Override
                    public void onGranted() {
                        photo = photoPath;
                    }
                });
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFCMResponseEvent(FCMResponse event){
        // Only events of type "new-event" reload, and the whole list is fetched again rather than
        // the pushed item being appended.
        if(event.getType().equals("new-event")){
            loadMessages();
        }
    }
    @Override
    public void onStart() {
        // Registering here and unregistering in onStop limits EventBus delivery to while the
        // screen is started, and reloading here refreshes the list whenever the screen returns.
        EventBus.getDefault().register(this);
        super.onStart();
        loadMessages();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
