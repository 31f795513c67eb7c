/*
 * Connects WorkCatchDialog's views to its code. bind looks up the catchWorksView list into the
 * dialog's field, attaches click handlers that call dismiss and createWork, and returns an
 * Unbinder that reverses this. findRequiredView fails on a missing view, and the quoted text names
 * the field or method in its error.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.prinetec.androidanimator.R;

public class WorkCatchDialog$$ViewBinder<T extends WorkCatchDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The holder records the button views so that unbind can detach their listeners.
    WorkCatchBindings<T> unbinder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.catchWorksView, "field 'catchWorksView'");
    target.catchWorksView = (RecyclerView) finder.castView(view, R.id.catchWorksView, "field 'catchWorksView'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'dismiss'");
    unbinder.dismissButton = view;
    // Debouncing suppresses rapid repeat taps, so a quick double tap does not run the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_create, "method 'createWork'");
    unbinder.createButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createWork();
      }
    });
    return unbinder;
  }

  protected WorkCatchBindings<T> createHolder(T target) {
    return new WorkCatchBindings<>(target);
  }

  protected static class WorkCatchBindings<T extends WorkCatchDialog> implements Unbinder {
    private T target;

    View dismissButton;
    View createButton;

    protected WorkCatchBindings(T target) {
      this.target = target;
    }

    /**
     * Assumes bind has run; it also clears the list field and drops the target reference.
     */
    @Override
    public void unbind() {
      dismissButton.setOnClickListener(null);
      createButton.setOnClickListener(null);
      target.catchWorksView = null;
      target = null;
    }
  }
}
