/*
 * Binds PhotoPickingActivity's photo grid into its PhotoPickerView field and routes debounced
 * clicks on the skip layout to onCancelledClicked. unbind clears both, and a second unbind throws
 * IllegalStateException.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.view.PhotoPickerView;

public class PhotoPickingActivity_ViewBinding implements Unbinder {
  private PhotoPickingActivity target;

  private View skipLayoutView;

  @UiThread
  public PhotoPickingActivity_ViewBinding(PhotoPickingActivity target) {
    // With only the activity given, views are looked up from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoPickingActivity_ViewBinding(final PhotoPickingActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the id is missing or has another type, and the description string names
    // the field in that error.
    target.mPhotoPickingView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'mPhotoPickingView'", PhotoPickerView.class);
    view = Utils.findRequiredView(source, R.id.skip_layout, "method 'onCancelledClicked'");
    skipLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelledClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoPickingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoPickingView = null;

    // Removing the listener stops the view from calling back into the released activity.
    skipLayoutView.setOnClickListener(null);
    skipLayoutView = null;
  }
}
