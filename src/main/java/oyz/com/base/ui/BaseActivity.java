/*
 * Fixes the creation sequence for subclass screens: preInit runs before the layout is inflated,
 * then the layout is set and views are bound, then initView and initData run, and the loading flag
 * is toggled last. Pressing the home button finishes the activity.
 */
package oyz.com.base.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {
    protected abstract void onFlagChanged(boolean isLoading);

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected void preInit() {
    }

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preInit();
        setContentView(getLayoutId());
        // ButterKnife binding needs the inflated layout, so it must follow setContentView.
        ButterKnife.bind(this);
        initView();
        initData();
        // During creation, onFlagChanged always gets true first and then false.
        showLoading();
        onFlagChanged(false);
    }

    private void showLoading() {
        onFlagChanged(true);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
