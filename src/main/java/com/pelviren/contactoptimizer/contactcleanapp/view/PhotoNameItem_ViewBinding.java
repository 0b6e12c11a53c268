/*
 * Wires a PhotoNameItem to its child views. The constructor looks up three views by id under
 * source and stores them in the item's fields. It also forwards display-name edits to
 * onTextChanged and photo taps to onImageClicked. unbind undoes all of this and may run only once,
 * and the listener fields keep the exact objects it has to detach.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelviren.contactoptimizer.R;

public class PhotoNameItem_ViewBinding implements Unbinder {
  private PhotoNameItem target;

  /**
   * Kept so that unbind can detach the watcher from the same view it was added to.
   */
  private View displayNameView;

  private TextWatcher displayNameTextWatcher;

  private View photoView;

  @UiThread
  public PhotoNameItem_ViewBinding(PhotoNameItem target) {
    // With one argument, the item itself is the root searched for its child views.
    this(target, target);
  }

  @UiThread
  public PhotoNameItem_ViewBinding(final PhotoNameItem target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.display_name_item, "field 'mDisplayName' and method 'onTextChanged'");
    target.mDisplayName = Utils.castView(view, R.id.display_name_item, "field 'mDisplayName'", TypeFacedEditText.class);
    displayNameView = view;
    displayNameTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(displayNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.photo_item, "field 'mImageView' and method 'onImageClicked'");
    target.mImageView = Utils.castView(view, R.id.photo_item, "field 'mImageView'", ImageView.class);
    photoView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps gives one
    // onImageClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClicked();
      }
    });
    target.mNbrPhotos = Utils.findRequiredViewAsType(source, R.id.photo_count_text, "field 'mNbrPhotos'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoNameItem target = this.target;
    // A second unbind finds target null and throws, instead of detaching listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDisplayName = null;
    target.mImageView = null;
    target.mNbrPhotos = null;

    ((TextView) displayNameView).removeTextChangedListener(displayNameTextWatcher);
    displayNameTextWatcher = null;
    displayNameView = null;
    photoView.setOnClickListener(null);
    photoView = null;
  }
}
