/*
 * Draws an HSV colour picker into an offscreen bitmap whose size comes from the smaller of two
 * given dimensions. The picker has a vertical hue bar, a saturation/value square, and two circles
 * showing the old colour and the colour currently picked. hitTest classifies a touch once, on
 * ACTION_DOWN. Dragging on the bar moves huePosition and repaints the square, dragging on the
 * square moves the thumb, and lifting over a circle fires the cancel or ok listener. onDraw reads
 * the picked colour back from the bitmap pixel under the thumb, so initialize must build the
 * bitmap, huePosition and thumbPoint before any draw or touch.
 */
package com.prinetec.androidanimator.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HColorPickerView extends View {
    private ButtonClickListener cancelListener;
    private ButtonClickListener okLisener;

    /**
     * The bar and square insets are measured by initialize as the distance from each edge to the
     * first fully opaque pixel; the setters clamp the indicators inside them, so the pixel read
     * under an indicator comes from the opaque interior.
     */
    private float hueTopInset = 0;
    private float hueBottomInset = 0;

    private float squareTopInset = 0;
    private float squareBottomInset = 0;

    private float squareLeftInset = 0;
    private float squareRightInset = 0;

    private RectF circleRect;
    private float circleRadius;

    private RectF squareRect;
    private Paint gradientPaint;
    private Shader squareShader;

    private Paint huePaint;
    private RectF hueRect;
    private int[] hueColors;
    private float huePosition;

    private float thumbRadius;

    /**
     * Recomputed on every draw from the bitmap pixel under the thumb; initialize and setOldColor
     * only seed it.
     */
    private int newColor;

    private int oldColor;

    private PointF thumbPoint;
    private int viewWidth;
    private int viewHeight;
    /**
     * Draws into bitmap, not onto the screen; onDraw receives the screen canvas separately and
     * copies the bitmap onto it.
     */
    private Canvas canvas;

    private Bitmap bitmap;

    private Paint textPaint;

    /**
     * Region code from hitTest, chosen on ACTION_DOWN, kept for the whole gesture and reset to 0
     * on ACTION_UP.
     */
    private int touchArea;

    private Paint borderPaint;

    public static interface ButtonClickListener {
        public void onClick();
    }

    /**
     * viewSize is {width, height}; only the smaller of the two values affects the layout.
     */
    public HColorPickerView(Context context, int[] viewSize) {
        super(context);
        initialize(viewSize);
    }

    public HColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views built from XML fall back to 800 by 600, so the minimum of 600 gives a view of
        // about 360 by 432 pixels.
        initialize(new int[]{800, 600});
    }

    public HColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(new int[]{800, 600});
    }

    // 3: hue bar, 4: colour square, 1: new colour (ok) circle, 2: old colour (cancel) circle, 0: nothing
    private int hitTest(PointF touchPoint) {
        // The bar is tested before the square, so a point inside both rectangles counts as the
        // bar.
        if (hueRect.contains(touchPoint.x, touchPoint.y)) {
            return 3;
        } else {
            if (squareRect.contains(touchPoint.x, touchPoint.y)) {
                return 4;
            } else {
                float centerX = circleRect.centerX();
                float centerY = circleRect.centerY();
                // The ok circle is tested before the cancel circle, so where the two overlap a
                // touch counts as ok.
                if ((touchPoint.x - centerX) * (touchPoint.x - centerX) + (touchPoint.y - centerY) * (touchPoint.y - centerY) <= (circleRadius * circleRadius)) {
                    return 1;
                }
                // The cancel circle is centred on circleRect's left edge with 0.85 of the radius,
                // which matches where onDraw paints the old colour.
                centerX = circleRect.left;
                centerY = circleRect.centerY();
                float radius = circleRadius * 0.85f;
                if ((touchPoint.x - centerX) * (touchPoint.x - centerX) + (touchPoint.y - centerY) * (touchPoint.y - centerY) <= (radius * radius)) {
                    return 2;
                }
                return 0;
            }
        }
    }

    /**
     * Maps oldColor onto both indicators. Hue runs from 360 at the top of the bar to 0 at the
     * bottom: hue 120 gives top plus 240/360 of the height, two thirds down, where the gradient
     * reaches green. Saturation runs from 0 on the left to 1 on the right, and value from 1 at the
     * top to 0 at the bottom.
     */
    private void syncIndicators() {
        float[] hsv = new float[3];
        Color.colorToHSV(oldColor, hsv);
        setHuePosition(hueRect.top + hueRect.height() * (360 - hsv[0]) / 360);
        // Hue 0 lands on the bar's bottom edge when hueBottomInset is 0; moving it up one pixel
        // keeps the pixel that drawSquare samples inside the bar.
        if (huePosition >= hueRect.bottom) {
            huePosition = hueRect.bottom - 1;
        }
        setThumbPosition(squareRect.left + hsv[1] * squareRect.width(), squareRect.top + (1 - hsv[2]) * squareRect.height());
    }

    /**
     * Rebuilds the whole bitmap. It clears it, strokes the hue bar as one thick line down its
     * centre, samples the hue at huePosition, then fills the square with a white-to-hue horizontal
     * gradient covered by a transparent-to-black vertical one.
     */
    public void drawSquare() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float centerX = hueRect.left + hueRect.width() * 0.5f;
        canvas.drawLine(centerX, hueRect.top, centerX, hueRect.bottom, huePaint);
        // The bar must already be drawn at this point, or this sample would read cleared pixels.
        int color = bitmap.getPixel((int) hueRect.centerX(), (int) huePosition);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Forcing saturation and value to 1 keeps only the hue, so a blended or antialiased bar
        // pixel still gives a fully saturated colour.
        hsv[1] = 1;
        hsv[2] = 1;
        int blurColor = Color.HSVToColor(hsv);
        Shader saturationShader = new LinearGradient(squareRect.left, squareRect.top, squareRect.right, squareRect.top, Color.WHITE, blurColor, TileMode.CLAMP);
        gradientPaint.setShader(saturationShader);
        canvas.drawRect(squareRect.left, squareRect.top, squareRect.right, squareRect.bottom, gradientPaint);
        // The second layer darkens toward the bottom, so value falls from top to bottom across the
        // square.
        gradientPaint.setShader(squareShader);
        canvas.drawRect(squareRect.left, squareRect.top, squareRect.right, squareRect.bottom, gradientPaint);
    }

    public int getNewColor() {
        return newColor;
    }

    public int getOldColor() {
        return oldColor;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The picked colour is read from the bitmap, so drawSquare must have painted the square
        // first; the clamped thumb keeps these coordinates inside it.
        newColor = bitmap.getPixel((int) thumbPoint.x, (int) thumbPoint.y);

        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Style.STROKE);
        // The borders are drawn before the bitmap, so the opaque bar and square cover the inner
        // half of each stroke.
        canvas.drawRect(hueRect.left, hueRect.top, hueRect.right, hueRect.bottom, borderPaint);

        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Style.STROKE);
        canvas.drawRect(squareRect.left, squareRect.top, squareRect.right, squareRect.bottom, borderPaint);

        canvas.drawBitmap(bitmap, 0, 0, null);

        borderPaint.setStyle(Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(4);
        // The white ring drawn just outside the black ring keeps the thumb visible on both light
        // and dark colours.
        canvas.drawCircle(thumbPoint.x, thumbPoint.y, thumbRadius + 1, borderPaint);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(2);
        canvas.drawCircle(thumbPoint.x, thumbPoint.y, thumbRadius, borderPaint);

        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(2 * 2);
        // The hue marker spans the bar width plus a margin and is centred on huePosition; its
        // height is thumbRadius plus 4.
        canvas.drawRoundRect(new RectF(hueRect.left - 2 - thumbRadius * 0.5f, huePosition - 2 - thumbRadius * 0.5f, hueRect.right + 2 + thumbRadius * 0.5f, huePosition + 2 + thumbRadius * 0.5f), 2, 2, borderPaint);

        borderPaint.setStyle(Style.FILL);
        borderPaint.setColor(oldColor);
        float r = circleRadius * 0.85f;
        // The old-colour circle is centred on circleRect.left, and the ok circle drawn afterwards
        // overlaps its right part.
        RectF oldColorCircleRect = new RectF(circleRect.left - r, circleRect.centerY() - r, circleRect.left + r, circleRect.centerY() + r);
        canvas.drawCircle(oldColorCircleRect.centerX(), oldColorCircleRect.centerY(), r, borderPaint);

        float centerX = circleRect.centerX();
        borderPaint.setStyle(Style.FILL);
        borderPaint.setColor(newColor);
        canvas.drawCircle(centerX, circleRect.centerY(), circleRadius, borderPaint);


        textPaint.setStyle(Style.FILL);
        FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontTop = fontMetrics.top;
        float fontBottom = fontMetrics.bottom;
        float centerY = circleRect.centerY();
        // Moves the baseline by half of top plus bottom so the glyphs are centred on the circle.
        // With top -30 and bottom 8, the baseline is centerY + 11.
        float baseHeight = centerY - 0.5f * fontTop - 0.5f * fontBottom;
        textPaint.setColor(Color.BLACK);
        // A blurred black outer halo is drawn first, then a white outline of the same label over
        // it, so the label reads on any new colour.
        textPaint.setMaskFilter(new BlurMaskFilter(1.2f, Blur.OUTER));
        canvas.drawText("确定", centerX, baseHeight, textPaint);
        textPaint.setStyle(Style.STROKE);
        textPaint.setMaskFilter(null);
        textPaint.setColor(Color.WHITE);
        canvas.drawText("确定", centerX, baseHeight, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Always reports the size fixed by initialize and ignores the parent's measure specs.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF touchPosition = new PointF(event.getX(), event.getY());
        // The region is chosen only at the start of a gesture, so a drag that leaves the bar or
        // square keeps steering the same control and is clamped at its edge.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchArea = hitTest(touchPosition);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (touchArea == 3) {
                    setHuePosition(touchPosition.y);
                    // A hue change needs drawSquare to repaint the square. A thumb move only needs
                    // invalidate, because onDraw re-reads newColor.
                    drawSquare();
                    invalidate();
                } else if (touchArea == 4) {
                    setThumbPosition(touchPosition.x, touchPosition.y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A listener fires only when the press began on a circle and the release lands on
                // one. A press on ok that is released over cancel fires cancel.
                if (touchArea == 2 || touchArea == 1) {
                    int hitTest = hitTest(touchPosition);
                    if (hitTest == 2 && cancelListener != null) {
                        cancelListener.onClick();
                    } else if (hitTest == 1 && okLisener != null) {
                        okLisener.onClick();
                    }
                }
                touchArea = 0;
                break;
            default:
                break;
        }
        // Returning true for every event keeps the later events of the gesture coming to this
        // view.
        return true;
    }

    /**
     * Only clamps the value into [top + hueTopInset, bottom - hueBottomInset]. Callers must call
     * drawSquare and invalidate themselves.
     */
    public void setHuePosition(float pos) {
        huePosition = pos;
        if (huePosition < hueRect.top + hueTopInset) {
            huePosition = hueRect.top + hueTopInset;
        } else {
            if (huePosition > hueRect.bottom - hueBottomInset) {
                huePosition = hueRect.bottom - hueBottomInset;
            }
        }
    }

    public void setOldColor(int color) {
        // ORing in full alpha makes the colour opaque, so 0x00123456 becomes 0xFF123456.
        // syncIndicators must run before drawSquare, because drawSquare samples at the new
        // huePosition.
        oldColor = color | 0xFF000000;
        newColor = oldColor;
        syncIndicators();
        drawSquare();
        invalidate();
    }

    public void setOnCansleButtonClickLisener(ButtonClickListener listener) {
        cancelListener = listener;
    }

    public void setOnOkButtonClickLisener(ButtonClickListener listener) {
        okLisener = listener;
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public void setThumbPosition(float pointX, float pointY) {
        // thumbPoint is created lazily here, since onDraw and hitTest-driven drags only use it
        // after initialize has set it.
        if (thumbPoint == null) {
            thumbPoint = new PointF();
        }
        thumbPoint.set(pointX, pointY);
        // Each axis is clamped on its own into the square shrunk by the measured insets.
        if (thumbPoint.x < squareRect.left + squareLeftInset) {
            thumbPoint.x = (squareRect.left + squareLeftInset);
        } else if (thumbPoint.x >= squareRect.right - squareRightInset) {
            thumbPoint.x = (squareRect.right - squareRightInset);
        }
        if (thumbPoint.y < squareRect.top + squareTopInset) {
            thumbPoint.y = (squareRect.top + squareTopInset);
        } else if (thumbPoint.y >= squareRect.bottom - squareBottomInset) {
            thumbPoint.y = (squareRect.bottom - squareBottomInset);
        }
    }

    /**
     * Sizes everything from the smaller input dimension: height 0.72 of it, width 0.6, square side
     * r 0.64 of the height, and thumb radius 2.5% of r. The square is offset from the top-left by
     * one thumb diameter. For a height of 432 this gives r of about 276 and a thumb radius of
     * about 6.9.
     */
    public void initialize(int[] size) {
        int minSize = Math.min(size[0], size[1]);
        viewHeight = (int) Math.ceil(minSize * 0.72f);
        viewWidth = (int) Math.ceil(minSize * 0.6f);
        float r = viewHeight * 0.64f;
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        thumbRadius = 0.025f * r;
        squareRect = new RectF(2 * thumbRadius, 2 * thumbRadius, 2 * thumbRadius + (float) r, 2 * thumbRadius + (float) r);
        float centerX = squareRect.left;
        float centerY = squareRect.top;
        // A colour of 0 is fully transparent, so this gradient fades from clear at the top to
        // opaque black at the bottom.
        squareShader = new LinearGradient(centerX, centerY, centerX, squareRect.bottom, 0, 0xFF000000, TileMode.CLAMP);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Style.FILL);

        // With null positions the stops are evenly spaced, ordered by falling hue from top to
        // bottom.
        hueColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
        // The bar is half as wide as the strip to the right of the square, with a quarter of the
        // strip as margin on each side.
        float barWidth = (viewWidth - squareRect.right) * 0.5f;
        float barHeight = (float) (viewHeight * 0.9f);
        float barLeft = (viewWidth - squareRect.right - barWidth) * 0.5f;

        hueRect = new RectF(viewWidth - barLeft - barWidth, squareRect.top, viewWidth - barLeft, squareRect.top + barHeight);
        Shader shader = new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom, hueColors, null, TileMode.CLAMP);

        huePaint = new Paint();
        huePaint.setAntiAlias(true);
        huePaint.setStrokeWidth(barWidth);
        huePaint.setStyle(Style.STROKE);
        huePaint.setShader(shader);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        // The circles sit in the band below the square, each with a radius of 0.4 of the band's
        // height.
        circleRadius = (viewHeight - squareRect.bottom) * 0.4f;
        centerX = hueRect.left * 0.5f + circleRadius * 0.4f;
        centerY = squareRect.bottom + (viewHeight - squareRect.bottom) * 0.5f;
        circleRect = new RectF(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius, centerY + circleRadius);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(circleRadius * 0.6f);
        textPaint.setTextAlign(Align.CENTER);
        touchArea = 0;
        oldColor = Color.RED;
        newColor = oldColor;
        // The edge probes below read alpha from this freshly drawn bitmap, so it must be painted
        // first.
        drawSquare();

        // Find how far in from each edge the drawn bar and square become fully opaque
        int x = (int) hueRect.centerX();
        float y = hueRect.top;
        // Probes up to 60 steps of 0.1 px, at most about 6 px. The int cast makes about ten steps
        // share each pixel row, so a first opaque row 2 px in is found at i = 20, giving an inset
        // of 2.0. If no opaque pixel is found, the inset stays 0.
        for (int i = 0; i < 60; i += 1) {
            int color = bitmap.getPixel(x, (int) (y + i * 0.1f));
            if (Color.alpha(color) == 255) {
                hueTopInset = i * 0.1f;
                break;
            }
        }
        float height = hueRect.bottom;
        for (int i = 0; i < 60; i += 1) {
            int color = bitmap.getPixel(x, (int) (height - i * 0.1f));
            if (Color.alpha(color) == 255) {
                hueBottomInset = i * 0.1f;
                break;
            }
        }

        x = (int) squareRect.centerX();
        y = squareRect.top;
        for (int i = 0; i < 60; i += 1) {
            int color = bitmap.getPixel(x, (int) (y + i * 0.1f));
            if (Color.alpha(color) == 255) {
                squareTopInset = i * 0.1f;
                break;
            }
        }
        height = squareRect.bottom;
        for (int i = 0; i < 60; i += 1) {
            int color = bitmap.getPixel(x, (int) (height - i * 0.1f));
            if (Color.alpha(color) == 255) {
                squareBottomInset = i * 0.1f;
                break;
            }
        }
        // Here x holds the square's middle row, while y and height hold horizontal positions, so
        // these two probes scan across the square instead of down it.
        x = (int) squareRect.centerY();
        y = squareRect.left;
        for (int i = 0; i < 60; i += 1) {
            int color = bitmap.getPixel((int) (y + i * 0.1f), x);
            if (Color.alpha(color) == 255) {
                squareLeftInset = i * 0.1f;
                break;
            }
        }
        height = squareRect.right;
        for (int i = 0; i < 60; i += 1) {
            int color = bitmap.getPixel((int) (height - i * 0.1f), x);
            if (Color.alpha(color) == 255) {
                squareRightInset = i * 0.1f;
                break;
            }
        }

        // Starting at the top of the bar, hue 360, and at the top-right of the square, full
        // saturation and value, matches the initial red oldColor.
        this.setHuePosition(hueRect.top);
        this.setThumbPosition(squareRect.right - 1, squareRect.top);
    }

}
