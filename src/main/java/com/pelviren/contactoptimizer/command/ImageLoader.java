/*
 * Contract for putting an image from a URL into a view at a given size, with a result callback.
 */
package com.pelviren.contactoptimizer.command;

import android.widget.ImageView;

import com.pelviren.contactoptimizer.source.ResultCallback;

public interface ImageLoader {
    void loadInto(ImageView imageView, String url, int width, int height, ResultCallback<Boolean> callback);
}
