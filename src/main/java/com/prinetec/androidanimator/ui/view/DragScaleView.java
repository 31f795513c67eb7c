/*
 * Lets the user move or resize an image view by touch. A first finger picks a region: within 80 px
 * of a corner or edge it resizes from that side, elsewhere it moves the whole view. A second
 * finger switches to scaling all four sides by the change in finger spacing. Between move events,
 * deltas in raw screen coordinates update the pending bound fields. Those bounds are clamped to
 * the screen plus margin and to a minimum size of 200 plus twice the margin, then applied with
 * v.layout.
 */
package com.prinetec.androidanimator.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prinetec.androidanimator.R;

public class DragScaleView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Raw screen position of the previous event, used to compute each move's delta.
     */
    protected int lastRawX = 0;
    protected int lastRawY = 0;
    /**
     * Pending frame of the view, copied from its current frame on every finger down.
     */
    private int bottomBound = 0;
    private int rightBound = 0;
    private int topBound = 0;
    private int leftBound = 0;

    /**
     * Region code from getTouchRegion, 33 for two-finger scaling, or 0 after a finger lifts, which
     * matches no move case.
     */
    private int dragMode;

    /**
     * Screen size in pixels, used as the far limit for all bounds.
     */
    protected int screenWidth;
    protected int screenHeight;

    /**
     * At 0, bounds stop exactly at the screen edges; a positive value would let the view overhang
     * by that much.
     */
    private int margin = 0;

    protected Paint paint = new Paint();

    /**
     * Finger spacing measured when the second finger went down.
     */
    private float scaleBase = 1.0f;

    public DragScaleView(Context context) {
        super(context);
        setOnTouchListener(this);
        initScreenSize();
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        initScreenSize();
    }

    public DragScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        initScreenSize();
    }

    /**
     * Reads pointers 0 and 1, so it is only valid while at least two fingers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);// 获取触摸屏上两点X坐标偏移量

        float y = event.getY(0) - event.getY(1);// 获取触摸屏上两点Y坐标坐标偏移量

        return (float)Math.sqrt(x * x + y * y); //返回两点间距离(即两个手指的间距)
    }


    /**
     * Example: bottom 500, top dragged to 400 leaves 100 < 200, so top is set back to 300.
     */
    private void moveTop(View v, int step) {
        topBound = topBound + step;
        //TOP更改不会影响width的改变
        if(topBound < -margin) {
            topBound = -margin;
        }
        if((bottomBound - topBound - margin * 2) < 200) {
            topBound = bottomBound - margin * 2 - 200;
        }
    }

    /**
     * Bottom is clamped to the screen height plus margin, then pushed down if the height would
     * fall below the minimum.
     */
    private void moveBottom(View v, int step) {
        //height增加，bottom增加正值，高度改变
        bottomBound = bottomBound + step;
        if (bottomBound > (screenHeight + margin)) {
            bottomBound = screenHeight + margin;
        }
        if((bottomBound - topBound - margin * 2) < 200) {
            bottomBound = topBound + 200 + margin * 2;
        }
    }

    /**
     * Moves the view without changing its size; when an edge passes a limit, the opposite edge is
     * derived from the current width or height.
     */
    private void moveView(View v, int stepX, int stepY) {
        //移动View、依据左上右下和新边框移动偏差量
        int l = v.getLeft() + stepX;
        int t = v.getTop() + stepY;
        int r = v.getRight() + stepX;
        int b = v.getBottom() + stepY;

        if(l < -margin) {
            l = -margin;
            r = l + v.getWidth();
        }
        if(r > (screenWidth + margin)) {
            r = screenWidth + margin;
            l = r - v.getWidth();
        }
        if(t < -margin) {
            t = -margin;
            b = t + v.getHeight();
        }
        // Example: screenHeight 1000, top 850, bottom 1050 gives b 1000 and t 800.
        if(b > (screenHeight + margin)) {
            b = screenHeight + margin;
            t = b - v.getHeight();
        }

        Log.d("raydrag", l + "  " + t + "  " + r + "  " + b + "  " + stepX);
        v.layout(l, t, r, b);
    }

    /**
     * Same limits as moveBottom, on the horizontal axis.
     */
    private void moveRight(View v, int step) {
        //width增加，right增加正值，宽度改变
        rightBound = rightBound + step;
        if(rightBound > (screenWidth + margin)) {
            rightBound = screenWidth + margin;
        }
        if((rightBound - leftBound - margin * 2) < 200) {
            rightBound = leftBound + margin * 2 + 200;
        }
    }

    /**
     * Example: right 600 and left dragged to 500 leaves width 100, so left becomes 400.
     */
    private void moveLeft(View v, int step) {
        //left > 0 增加 width减小
        leftBound = leftBound + step;
        if(leftBound < -margin) {
            leftBound = -margin;
        }

        if((rightBound - leftBound - margin * 2) < 200) {
            leftBound = rightBound - margin * 2 - 200;
        }
    }

    /**
     * x and y are local to the view. Corners are tested before edges, so a touch near a corner
     * resizes two sides. Example: width 300 and x 250 gives 300-250 = 50 < 80, so this is the
     * right edge when y is away from the top and bottom.
     */
    protected int getTouchRegion(View v, int x, int y) {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();
        if(x < 80 && y < 80)
            return 17; // top left
        if(y < 80 && (right - left - x)<80)
            return 18; // top right
        if(x < 80 && (bottom - top - y) < 80)
            return 19; // bottom left
        if((right - left - x) < 80 && (bottom - top - y) < 80)
            return 20; // bottom right
        if(x < 80)
            return 22; // left
        if(y < 80)
            return 21; // top
        if((right - left - x) < 80)
            return 24; // right
        if((bottom - top - y) < 80)
            return 23; // bottom
        return 25; // center
    }

    protected void initScreenSize() {

        // Usable height is the display height minus 40 px.
        screenHeight = getResources().getDisplayMetrics().heightPixels - 40;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    protected void handleTouch(View v, MotionEvent event, int action) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because the view moves under the finger, which would
                // shift any local coordinates.
                int dX = (int) event.getRawX() - lastRawX;
                int dY = (int) event.getRawY() - lastRawY;
                switch (dragMode) {
                    case 22: // left
                        this.moveLeft(v, dX);
                        break;
                    case 24: // right
                        this.moveRight(v, dX);
                        break;
                    case 21: // top
                        this.moveTop(v, dY);
                        break;
                    case 23: // bottom
                        this.moveBottom(v, dY);
                        break;
                    case 17: // top left
                        this.moveLeft(v, dX);
                        this.moveTop(v, dY);
                        break;
                    case 18: // top right
                        this.moveRight(v, dX);
                        this.moveTop(v, dY);
                        break;
                    case 19: // bottom left
                        this.moveLeft(v, dX);
                        this.moveBottom(v, dY);
                        break;
                    case 20: // bottom right
                        this.moveRight(v, dX);
                        this.moveBottom(v, dY);
                        break;
                    case 25: // center
                        this.moveView(v, dX, dY);
                        break;
                    case 33: // two-finger scaling
                        float newDist = spacing(event);
                        float per = newDist / scaleBase;
                        // per is current spacing over starting spacing. The cast applies before
                        // the division by 50. Example: width 400, spacing doubled gives
                        // (800-400)/50 = 8 px per side. scaleBase is not updated, so each move
                        // keeps growing while the fingers stay spread.
                        dX = (int) (per * (rightBound - leftBound) - (rightBound - leftBound)) / 50;
                        dY = (int) (per * (bottomBound - topBound) - (bottomBound - topBound)) / 50;
                        // Spacing of 10 px or less is ignored.
                        if(newDist > 10.0f) {
                            moveLeft(v, -dX);
                            moveTop(v, -dY);
                            moveRight(v, dX);
                            moveBottom(v, dY);
                        }
                        break;
                }
                // Center mode already laid the view out in moveView.
                if(dragMode != 25)
                    //以下调整view的上下左右边界
                    v.layout(this.leftBound, this.topBound, this.rightBound, this.bottomBound);

			/*上一次拖拽的TOP，LEFT(相对手机左或者上)*/
                this.lastRawX = (int) event.getRawX();
                this.lastRawY = (int) event.getRawY();
                break;
            // Resetting to 0 makes later moves change nothing until a new finger goes down.
            case MotionEvent.ACTION_UP:
                this.dragMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.dragMode = 0;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*指定画笔颜色*/
        paint.setColor(Color.GRAY);
        /*画笔的宽度*/
        paint.setStrokeWidth(4.0f);
        /*只有外框*/
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The dashed background is set on every touch event.
        this.setBackgroundResource(R.drawable.bg_dashgap);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.leftBound = v.getLeft();
                this.rightBound = v.getRight();
                this.topBound = v.getTop();
                this.bottomBound = v.getBottom();
                this.lastRawY = (int) event.getRawY();
                this.lastRawX = (int) event.getRawX();
                // The region comes from local coordinates of the first finger.
                this.dragMode = this.getTouchRegion(v, (int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.leftBound = v.getLeft();
                this.rightBound = v.getRight();
                this.topBound = v.getTop();
                this.bottomBound = v.getBottom();
                this.lastRawY = (int) event.getRawY();
                this.lastRawX = (int) event.getRawX();
                // The bounds are read again, and scaling replaces whatever region the first finger
                // had picked.
                this.dragMode = 33;
                this.scaleBase = spacing(event);
                break;
        }
        //在View形状发生变化的时候重绘边框
        this.handleTouch(v, event, event.getAction()& MotionEvent.ACTION_MASK);
        // Returning false lets the view's own onTouchEvent see the event as well.
        this.invalidate();
        return false;
    }
}
