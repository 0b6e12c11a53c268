/*
 * Binds SettingsActivity's clear-skips button and two checkboxes into its fields and routes their
 * events to its handlers. Clicks on the button are debounced and call onClearClicked, and checked
 * changes pass the new state to onRememberSkipChanged or onWeeklyChanged. Each view is also kept
 * here so unbind can detach its listener before dropping the reference. unbind works once; a
 * second call throws IllegalStateException.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelviren.contactoptimizer.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View clearSkipsButtonView;
  private View rememberSkipCheckboxView;
  private View weeklyScanCheckboxView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // With only the activity given, views are searched from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each view is looked up once, cast to its field type and kept for unbind. The description
    // string is what a missing-view or wrong-type error reports.
    view = Utils.findRequiredView(source, R.id.clear_skips_button, "field 'mClearSkipsButton' and method 'onClearClicked'");
    target.mClearSkipsButton = Utils.castView(view, R.id.clear_skips_button, "field 'mClearSkipsButton'", ImageButton.class);
    clearSkipsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.remember_skip_checkbox, "field 'mRemeberSkipCheckbox' and method 'onRememberSkipChanged'");
    target.mRemeberSkipCheckbox = Utils.castView(view, R.id.remember_skip_checkbox, "field 'mRemeberSkipCheckbox'", CheckBox.class);
    rememberSkipCheckboxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onRememberSkipChanged(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.weekly_scan_checkbox, "field 'mWeeklyCheckbox' and method 'onWeeklyChanged'");
    target.mWeeklyCheckbox = Utils.castView(view, R.id.weekly_scan_checkbox, "field 'mWeeklyCheckbox'", CheckBox.class);
    weeklyScanCheckboxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onWeeklyChanged(isChecked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so that a later unbind fails at once instead of touching released
    // views.
    this.target = null;

    target.mClearSkipsButton = null;
    target.mRemeberSkipCheckbox = null;
    target.mWeeklyCheckbox = null;

    clearSkipsButtonView.setOnClickListener(null);
    clearSkipsButtonView = null;
    ((CompoundButton) rememberSkipCheckboxView).setOnCheckedChangeListener(null);
    rememberSkipCheckboxView = null;
    ((CompoundButton) weeklyScanCheckboxView).setOnCheckedChangeListener(null);
    weeklyScanCheckboxView = null;
  }
}
