package me.nereo.multi_image_selector;

// Stand-in for the image picker library, which no registry serves: one image, no camera.

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {
    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * Ignored here, as are count and single; the library applies them.
     */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        return this;
    }

    public MultiImageSelector single() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class), requestCode);
    }
}
