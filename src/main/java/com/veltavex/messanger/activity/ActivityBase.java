/*
 * Base for the app's screens: it asks for the image-reading permission that fits the Android
 * version and runs a caller's callback once that permission is held, at once if it already is, and
 * hides the loading view.
 */
package com.veltavex.messanger.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.veltavex.messanger.R;

public class ActivityBase extends AppCompatActivity {
    public static final boolean ENABLE_VIDEO_CALL = true;

    public interface OnPermissionGranted {
        void onGranted();
    }

    OnPermissionGranted waiting;

    public void setPermissionGranted(OnPermissionGranted onPermissionGranted) {
        // Android 13 (TIRAMISU) and later split media access, so READ_MEDIA_IMAGES stands in for
        // READ_EXTERNAL_STORAGE there.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // One callback waits at a time; a second request before the answer replaces the first.
            waiting = onPermissionGranted;
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else if (onPermissionGranted != null) {
            onPermissionGranted.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (waiting != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            waiting.onGranted();
        }
        // Cleared after any answer, granted or denied, so a later grant never runs a stale
        // callback.
        waiting = null;
    }

    public void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }
}
