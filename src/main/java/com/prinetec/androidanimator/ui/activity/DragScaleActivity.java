/*
 * Screen that shows a DragScaleView from layout activity_drag_scale and holds it in dragScaleView;
 * the loading-flag, view-setup and data-setup hooks of BaseActivity are left empty.
 */
package com.prinetec.androidanimator.ui.activity;

import butterknife.BindView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.ui.view.DragScaleView;

import oyz.com.base.ui.BaseActivity;

public class DragScaleActivity extends BaseActivity {
    @BindView(R.id.hair_dv)
    DragScaleView dragScaleView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_drag_scale;
    }

    @Override
    protected void onFlagChanged(boolean isLoading) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
