/*
 * Opens one chat against a real server from the command line: system properties give the user
 * (me), server, title, peer and optional text, and the run prints the title and each message with
 * its sender.
 */
package com.veltavex.messanger.message.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import com.veltavex.messanger.message.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host of a run by hand (README); the plain test run skips it. */
@RunWith(RobolectricTestRunner.class)
public class OpenChat {
    @Test
    public void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userid", System.getProperty("me"))
                .putString("server_url", System.getProperty("server", "http://localhost:8080/")).commit();
        // The cid is empty, so only title and peer describe the chat.
        ChatActivity.loadChat(app, System.getProperty("title", ""), "", System.getProperty("peer"));
        ChatActivity chat = ChatActivityTest.open(shadowOf(app).getNextStartedActivity());
        // Sends only when text is given, then waits for the reply.
        if (System.getProperty("text") != null) {
            ChatActivityTest.type(chat, System.getProperty("text"));
            ChatActivityTest.settle();
        }
        System.out.println(chat.vChatTitle.getText());
        for (Message message : chat.messages) {
            // fromMe picks the prefix; both prefixes are six characters wide, so the texts line
            // up.
            System.out.println((message.isFromMe() ? "  me: " : "them: ") + message.getText());
        }
    }
}
