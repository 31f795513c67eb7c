/*
 * Help screen showing ten drawable pages in a horizontal RecyclerViewPager with a "page/total"
 * label. setupPager sets the layout manager and adapter, loads the image list, and installs three
 * listeners. Scrolling scales each visible page by its distance from the centre slot, a page
 * change refreshes the label, and a layout change shrinks neighbouring pages to 0.9 so they start
 * smaller before any scroll. onDestroy empties the adapter before the activity goes.
 */
package com.prinetec.androidanimator.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助文档
 */

public class HelpActivity extends AppCompatActivity {

    @BindView(R.id.viewPager)
    RecyclerViewPager mPager;
    @BindView(R.id.txt_pager)
    TextView txtPager;

    /**
     * Pages run t1 through t10 in this order, and the label's total follows this list's size.
     */
    private List<Integer> buildImageList() {
        List<Integer> resList = new ArrayList<Integer>();
        resList.add(R.drawable.t1);
        resList.add(R.drawable.t2);
        resList.add(R.drawable.t3);
        resList.add(R.drawable.t4);
        resList.add(R.drawable.t5);
        resList.add(R.drawable.t6);
        resList.add(R.drawable.t7);
        resList.add(R.drawable.t8);
        resList.add(R.drawable.t9);
        resList.add(R.drawable.t10);
        return resList;
    }

    public void updatePageIndicator() {
        // getCurrentPosition is zero-based, so the third of ten pages shows as 3/10.
        int pos = mPager.getCurrentPosition() + 1;
        int total = mPager.getAdapter().getItemCount();
        txtPager.setText(pos + "/" + total);
    }

    public void setupPager() {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mPager.setLayoutManager(layoutManager);
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, mPager);
        mPager.setAdapter(imagePagerAdapter);
        // The list is set after setAdapter, and the label is first updated only after both, since
        // updatePageIndicator reads the adapter's item count.
        imagePagerAdapter.setResIds(buildImageList());
        mPager.setHasFixedSize(true);
        mPager.setLongClickable(false);
        updatePageIndicator();

        mPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int childCount = mPager.getChildCount();
                int width = mPager.getChildAt(0).getWidth();
                // padding is the gap on each side of a centred page: a 1080-wide pager with
                // 880-wide children gives 100, so a child whose left edge is at 100 sits in the
                // centre.
                int padding = (mPager.getWidth() - width) / 2;

                for (int i = 0; i < childCount; i++) {
                    View child = view.getChildAt(i);
                    // Left of or at the centre slot, rate rises from 0 at left 100 to 1 at left
                    // -780, one child width further left, and scale falls from 1 to 0.9; left -340
                    // gives rate 0.5 and scale 0.95, and anything further left stays at 0.9.
                    if (child.getLeft() <= padding) {
                        float rate = 0f;
                        if (child.getLeft() >= padding - child.getWidth()) {
                            rate = (padding - child.getLeft()) * 1f / child.getWidth();
                        } else {
                            rate = 1f;
                        }
                        child.setScaleY(1 - rate * 0.1f);
                        child.setScaleX(1 - rate * 0.1f);
                    } else {
                        // Right of the centre slot, rate is (1080 - 100 - left) / 880, so left 540
                        // gives 0.5 and scale 0.95, left 980 gives 0 and scale 0.9, and anything
                        // further right keeps rate 0 and scale 0.9.
                        float rate = 0f;
                        if (child.getLeft() <= view.getWidth() - padding) {
                            rate = (view.getWidth() - padding - child.getLeft()) * 1f / child.getWidth();
                        }
                        child.setScaleY(0.9f + rate * 0.1f);
                        child.setScaleX(0.9f + rate * 0.1f);
                    }
                }
            }
        });
        mPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + newPosition);
                updatePageIndicator();
            }
        });
        mPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Seeds the side scales that onScrolled sets only once scrolling starts. With
                // fewer than three children, the other child is the next page when on the first
                // page and the previous one otherwise. With three or more, children 0 and 2 are
                // treated as the neighbours of child 1.
                if (mPager.getChildCount() < 3) {
                    if (mPager.getChildAt(1) != null) {
                        if(mPager.getCurrentPosition()==0){
                            View v1 = mPager.getChildAt(1);
                            v1.setScaleY(0.9f);
                            v1.setScaleX(0.9f);
                        }else {
                            View v1 = mPager.getChildAt(0);
                            v1.setScaleY(0.9f);
                            v1.setScaleX(0.9f);
                        }
                    }
                } else {
                    if (mPager.getChildAt(0) != null) {
                        View v0 = mPager.getChildAt(0);
                        v0.setScaleY(0.9f);
                        v0.setScaleX(0.9f);
                    }
                    if (mPager.getChildAt(2) != null) {
                        View v2 = mPager.getChildAt(2);
                        v2.setScaleY(0.9f);
                        v2.setScaleX(0.9f);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setupPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every other item is left unhandled.
        boolean r = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                r = true;
                break;
            default:
                break;
        }
        return r;
    }

    @Override
    protected void onDestroy() {
        // Replaces the resource list with an empty one and notifies the adapter so its pages are
        // dropped. It then requests a garbage collection and sleeps 100 ms on the calling thread
        // before super.onDestroy. An interrupt ends the sleep early, but super.onDestroy still
        // runs.
        try {
            RecyclerView.Adapter adapter = mPager.getAdapter();
            if(adapter != null) {
                ((ImagePagerAdapter) adapter).setResIds(new ArrayList<Integer>());
                adapter.notifyDataSetChanged();
            }
            System.gc();
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
