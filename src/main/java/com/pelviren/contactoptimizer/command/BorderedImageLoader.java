/*
 * Fetches an image with Picasso on an AsyncTask worker thread, resized and center-cropped to the
 * requested size. It then turns that image into a circular avatar bordered in the stored stroke
 * color. The finished bitmap is set on the view on the main thread, and the callback learns of
 * success or failure there.
 */
package com.pelviren.contactoptimizer.command;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.avatar.AccountResources;
import com.pelviren.contactoptimizer.source.ResultCallback;

import java.io.IOException;

/** Loads an image into {@link android.widget.ImageView} adding a border */
public class BorderedImageLoader implements ImageLoader {

    private Context context;
    private int strokeColor;

    public BorderedImageLoader(Context context, int strokeColor) {
        this.context = context;
        this.strokeColor = strokeColor;
    }

    @Override
    public void loadInto(final ImageView imageView, final String url, final int width, final int height, final ResultCallback<Boolean> callback) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Picasso's get() loads synchronously, which is why it runs inside
                    // doInBackground rather than on the main thread.
                    Bitmap origin = Picasso.with(context)
                            .load(url)
                            .resize(width, height)
                            .centerCrop()
                            .get();
                    return AccountResources.createCircularAvatar(origin, context, height, strokeColor, R.dimen.photo_border_stroke);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An IOException leaves the result null, which onPostExecute reports as onFailure
                // without touching the view.
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    callback.onSuccess(true);
                } else {
                    callback.onFailure();
                }
            }
        }.execute();
    }
}
