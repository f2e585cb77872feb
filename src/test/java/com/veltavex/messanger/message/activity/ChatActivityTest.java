/*
 * Drives ChatActivity under Robolectric against a MockWebServer whose replies come from the
 * answers map, covering sending, photo picking, emoticons, calls, the failure fallback and reloads
 * on push events. setUp points the app at the server and seeds a cached log; open starts the chat
 * as loadChat does, and settle must follow each network step, because replies come back on
 * background threads and are posted to the main looper.
 */
package com.veltavex.messanger.message.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.view.*;

import com.google.gson.Gson;
import com.veltavex.messanger.DBHelper;
import com.veltavex.messanger.R;
import com.veltavex.messanger.service.FCMResponse;

import java.io.File;
import java.util.*;

import okhttp3.mockwebserver.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Reply bodies by path; an empty map makes every request a 500.
     */
    final Map<String, String> answers = new HashMap<>();
    /**
     * Last /chat/send request: its path with query, then its body.
     */
    String sent;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query is cut off so answers match by path alone; only sends overwrite sent.
                String path = request.getPath().split("\\?")[0];
                sent = path.equals("/chat/send") ? request.getPath() + request.getBody().readUtf8() : sent;
                // Single quotes become double quotes so JSON fits in Java strings unescaped; an
                // unknown path gets an empty body.
                return new MockResponse().setResponseCode(answers.isEmpty() ? 500 : 200)
                        .setBody(answers.getOrDefault(path, "").replace('\'', '"'));
            }
        });
        // userid 1 is the sender; chat-logs-5-2 is the cache that the chat with cid 5 and peer 2
        // shows when the server fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url("/").toString())
                .putString("userid", "1").putString("chat-logs-5-2", "[{'text':'cached','time':'t'}]").commit();
        answers.put("/chat/messages", "[]");
        answers.put("/emoticons", "{':smile:':''}");
        answers.put("/chat/send", "{'cid':'9','status':'1','time':'3:minutes-ago'}");
    }

    /**
     * About one second: real sleeps let background threads finish, and each pass runs the
     * main-looper tasks they posted.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    ChatActivity open() throws Exception {
        // Title Bob, cid 5, peer 2; the started intent is captured and built so the test holds the
        // activity.
        ChatActivity.loadChat(app, "Bob", "5", "2");
        return open(shadowOf(app).getNextStartedActivity());
    }

    static ChatActivity open(Intent intent) throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle();
        return chat;
    }

    static ChatActivity type(ChatActivity chat, String text) {
        chat.messageText.setText(text);
        chat.sendButton.performClick();
        return chat;
    }

    @Test
    public void opensWithTheTitleAndSendsWithAPlaceholder() throws Exception {
        ChatActivity chat = type(open(), "");
        assertEquals("Bob", chat.vChatTitle.getText().toString());
        // The empty send added nothing, and the server's empty list replaced the cached entry.
        assertTrue(chat.messages.isEmpty());
        type(chat, "hi");
        // The message shows at once with a zero-age time, before the reply.
        assertEquals("0:seconds-ago", chat.messages.get(0).getTime());
        assertEquals("", chat.messageText.getText().toString());
        settle();
        assertEquals("/chat/senduserid=1&cid=5&to=2&text=hi", sent);
        // The reply's "3:minutes-ago" went through TimeAgo, and its cid 9 became the chat's.
        assertEquals("3 minutes ago", chat.messages.get(0).getTime());
        assertEquals("9", chat.cid);
    }

    @Test
    public void aPhotoIsSentAtStartOrPickedForTheNextSend() throws Exception {
        String photo = File.createTempFile("photo", ".png").getPath();
        // A send_photo extra is sent on opening, as a multipart part named image.
        ChatActivity chat = open(new Intent(app, ChatActivity.class).putExtra("send_photo", photo));
        assertTrue(sent.contains("name=\"image\""));
        // Granted ahead so ActivityBase runs the picker callback at once.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        chat.selectPhoto.performClick();
        var picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(150, picker.requestCode);
        // The result carries the chosen paths under select_result.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("select_result", new ArrayList<>(Arrays.asList(photo))));
        type(chat, "p");
        assertEquals(photo, chat.messages.get(0).getImage());
        settle();
        // Multipart sends put the text in the query, so both appear in sent.
        assertTrue(sent.contains("text=p") && sent.contains("name=\"image\""));
    }

    @Test
    public void anEmoticonGoesIntoTheFieldAndAKnownPeerCanBeCalled() throws Exception {
        // Status 1 with the peer's id and name makes the call buttons visible.
        answers.put("/chat/identity", "{'status':1,'dataOne':'2','dataTwo':'Ben'}");
        ChatActivity chat = open();
        chat.emoticonTrigger.performClick();
        assertEquals(View.VISIBLE, chat.emoticonContainer.getVisibility());
        ((ViewGroup) chat.emoticonContainer.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(":smile: ", chat.messageText.getText().toString());
        chat.emoticonTrigger.performClick();
        assertEquals(View.GONE, chat.emoticonContainer.getVisibility());
        assertEquals(View.VISIBLE, chat.videoCallButton.getVisibility());
        chat.audioCallButton.performClick();
        // Audio calls pass type 2 and video calls type 1, with the name from dataTwo.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
        chat.videoCallButton.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("1Ben", call.getIntExtra("type", 0) + call.getStringExtra("name"));
    }

    @Test
    public void showsTheCacheAndKeepsAFailedSendWhenTheServerFails() throws Exception {
        answers.clear();
        ChatActivity chat = type(open(), "hi");
        assertEquals("cached", chat.messages.get(0).getText());
        settle();
        // The next send now fails to connect, and the latest toast reports it.
        server.shutdown();
        type(chat, "ho");
        settle();
        assertEquals(app.getString(R.string.failed_to_send_message), ShadowToast.getTextOfLatestToast());
        // Both failed sends are stored, after a 500 and after a refused connection: cid 5, text,
        // photo, userid 1 and peer 2 run together, so the photo is an empty string, as || with
        // NULL yields NULL in SQLite.
        assertEquals("5hi12,5ho12", DatabaseUtils.stringForQuery(new DBHelper(app).getReadableDatabase(),
                "SELECT group_concat(cid || text || photo || userid || to_userid) FROM unsent_chats", null));
    }

    @Test
    public void aNewEventReloadsReplacesScrollsDownAndCaches() throws Exception {
        ChatActivity chat = open();
        answers.put("/chat/messages", "[" + String.join(",", Collections.nCopies(9, "{'time':'t'}")) + "]");
        // An event of another type does not reload, so the list stays empty.
        EventBus.getDefault().post(new Gson().fromJson("{'type':'other'}", FCMResponse.class));
        settle();
        assertTrue(chat.messages.isEmpty());
        EventBus.getDefault().post(new Gson().fromJson("{'type':'new-event'}", FCMResponse.class));
        settle();
        // The new-event reload scrolled to the last of the nine rows and cached them as Gson JSON.
        assertEquals(8, chat.listView.getLastVisiblePosition());
        assertEquals(new Gson().toJson(chat.messages), chat.pref.getString("chat-logs-5-2", ""));
    }
}
