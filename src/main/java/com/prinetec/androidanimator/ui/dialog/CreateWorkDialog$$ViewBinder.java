/*
 * Connects CreateWorkDialog's views to its code. bind looks up the spinner1 view into the dialog's
 * spinner field, attaches click handlers that call dismiss and createWork, and returns an Unbinder
 * that undoes this. A view missing from the layout makes findRequiredView fail, and the quoted
 * text names the field or method in the error.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.prinetec.androidanimator.R;

public class CreateWorkDialog$$ViewBinder<T extends CreateWorkDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The holder keeps the button views so that unbind can detach their listeners later.
    CreateWorkBindings<T> unbinder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.spinner1, "field 'spinner'");
    target.spinner = (Spinner) finder.castView(view, R.id.spinner1, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'dismiss'");
    unbinder.dismissButton = view;
    // DebouncingOnClickListener suppresses rapid repeat taps, so a quick double tap does not run
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_new, "method 'createWork'");
    unbinder.createButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createWork();
      }
    });
    return unbinder;
  }

  /**
   * Overridable factory for the Unbinder holder.
   */
  protected CreateWorkBindings<T> createHolder(T target) {
    return new CreateWorkBindings<>(target);
  }

  protected static class CreateWorkBindings<T extends CreateWorkDialog> implements Unbinder {
    private T target;

    View dismissButton;
    View createButton;

    protected CreateWorkBindings(T target) {
      this.target = target;
    }

    /**
     * Assumes bind has completed, since both button fields are used directly; it also clears the
     * spinner field and drops the target reference.
     */
    @Override
    public void unbind() {
      dismissButton.setOnClickListener(null);
      createButton.setOnClickListener(null);
      target.spinner = null;
      target = null;
    }
  }
}
