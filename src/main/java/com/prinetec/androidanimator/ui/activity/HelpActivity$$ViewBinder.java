/*
 * Binds HelpActivity's RecyclerViewPager and page-indicator TextView from source, failing through
 * findRequiredView if either is missing. No listeners are attached, so the unbinder only nulls the
 * two fields.
 */
package com.prinetec.androidanimator.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.prinetec.androidanimator.R;

public class HelpActivity$$ViewBinder<T extends HelpActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    HelpViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mPager'");
    // castView fails if the view at viewPager is not a RecyclerViewPager.
    target.mPager = finder.castView(view, R.id.viewPager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.txt_pager, "field 'txtPager'");
    target.txtPager = finder.castView(view, R.id.txt_pager, "field 'txtPager'");
    return unbinder;
  }

  protected HelpViewUnbinder<T> createUnbinder(T target) {
    return new HelpViewUnbinder<T>(target);
  }

  protected static class HelpViewUnbinder<T extends HelpActivity> implements Unbinder {
    private T target;

    protected HelpViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target.mPager = null;
      target.txtPager = null;
      target = null;
    }
  }
}
