/*
 * Binds each Message to a reused message_row view: text, formatted time, optional image and
 * avatar, with the row mirrored and tinted by sender.
 */
package com.veltavex.messanger.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavex.messanger.R;
import com.veltavex.messanger.helper.ImageLoader;
import com.veltavex.messanger.helper.TimeAgo;
import com.veltavex.messanger.message.model.Message;

import java.util.ArrayList;

public class MessagesAdapter extends ArrayAdapter<Message> {
    public MessagesAdapter(Context context, ArrayList<Message> messages) {
        super(context, 0, messages);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The list reuses rows, so every field below is set on each bind, not only after
        // inflation.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.message_row, parent, false);
        }
        Message message = getItem(position);
        ((TextView) view.findViewById(R.id.row_text)).setText(message.getText());
        ((TextView) view.findViewById(R.id.row_time)).setText(TimeAgo.format(getContext(), message.getTime()));
        ImageView image = view.findViewById(R.id.row_image);
        ImageLoader.load(message.getImage(), image);
        // Hidden when the message has no image; load has already cleared any old bitmap.
        image.setVisibility(TextUtils.isEmpty(message.getImage()) ? View.GONE : View.VISIBLE);
        ImageLoader.load(message.getAvatar(), view.findViewById(R.id.row_avatar));
        // Own messages get right-to-left direction, which mirrors the row's children, and the
        // first colour; messages from others stay left-to-right with the second.
        view.setLayoutDirection(message.isFromMe() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        view.setBackgroundColor(message.isFromMe() ? 0xFFDCF8C6 : 0xFFECEFF1);
        return view;
    }
}
