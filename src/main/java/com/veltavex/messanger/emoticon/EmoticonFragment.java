/*
 * Shows the emoticons from ImageLoader's shared map as a six-column grid and passes a tapped one's
 * code and image to the listener; its redraw is installed as ImageLoader.onEmoticons and run at
 * once, so a download that finishes later refills the grid.
 */
package com.veltavex.messanger.emoticon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.veltavex.messanger.helper.ImageLoader;

public class EmoticonFragment extends Fragment {
    public interface EmoticonSelected {
        void isSelected(String code, String image);
    }

    EmoticonSelected emoticonSelected;

    public void setEmoticonSelected(EmoticonSelected emoticonSelected) {
        this.emoticonSelected = emoticonSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout panel = new GridLayout(getContext());
        panel.setColumnCount(6);
        // One static hook: a newer fragment's redraw replaces this one.
        ImageLoader.onEmoticons = () -> {
            panel.removeAllViews();
            for (String code : ImageLoader.emoticons.keySet()) {
                ImageView emoticon = new ImageView(getContext());
                ImageLoader.load(ImageLoader.emoticons.get(code), emoticon);
                // A listener must be set before the first tap, since emoticonSelected is called
                // without a null check.
                emoticon.setOnClickListener(view -> emoticonSelected.isSelected(code, ImageLoader.emoticons.get(code)));
                panel.addView(emoticon, 96, 96);
            }
        };
        ImageLoader.onEmoticons.run();
        return panel;
    }
}
