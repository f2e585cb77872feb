/*
 * Loads images into views on a background pool, from a URL when the string contains "://" and from
 * a local file otherwise; it also keeps the server's emoticon map, which downloadEmoticons fills
 * before signalling through onEmoticons.
 */
package com.veltavex.messanger.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.veltavex.messanger.activity.Api;
import com.veltavex.messanger.message.api.ChatApiInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageLoader {
    /**
     * Insertion order is kept, so the grid lists emoticons in the order they arrived.
     */
    public static final Map<String, String> emoticons = new LinkedHashMap<>();
    public static Runnable onEmoticons;

    public static void downloadEmoticons(Context context) {
        Api.getRetrofit().create(ChatApiInterface.class).getEmoticons().enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                if (response.body() != null) {
                    // Merged, not replaced: a code already present keeps its place and takes the
                    // new image.
                    emoticons.putAll(response.body());
                }
                if (onEmoticons != null) {
                    onEmoticons.run();
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
            }
        });
    }

    public static void load(String image, ImageView view) {
        // Cleared first so a recycled view does not show its previous image while the new one
        // loads; empty or null input leaves it blank.
        view.setImageDrawable(null);
        if (image == null || image.isEmpty()) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = image.contains("://") ? new URL(image).openStream() : new FileInputStream(image)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Decoding runs off the main thread; only setting the bitmap is posted back to the
                // view's thread.
                view.post(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                MyLog.e("Image failed - " + e);
            }
        });
    }
}
