/*
 * Binds FeedbackActivity's title and content EditTexts and its submit button from source, failing
 * through findRequiredView if any id is missing, and routes taps on the button to target.submit().
 * The returned unbinder keeps the button so its listener can be released later.
 */
package com.prinetec.androidanimator.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.prinetec.androidanimator.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    FeedbackViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.etxt_title, "field 'etxtTitle'");
    target.etxtTitle = finder.castView(view, R.id.etxt_title, "field 'etxtTitle'");
    view = finder.findRequiredView(source, R.id.etxt_content, "field 'etxtContent'");
    target.etxtContent = finder.castView(view, R.id.etxt_content, "field 'etxtContent'");
    view = finder.findRequiredView(source, R.id.button_submit, "method 'submit'");
    unbinder.submitButton = view;
    // The debouncing listener ignores repeat taps until it re-enables itself, so a quick double
    // tap calls submit once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    return unbinder;
  }

  protected FeedbackViewUnbinder<T> createUnbinder(T target) {
    return new FeedbackViewUnbinder<T>(target);
  }

  protected static class FeedbackViewUnbinder<T extends FeedbackActivity> implements Unbinder {
    private T target;

    View submitButton;

    protected FeedbackViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Clears the listener and both fields so neither the button nor this unbinder keeps the
      // activity reachable after unbinding.
      submitButton.setOnClickListener(null);
      target.etxtTitle = null;
      target.etxtContent = null;
      target = null;
    }
  }
}
