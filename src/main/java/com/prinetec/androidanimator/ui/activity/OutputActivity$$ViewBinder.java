/*
 * Binds seven fields of an OutputActivity (toolbar, checkBox, btnOutput, radioGroup, txtFps,
 * seekBar and editText) to views looked up by id in the source. It returns an Unbinder whose
 * unbind nulls all seven fields and drops its reference to the activity.
 */
package com.prinetec.androidanimator.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.prinetec.androidanimator.R;

public class OutputActivity$$ViewBinder<T extends OutputActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    UnbinderImpl<T> unbinder = createUnbinder(target);
    View view;
    // Views are looked up in this order. If an id is missing, findRequiredView fails at that step
    // and the fields bound before it stay set.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkBox, "field 'checkBox'");
    // The id is button but the field is btnOutput; further down, the id editText3 likewise feeds
    // the field editText.
    view = finder.findRequiredView(source, R.id.button, "field 'btnOutput'");
    target.btnOutput = finder.castView(view, R.id.button, "field 'btnOutput'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.txtFps, "field 'txtFps'");
    target.txtFps = finder.castView(view, R.id.txtFps, "field 'txtFps'");
    view = finder.findRequiredView(source, R.id.seekBar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seekBar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.editText3, "field 'editText'");
    target.editText = finder.castView(view, R.id.editText3, "field 'editText'");
    return unbinder;
  }

  protected UnbinderImpl<T> createUnbinder(T target) {
    return new UnbinderImpl<>(target);
  }

  protected static class UnbinderImpl<T extends OutputActivity> implements Unbinder {
    private T target;

    protected UnbinderImpl(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // After unbind all seven view fields of the activity are null, so any code that runs later
      // must not read them.
      target.toolbar = null;
      target.checkBox = null;
      target.btnOutput = null;
      target.radioGroup = null;
      target.txtFps = null;
      target.seekBar = null;
      target.editText = null;
      target = null;
    }

  }
}
