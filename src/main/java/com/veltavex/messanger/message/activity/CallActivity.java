/*
 * Opens a screen showing the callee's avatar, name and call kind, with a hang-up button that
 * simply finishes it; initCall starts it, carrying the kind, user id, name and avatar as extras.
 */
package com.veltavex.messanger.message.activity;

// Stand-in for the call screen: shows who is called and how. Its live media (camera, microphone,
// call server) is a device and a host that are not rebuilt here.

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavex.messanger.R;
import com.veltavex.messanger.activity.ActivityBase;
import com.veltavex.messanger.helper.ImageLoader;

public class CallActivity extends ActivityBase {
    public static void initCall(Activity activity, int type, String userid, String name, String avatar,
                                String action, String extra) {
        activity.startActivity(new Intent(activity, CallActivity.class).putExtra("type", type)
                .putExtra("userid", userid).putExtra("name", name).putExtra("avatar", avatar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ImageView avatar = new ImageView(this);
        // A missing or empty avatar leaves the image blank, since ImageLoader.load returns early.
        ImageLoader.load(intent.getStringExtra("avatar"), avatar);
        TextView who = new TextView(this);
        who.setText(intent.getStringExtra("name") + "\n"
                + getString(intent.getIntExtra("type", 2) == 1 ? R.string.video_call : R.string.audio_call));
        Button hangUp = new Button(this);
        hangUp.setText(R.string.hang_up);
        hangUp.setOnClickListener(view -> finish());
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // The avatar is 240 by 240 pixels; name and call kind share one TextView on two lines.
        screen.addView(avatar, 240, 240);
        screen.addView(who);
        screen.addView(hangUp);
        setContentView(screen);
    }
}
