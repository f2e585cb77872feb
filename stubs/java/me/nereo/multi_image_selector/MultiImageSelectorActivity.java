package me.nereo.multi_image_selector;

// Stand-in for the image picker's screen: lists the device's images; a tap returns one.

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends ListActivity {
    final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        // Plain text rows of file paths, unlike the library's grid of thumbnails.
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ArrayList<String> result = new ArrayList<>();
        result.add(paths.get(position));
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        finish();
    }
}
