// Stands in for the photo picker library's entry point (own code): init with an image loader, then
// load() opens PhotoPickerActivity (result 201, "select_result") and preview() opens PhotoPreviewActivity
// (result 216, "photo_picker_paths").
package cc.dagger.photopicker;

import android.app.Activity;
import android.content.Intent;

import cc.dagger.photopicker.utils.ImageLoader;

import java.util.ArrayList;

public class PhotoPicker {
    static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_PATHS = "photo_picker_paths";
    static ImageLoader loader;

    private final boolean preview;
    private final Intent intent = new Intent();

    private PhotoPicker(boolean preview) {
        this.preview = preview;
    }

    public static void init(ImageLoader imageLoader, Object options) {
        loader = imageLoader;
    }

    public static PhotoPicker load() {
        return new PhotoPicker(false);
    }

    public static PhotoPicker preview() {
        return new PhotoPicker(true);
    }

    public PhotoPicker gridColumns(int n) {
        intent.putExtra("columns", n);
        return this;
    }

    public PhotoPicker showCamera(boolean show) {
        intent.putExtra("camera", show);
        return this;
    }

    public PhotoPicker multi() {
        intent.putExtra("multi", true);
        return this;
    }

    public PhotoPicker maxPickSize(int n) {
        intent.putExtra("max", n);
        return this;
    }

    public PhotoPicker selectedPaths(ArrayList<String> paths) {
        return paths(paths);
    }

    public PhotoPicker paths(ArrayList<String> paths) {
        intent.putStringArrayListExtra(EXTRA_PATHS, paths);
        return this;
    }

    public PhotoPicker currentItem(int i) {
        intent.putExtra("current", i);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, preview ? PhotoPreviewActivity.class : PhotoPickerActivity.class);
        activity.startActivityForResult(intent, preview ? 216 : 201);
    }

    static void show(String path, android.widget.ImageView view, int w, int h) {
        if (loader != null) {
            loader.displayImage(view.getContext(), path, view, w, h);
        }
    }
}
