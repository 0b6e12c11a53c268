package com.pelviren.contactoptimizer.command;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelviren.contactoptimizer.source.ResultCallback;

/** Loads an image into {@link android.widget.ImageView} */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void loadInto(ImageView imageView, String url, int width, int height, ResultCallback<Boolean> callback) {
        // The load is queued and finishes later, so the view may still be empty when the callback
        // runs.
        Picasso.with(imageView.getContext())
                .load(url)
                .resize(width, height)
                .centerCrop()
                .into(imageView);
        // Reports true right after queuing the load, before the image arrives and even if it later
        // fails.
        callback.onResult(true);
    }
}
