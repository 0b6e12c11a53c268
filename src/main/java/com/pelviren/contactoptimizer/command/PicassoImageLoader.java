package com.pelviren.contactoptimizer.command;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.pelviren.contactoptimizer.source.ResultCallback;

/** Loads an image into {@link android.widget.ImageView} */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void loadInto(ImageView imageView, String url, int width, int height, final ResultCallback<Boolean> callback) {
        // The load is queued and finishes later; the callback hears of it once the image is in
        // the view, or once the load has failed.
        Picasso.with(imageView.getContext())
                .load(url)
                .resize(width, height)
                .centerCrop()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onError() {
                        callback.onFailure();
                    }
                });
    }
}
