package oyz.com.base.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {
    protected abstract void setLoading(boolean isLoading);

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void preInit() {
    }

    protected abstract void initListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so subclasses can prepare state that getLayoutId or the
        // views rely on.
        preInit();
        setContentView(getLayoutId());
        ButterKnife.a(this);
        initViews();
        initListeners();
        // During creation, setLoading always gets true first and then false.
        showLoading();
        setLoading(false);
    }

    private void showLoading() {
        setLoading(true);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // The home button closes the activity; other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
