/*
 * Binds the touchView and drawView fields of a DrawActivity, in that order, to the views with the
 * same ids in the source. It returns an Unbinder that nulls both fields and releases the activity.
 */
package com.prinetec.androidanimator.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.prinetec.androidanimator.R;

public class DrawActivity$$ViewBinder<T extends DrawActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    UnbinderImpl<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.touchView, "field 'touchView'");
    target.touchView = finder.castView(view, R.id.touchView, "field 'touchView'");
    // If touchView was found but this id is missing, findRequiredView fails here with touchView
    // already assigned.
    view = finder.findRequiredView(source, R.id.drawView, "field 'drawView'");
    target.drawView = finder.castView(view, R.id.drawView, "field 'drawView'");
    return unbinder;
  }

  protected UnbinderImpl<T> createUnbinder(T target) {
    return new UnbinderImpl<>(target);
  }

  protected static class UnbinderImpl<T extends DrawActivity> implements Unbinder {
    private T target;

    protected UnbinderImpl(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target.touchView = null;
      target.drawView = null;
      target = null;
    }

  }
}
