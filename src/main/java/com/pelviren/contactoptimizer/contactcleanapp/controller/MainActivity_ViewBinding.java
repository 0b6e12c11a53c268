/*
 * Connects MainActivity's cleanup button and progress text fields to views in its layout, and
 * sends clicks on the progress text to onRequestFindMatches; unbind undoes all three links.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.view.ProgressButtonView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View progressTextView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has the wrong type, so a layout
    // change fails here rather than later with a null field.
    target.mCleanupButton = Utils.findRequiredViewAsType(source, R.id.cleanup_button, "field 'mCleanupButton'", ProgressButtonView.class);
    view = Utils.findRequiredView(source, R.id.cleanapp_progress_text, "field 'mProgressText' and method 'onRequestFindMatches'");
    target.mProgressText = Utils.castView(view, R.id.cleanapp_progress_text, "field 'mProgressText'", TextView.class);
    progressTextView = view;
    // The debouncing listener drops quick repeat clicks, so a double tap cannot start matching
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRequestFindMatches();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCleanupButton = null;
    target.mProgressText = null;

    progressTextView.setOnClickListener(null);
    progressTextView = null;
  }
}
