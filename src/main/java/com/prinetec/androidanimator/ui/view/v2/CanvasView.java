/*
 * Shows an animation frame as a stack of layer bitmaps on a SurfaceView. A background thread
 * repaints it, and the mode it uses comes from an integer state. surfaceCreated starts that
 * thread, but run first blocks until surfaceChanged has sized AppConfig, allocated every bitmap at
 * canvas size and moved the state from 3 to 1. Touches arrive on the UI thread. One pointer goes
 * to the TouchHandler as a stroke, which is committed to the current layer on release, and two
 * pointers drive the ZoomHelper. A CanvasViewVisitor supplies the current layer index, the
 * background colour and the frames for states 4 and 5, and it is told when a stroke ends or the
 * size is first set.
 */
package com.prinetec.androidanimator.ui.view.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.model.TouchHandler;
import com.prinetec.androidanimator.model.ZoomHelper;
import com.prinetec.androidanimator.model.element.DrawElement;
import com.prinetec.androidanimator.model.entity.draw.DrawColor;
import com.prinetec.androidanimator.util.BitmapFactoryHelper;

public class CanvasView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	/**
	 * Until this is set, run skips every frame, and getCurBitmap returns null.
	 */
	private CanvasViewVisitor visitor;

	/**
	 * One bitmap per layer, drawn bottom-up by index; each entry stays null until the first
	 * surfaceChanged allocates it.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Background-filled copy of another frame at low alpha, drawn under the layers while onion is
	 * true.
	 */
	private Bitmap onionBitmap;
	/**
	 * Scratch target of tempCanvas; it holds the preview of the stroke in progress and is cleared
	 * after every drawing-mode frame.
	 */
	private Bitmap drawingBitmap;
	/**
	 * Set when a stroke is committed or the current layer is cleared; clearBitmaps resets it.
	 */
	private boolean changed;

	private Paint fillPaint;
	private Paint bitmapPaint;
	private Paint strokePaint;
	private Canvas tempCanvas;

	/**
	 * All entries start true; they only affect the on-screen loop in run, not renderTo.
	 */
	private boolean[] bitmapVisible;

	private boolean onion;
	private DrawElement draw;
	/** 状态：1 绘图，3 等待初始化，4 缓存，5 播放动画 */
	private int state;
	/**
	 * Stamped by setState when entering state 4; run waits until more than 100 ms have passed
	 * before handing the layers to the visitor.
	 */
	private long time;

	/** 绘制线程是否继续运行 */
	private boolean running;
	private Thread drawThread;
	private TouchHandler touchHandler;

	private StateListener stateListener;

	// 缩放手势处理
	private ZoomHelper zoom;

	public CanvasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CanvasView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// 实现一个 SurfaceHolder.Callback， 它用来接收关于Surface改变或者销毁的信息。
		getHolder().addCallback(this);
		setFocusable(true);
		touchHandler = new TouchHandler();
		// The thread is created but not started; surfaceCreated starts it.
		running = true;
		drawThread = new Thread(this);
		state = 3;
		bitmaps = new Bitmap[AppConfig.LAYER_COUNT];
		bitmapVisible = new boolean[AppConfig.LAYER_COUNT];
		for (int i = 0; i < bitmapVisible.length; i++) {
			bitmapVisible[i] = true;
		}
		
		changed = false;
		zoom = new ZoomHelper(0.1f, 16f, 0.6f);
		//初始化画笔对象
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		
		onion = true;
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
	}

	/**
	 * Flattens the layers in index order onto bmp and returns the same bitmap; visibility flags
	 * are ignored, so hidden layers are included. hasBgColor needs a visitor set.
	 */
	public Bitmap renderTo(Bitmap bmp, boolean hasBgColor, boolean hasMatrix) {
		if (hasBgColor) {
			bmp.eraseColor(visitor.getBackgroundColor());
		}
		Canvas canvas = new Canvas(bmp);
		if(hasMatrix){
			canvas.setMatrix(zoom.displayMatrix);
		}
		for (int i = 0; i < this.bitmaps.length; i++) {
			Bitmap v = getBitmap(i);
			if (v != null) {
				canvas.drawBitmap(v, 0, 0, null);
			}
		}
		return bmp;
	}

	/**
	 * A screen-sized bitmap is used when the display matrix is applied, so the result matches the
	 * zoomed view; otherwise it is canvas-sized.
	 */
	public Bitmap createBitmap(boolean hasBgColor, boolean hasMatrix) {
		Bitmap out;
		if(hasMatrix){
			 out = BitmapFactoryHelper.createBitmap(AppConfig.getScreenWidth(),
					AppConfig.getScreenHeight());
		}else{
			 out = BitmapFactoryHelper.createBitmap(AppConfig.getCanvasWidth(), AppConfig.getCanvasHeight());
		}
		renderTo(out, hasBgColor, hasMatrix);
		return out;
	}

	/**
	 * 将屏幕坐标映射到图片坐标
	 */
	public PointF mapPoint(PointF p) {
		float[] src = {p.x, p.y};
		float[] dst = {p.x, p.y};
		
		// Matrix.mapPoints takes the destination first, so the mapped coordinates are written into
		// src, which is why the result is read from src.
		zoom.getInverseMatrix().mapPoints(src, dst);
		
		PointF d = new PointF(src[0], src[1]);
		return d;
	}

	/**
	 * The onion bitmap is only refilled when a visitor exists to supply the background colour.
	 */
	public void clearBitmaps() {
		resetZoom();
		if (onionBitmap != null && visitor != null) {
			onionBitmap.eraseColor(visitor.getBackgroundColor());
		}

		for (int i = 0; i < this.bitmaps.length; i++) {
			if (bitmaps[i] != null) {
				bitmaps[i].eraseColor(Color.TRANSPARENT);
			}
		}
		
		setChanged(false);
	}

	public void setBitmapVisible(int ix, boolean opt) {
		if (ix >= 0 && ix < bitmapVisible.length) {
			bitmapVisible[ix] = opt;
		}
	}

	/**
	 * Needs onionBitmap to be allocated and a visitor set; alpha 50 of 255 draws the frame at
	 * about 20% opacity.
	 */
	public void drawOnion(Bitmap preBmp) {
		onionBitmap.eraseColor(visitor.getBackgroundColor());
		Canvas canvas = new Canvas(onionBitmap);
		Paint p = new Paint();
		p.setAlpha(50);
		canvas.drawBitmap(preBmp, 0, 0, p);
	}

	public boolean isBitmapVisible(int ix) {
		if (ix >= 0 && ix < bitmapVisible.length) {
			return bitmapVisible[ix];
		}
		return false;
	}

	public Bitmap getBitmap(int ix) {
		if (ix >= 0 && ix < bitmaps.length) {
			return bitmaps[ix];
		}
		return null;
	}

	/**
	 * 等待初始化完成
	 */
	public void waitWhileBusy() {
		// Polls every 100 ms; an interrupt is only printed, so the wait continues until the state
		// leaves 3.
		while (getState() == 3) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * The loop checks this flag only at the top of each iteration, so the current frame still
	 * finishes.
	 */
	public void stopRunning() {
		this.running = false;
	}

	public void startRunning() {
		this.running = true;
	}

	public void clearCurrent() {
		Bitmap b = this.getCurBitmap();
		if (b != null) {
			b.eraseColor(Color.TRANSPARENT);
			changed = true;
		}
	}

	public PointF getOffset() {
		PointF pointF = new PointF();
		// Centres the canvas in the view, e.g. a 1080-wide view with a 720-wide canvas gives x =
		// (1080 - 720) / 2 = 180.
		pointF.x = (this.getWidth() - AppConfig.getCanvasWidth()) / 2f;
		pointF.y = (this.getHeight() - AppConfig.getCanvasHeight()) / 2f;
		return pointF;
	}

	public Bitmap[] getBitmaps() {
		return bitmaps;
	}

	public Bitmap getCurBitmap() {
		return visitor != null ? this.getBitmap(visitor.getIndex()) : null;
	}

	public DrawElement getDraw() {
		return draw;
	}

	public int getState() {
		return state;
	}

	public void resetZoom() {
		zoom.reset();
	}

	public boolean isChanged() {
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Outside drawing mode or during a zoom animation, events are still consumed (true is
			// returned) but ignored.
			if (state == 1 && !zoom.isAnimating()) {
				int count = event.getPointerCount();
				int action = event.getAction();

				// A single pointer reaches the TouchHandler only on a down or while a stroke is
				// already in progress, with the inverse matrix mapping screen to canvas
				// coordinates.
				if (count == 1
						&& (action == MotionEvent.ACTION_DOWN || touchHandler
								.isDrawing())) {
					touchHandler.handleTouch(event, zoom.getInverseMatrix());
				} else if (count == 2) {
					// 根据动作标志分类
					switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						float x, x1, y, y1;
						x = event.getX(0);
						y = event.getY(0);
						x1 = event.getX(1);
						y1 = event.getY(1);
						zoom.startZoom(new PointF(x, y), new PointF(x1, y1));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						x = event.getX(0);
						y = event.getY(0);
						x1 = event.getX(1);
						y1 = event.getY(1);
						zoom.zoom(new PointF(x, y), new PointF(x1, y1), true);
						break;
					case MotionEvent.ACTION_MOVE:
						x = event.getX(0);
						y = event.getY(0);
						x1 = event.getX(1);
						y1 = event.getY(1);
						zoom.zoom(new PointF(x, y), new PointF(x1, y1), false);
						break;
					}
				}

				// The stroke is committed on release, or when a second finger lands mid-stroke, so
				// what was drawn so far is kept before the pinch takes over.
				if (action == MotionEvent.ACTION_UP
						|| (touchHandler.isDrawing() && count != 1)) {
					if (visitor != null) {
						Bitmap bmp = this.getCurBitmap();
						Canvas canvas = new Canvas(bmp);
						// 保存有效的绘制结果
						if (visitor != null) {
							// Called before the stroke is painted, so at that moment the layer
							// does not yet contain it.
							visitor.onDrawEnd();
						}

						this.getDraw().onDrawing(canvas, touchHandler);

						if (!changed) {
							changed = true;
						}
						// Clears the stroke so the next single-pointer down starts a new one.
						touchHandler.reset();
					}
				}
			}
		} catch (Exception e) {
			Log.e("canvas", "e", e);
		}

		return true;
	}

	@Override
	public void run() {
		waitWhileBusy();
		SurfaceHolder myholder = getHolder();
		Canvas c;
		while (isRunning()) {
			c = null;
			try {
				c = myholder.lockCanvas();
				if (c == null) {
					continue;
				}
				// continue inside the try still runs finally, so the locked canvas is posted
				// unchanged.
				if (visitor == null)
					continue;
				synchronized (myholder) {
					c.drawColor(getContext().getResources().getColor(R.color.oldlace));
					// Advances the zoom animation one step per frame, before the matrix is read
					// below.
					if (zoom.isAnimating()) {
						zoom.animate();
					}
					if (state == 1) {
						c.setMatrix(zoom.getMatrix());
						DrawElement draw = getDraw();
						// 绘制临时的绘制结果
						if(touchHandler.isDrawing()){
							touchHandler.setPreview(true);
							draw.onPreviewDrawing(tempCanvas, touchHandler);
							touchHandler.setPreview(false);
						}

						fillPaint.setColor(visitor.getBackgroundColor());
						c.drawRect(0, 0, AppConfig.getCanvasWidth(), AppConfig.getCanvasHeight(), fillPaint);

						if (onion) {
							c.drawBitmap(onionBitmap, 0, 0, null);
						}
						// The scratch preview is drawn right after the current layer, so higher
						// layers cover it as they will after the commit.
						for (int i = 0; i < bitmaps.length; i++) {
							Bitmap v = getBitmap(i);
							if (v != null) {
								if (this.isBitmapVisible(i)) {
									c.drawBitmap(v, 0, 0, null);
								} 
							}

							// 绘出当前图层的临时图片
							if ( i == visitor.getIndex() && touchHandler.isDrawing() && (!(this.draw instanceof DrawColor))) {
								c.drawBitmap(drawingBitmap, 0, 0, null);
							}
						}
						 
						// Back to screen coordinates: the DrawColor preview and the border below
						// are not zoomed.
						c.setMatrix(null);
						//前面一直定义的都是临时数据还有缓存图层数据，现在才开始绘制临时绘制的结果
						if (this.draw instanceof DrawColor) {
							touchHandler.setPreview(true); 
							this.draw.onPreviewDrawing(c, touchHandler);
							touchHandler.setPreview(false);
						}

						// CLEAR mode wipes the scratch bitmap to fully transparent, so the next
						// preview starts empty.
						tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						c.setMatrix(null);
						strokePaint.setColor(getContext().getResources().getColor(R.color.oldlace));
						c.drawRect(0, 0, this.getWidth(), this.getHeight(), strokePaint);

						try {
							// Sleeping while the canvas is still locked caps drawing mode at about
							// ten frames a second, plus render time.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if (state == 4) {
						Bitmap bmp = visitor.getBitmap();
						if (bmp != null) {
							// setMatrix below replaces this translation when the frame width
							// differs from the canvas width; fillPaint keeps the colour last set
							// by the drawing branch.
							c.translate(zoom.offset.x, zoom.offset.y);
							c.drawRect(0, 0, AppConfig.getCanvasWidth(), AppConfig.getCanvasHeight(), fillPaint);
							if(bmp.getWidth() != AppConfig.getCanvasWidth()){
								c.setMatrix(zoom.scaleMatrix);
							}
							c.drawBitmap(bmp, 0, 0, bitmapPaint);
						}
						//延时100毫秒再通知线程，图片已经画好
						if (System.currentTimeMillis() - time > 100) {
							// Until 100 ms have passed, each loop repeats the frame above; the
							// visitor then receives the live layer array, not a copy.
							visitor.setBitmaps(getBitmaps());
							setState(1);
						}
					} else if (state == 5) {//播放动画
						Bitmap bmp = visitor.getBitmap();
						if (bmp != null) {
							// Unlike state 4, playback follows the current zoom matrix instead of
							// the plain offset.
							c.setMatrix(zoom.getMatrix());
							c.drawRect(0, 0, AppConfig.getCanvasWidth(), AppConfig.getCanvasHeight(),
									fillPaint);
							if(bmp.getWidth() != AppConfig.getCanvasWidth()){
								c.setMatrix(zoom.scaleMatrix);
							}
							c.drawBitmap(bmp, 0, 0, bitmapPaint);
						}
					}
				}
			} catch (Exception e) {
				Log.e("canvasRun:" + state, "", e);
			} finally {
				if (c != null) {
					myholder.unlockCanvasAndPost(c);
				}
			}
		}

	}

	public void setCanvasViewVisitor(CanvasViewVisitor visitor) {
		this.visitor = visitor;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setDraw(DrawElement draw) {
		this.draw = draw;
	}

	public void setOnion(boolean onion) {
		this.onion = onion;
	}

	public synchronized void setState(int currentState) {
		// While still initialising, only a move to 1 is accepted, e.g. setState(4) during state 3
		// is dropped; the listener gets (new, old) only when the value really changes.
		if (state != 3 || currentState == 1) {
			Log.i("info", "状态:" + getState()+","+currentState);
			if (currentState != state && stateListener != null) {
				stateListener.onStateChanged(currentState, this.state);
			}

			state = currentState;

			if (currentState == 4) {
				time = System.currentTimeMillis();
			}
		}

	}

	public void setVisable(boolean opt) {
		// Needs a visitor set, since its index picks the layer.
		setBitmapVisible(visitor.getIndex(), opt);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("info", "surfaceChanged:" + width + "," + height +",state:"+this.getState());
		// Only the first size report, while state is 3, allocates bitmaps; later changes only log.
		if (getState() == 3) {	
			Log.i("info", "setsize:" + width + "," + height);
			AppConfig.setSize(width, height);

			int w = AppConfig.getCanvasWidth();
			int h = AppConfig.getCanvasHeight();

			drawingBitmap = BitmapFactoryHelper.createBitmap(w, h);
			onionBitmap = BitmapFactoryHelper.createBitmap(w, h);
			for (int i = 0; i < bitmaps.length; i++) {
				this.bitmaps[i] = BitmapFactoryHelper.createBitmap(w, h);
			}
			onionBitmap.eraseColor(Color.WHITE);
			tempCanvas = new Canvas(drawingBitmap);

			// scaleX is canvas over screen width and scaleY is its reciprocal, e.g. canvas 720 and
			// screen 1080 give 0.667 and 1.5.
			float scaleX = (float) AppConfig.getCanvasWidth() / (float) AppConfig.getScreenWidth();
			float scaleY = (float) AppConfig.getScreenWidth() / (float) AppConfig.getCanvasWidth();
			zoom.init(scaleX,
					scaleY, getOffset());
			resetZoom();
			// This releases run from waitWhileBusy; the visitor is told about the size after the
			// state is already 1.
			setState(1);
			if (visitor != null) {
				visitor.onSizeChanged();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so a new one is made when surfaceDestroyed has
		// cleared the old one.
		if (drawThread == null) {
			drawThread = new Thread(this);
		}
		startRunning();
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			stopRunning();
			// Waits for the loop to finish its last frame before the surface goes away; the field
			// is cleared so surfaceCreated can start a fresh thread.
			drawThread.join();
			drawThread = null;
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * getBitmap supplies the frame shown in states 4 and 5; setBitmaps receives the layer array
	 * when caching ends.
	 */
	public interface CanvasViewVisitor {
		public int getIndex();
		public Bitmap getBitmap();
		public void setBitmaps(Bitmap[] bitmaps);
		public int getBackgroundColor();

		public void onSizeChanged();
		public void onDrawEnd();
		
	}
	
	public static interface StateListener{
		public void onStateChanged(int currentState, int lastState);
	}

}
