/*
 * Binds the view with id hair_dv in the source to the dragScaleView field of a DragScaleActivity.
 * It returns an Unbinder that later clears that field and drops its reference to the activity.
 */
package com.prinetec.androidanimator.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.prinetec.androidanimator.R;

public class DragScaleActivity$$ViewBinder<T extends DragScaleActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    UnbinderImpl<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an error naming the field when the source has no view with this
    // id, so bind never returns with dragScaleView unset.
    view = finder.findRequiredView(source, R.id.hair_dv, "field 'dragScaleView'");
    target.dragScaleView = finder.castView(view, R.id.hair_dv, "field 'dragScaleView'");
    return unbinder;
  }

  protected UnbinderImpl<T> createUnbinder(T target) {
    return new UnbinderImpl<>(target);
  }

  protected static class UnbinderImpl<T extends DragScaleActivity> implements Unbinder {
    private T target;

    protected UnbinderImpl(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target.dragScaleView = null;
      target = null;
    }

  }
}
