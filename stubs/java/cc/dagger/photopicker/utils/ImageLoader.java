// Stands in for the photo picker library's image loader contract: the app's GlideImageLoader implements it.
package cc.dagger.photopicker.utils;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView, int width, int height);
}
