/*
 * Runs the main editing screen of a frame-by-frame animation editor. A PageEditor holds one row of
 * bitmap ids per frame: column 0 is the frame's rendered image and columns 1..layerCount are its
 * layers. The canvas, the frame gallery, the dialogs, a color history and an undo/redo
 * HistoryManager all work on that editor. Every tagged control reports to onViewEvent, which
 * branches on the tag and then on the view id. Edits reach storage through saveFrame, and
 * saveProject writes the rows, fps and history records as JSON. The dirty flag tracks unsaved
 * changes, and savePending decides whether onPause saves at all.
 */
package com.prinetec.androidanimator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.manager.ColorController;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.util.BitmapUtil;
import com.prinetec.androidanimator.storage.WorkDatabase;
import com.prinetec.androidanimator.model.entity.FrameSequence;
import com.prinetec.androidanimator.model.entity.action.BrushAction;
import com.prinetec.androidanimator.model.entity.action.FrameListAction;
import com.prinetec.androidanimator.model.entity.action.FrameSetAction;
import com.prinetec.androidanimator.model.entity.action.LayerAction;
import com.prinetec.androidanimator.model.entity.action.LayerClearAction;
import com.prinetec.androidanimator.model.entity.action.LayerMoveAction;
import com.prinetec.androidanimator.model.entity.draw.DrawBucket;
import com.prinetec.androidanimator.model.entity.draw.DrawErase;
import com.prinetec.androidanimator.model.entity.draw.DrawFuzzy;
import com.prinetec.androidanimator.model.entity.draw.DrawLeaf;
import com.prinetec.androidanimator.model.entity.draw.DrawLine;
import com.prinetec.androidanimator.model.entity.draw.DrawPen;
import com.prinetec.androidanimator.ui.activity.BaseActivity;
import com.prinetec.androidanimator.ui.activity.HelpActivity;
import com.prinetec.androidanimator.ui.dialog.BarColorDialog;
import com.prinetec.androidanimator.ui.dialog.ColorPickerDialog;
import com.prinetec.androidanimator.ui.dialog.FpsDialog;
import com.prinetec.androidanimator.ui.dialog.FrameBoardDialog;
import com.prinetec.androidanimator.ui.dialog.LayoutDialog;
import com.prinetec.androidanimator.ui.dialog.MoreBoardDialog;
import com.prinetec.androidanimator.ui.dialog.OutputDialog;
import com.prinetec.androidanimator.ui.dialog.ProgressBarDialog;
import com.prinetec.androidanimator.ui.view.CanvasView;
import com.prinetec.androidanimator.ui.view.ColorButton;
import com.prinetec.androidanimator.ui.view.EnabledImageButton;
import com.prinetec.androidanimator.ui.view.HorizontalListView;
import com.prinetec.androidanimator.adapter.CoverageListAdapter;
import com.prinetec.androidanimator.adapter.GalleryAdapter;
import com.prinetec.androidanimator.callback.DialogProgressCallback;
import com.prinetec.androidanimator.callback.ResultCallback;
import com.prinetec.androidanimator.loader.PreferencesLoadTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import oyz.com.base.page.PageController;
import oyz.com.base.page.PageEditor;
import oyz.com.base.core.DrawShape;
import oyz.com.base.core.HistoryManager;
import oyz.com.base.core.IdGenerator;
import oyz.com.base.core.NamedValue;
import oyz.com.base.core.OptionSelector;
import oyz.com.base.core.PageRecord;
import oyz.com.base.drawing.Controller;
import oyz.com.base.drawing.DrawListener;
import oyz.com.base.drawing.DrawerFactory;
import oyz.com.media.encoder.GifEncoder;
import oyz.com.media.encoder.Mp4Encoder;

public class MainActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult matches on.
	 */
	private static final int REQUEST_SELECT_PHOTO = 0;
	private CheckBox playCheckBox;
	private CanvasView canvas;
	private Gallery frameGallery;

	private ColorButton colorButton;// 当前前景色的按钮

	/**
	 * Status line written by showInfo; it stays null until initFrames finds it.
	 */
	private TextView infoText;
	private TextView sizeText;

	/** 历史颜色保存控制类 */
	private ColorController colorHistory;
	/** 颜色选择框的对话框 */
	private LayoutDialog colorPickDialog;

	/** 动画和配置帧管理 */
	private PageEditor frameManager;
	/** 剪切板 */
	private Bitmap clipboard;
	/** 离开画布是否需要保存 */
	private boolean savePending;
	/** 是否关闭程序 */
	private boolean exiting = false;
	/** 最近一次的修改后是否存在未保存的记录 */
	private boolean dirty;
	/** 最近一次撤销操作的时间 */
	private long lastHistoryTime;
	/** 颜色设置对话框 */
	private LayoutDialog colorBarDialog;
	/** 工具对话框 */
	private LayoutDialog toolBoardDialog;
	/** 工作对话框 - 编辑图片数据 */
	private LayoutDialog frameBoardDialog;
	/** 帧对话框 */
	private LayoutDialog fpsDialog;
	/** 输出对话框 */
	private LayoutDialog outputDialog;
	/** 进度条对话框 */
	private LayoutDialog progressDialog;
	/** 回调上下文 */
	private LayerAction.ActionHost historyContext;
	/** 历史管理器 */
	private HistoryManager history;
	/**
	 * Progress callback handed to both the GIF and the MP4 encoder; created at the end of
	 * initViews.
	 */
	private DialogProgressCallback exporter;
	/**
	 * Reads the "_CONFIGURE" preferences when onResume executes it; onPause and onDestroy cancel
	 * it.
	 */
	private PreferencesLoadTask configLoadTask;
	/**
	 * Tracks which of the six brush controls is selected, starting at the pen. Its selected value
	 * is the view id passed to bindDialogView after each color change.
	 */
	private OptionSelector<Boolean> toolGroup;// 工具控制组

	/**
	 * Found inside the tool board dialog by initSeekBars and set from the current drawer by
	 * syncSeekBars.
	 */
	SeekBar sizeSeekBar;
	SeekBar alphaSeekBar;

	/** 导出MP4视频 */
	private void exportMp4() {
		// Wraps the frames' titles in a sequence and encodes them at the editor's frame rate. The
		// output path comes from BitmapStorage for the project name plus ".mp4".
		FrameSequence sequence = new FrameSequence(frameManager.getTitles());
		Mp4Encoder.encode(sequence, frameManager.getFrameRate(), exporter,
				BitmapStorage.getInstance().getUniqueFilePath(AppConfig
						.currentProject.getName() + ".mp4"));
	}

	/** 初始化自由修改的绘制画笔 */
	private void initColorHistory() {
		// The controller reaches the canvas only through the visitor from createColorCallback. It
		// loads as many history colors as the project's historyColorCount.
		colorHistory = new ColorController(createColorCallback());
		colorHistory.initHistory(AppConfig.currentProject.historyColorCount);// 加载上次的历史颜色
	}

	/**
	 * Builds each dialog once. initButtons, initFrames and initToolBoards later look up views
	 * inside these dialogs, so this must run before them.
	 */
	private void initDialogs() {
		BitmapStorage.getInstance().appendLog("init ColorBarDialog\n");
		colorBarDialog = new BarColorDialog(this);

		BitmapStorage.getInstance().appendLog("init ColorBarDialog\n");
		colorPickDialog = new ColorPickerDialog(this);

		BitmapStorage.getInstance().appendLog("init ColorPickDialog\n");
		toolBoardDialog = new MoreBoardDialog(this);

		BitmapStorage.getInstance().appendLog("init ToolBoardDialog\n");
		frameBoardDialog = new FrameBoardDialog(this);

		// A chosen rate updates both the label and the PageEditor. saveProject stores that rate as
		// "fps", and onSurfaceReady shows the project's fps again on reload.
		fpsDialog = new FpsDialog(this);
		((FpsDialog) fpsDialog)
				.setFpsListener(new FpsDialog.OnFpsSelectedListener() {
					@Override
					public void onFpsSelected(int fps) {
						((TextView) findViewById(R.id.txt_frame_speed))
								.setText(fps + " fps");
						frameManager.setFrameRate(fps);
					}
				});

		BitmapStorage.getInstance().appendLog("init ProgressDialog\n");
		progressDialog = new ProgressBarDialog(this);

		BitmapStorage.getInstance().appendLog("init OutputDialog\n");
		outputDialog = new OutputDialog(this);
		((OutputDialog) outputDialog)
				.setOutputListener(new OutputDialog.OnOutputTypeSelectedListener() {
					@Override
					public void onOutputTypeSelected(int type) {
						// Output type 1 exports a GIF; any other value exports an MP4.
						if (type == 1) {
							exportGif();
						} else {
							exportMp4();
						}
					}
				});
		BitmapStorage.getInstance().appendLog("init HelpDialog\n");

		BitmapStorage.getInstance().appendLog("init HelpDialog ok\n");
	}

	private void initButtons() {
		// The last argument is 1 for the toggling controls and 16 for plain buttons everywhere in
		// this class. Tapping the zoom-percent text sends tag "reset", which resets the canvas
		// transform.
		bindTaggedView("reset", R.id.txt_size, 16);
		colorButton = findViewById(R.id.btn_color);
		playCheckBox = findViewById(R.id.cbox_play);

		// These three controls share tag "tool", so onViewEvent tells them apart by view id.
		bindTaggedView("tool", R.id.btn_more, 16);
		bindTaggedView("tool", R.id.btn_color, 16);
		bindTaggedView("tool", R.id.txt_frame_speed, 16);
	}

	/**
	 * Needs the dialogs, history and colorHistory built in initViews, which is why loadData calls
	 * it. The tag prefix given here also decides which dialog onViewEvent dismisses.
	 */
	private void initToolBoards() {
		bindDialogViewWithTag(colorBarDialog, "color_board",
				R.id.btn_color_border, 16);

		/*--- 控制按钮 ---*/
		int[] brushIds = new int[] { R.id.cbox_bucket, R.id.cbox_line,
				R.id.rbtn_erase, R.id.rbtn_fuzzy, R.id.rbtn_leaf, R.id.rbtn_pen };

		// All six brush controls share one tag, and onViewEvent picks the drawer by view id. Paste
		// starts disabled just below; only a successful copy enables it.
		for (int brushId : brushIds) {
			bindDialogViewWithTag(toolBoardDialog, "tool_board_paint", brushId,
					1);
		}
		((EnabledImageButton) toolBoardDialog.findViewById(R.id.btn_paste))
				.setEnabled(false);
		/*--- 功能按钮 ---*/
		bindDialogViewWithTag(toolBoardDialog, "tool_board_paint",
				R.id.btn_clear, 16);
		// Clear, copy and paste are bound as buttons under the same paint tag, so they pass
		// through the brush switch in onViewEvent without touching toolGroup.
		bindDialogViewWithTag(toolBoardDialog, "tool_board_paint",
				R.id.btn_copy, 16);
		bindDialogViewWithTag(toolBoardDialog, "tool_board_paint",
				R.id.btn_paste, 16);
		// "tool_board_coveage" groups the onion toggle with output, save, delete and exit. Each
		// closes the tool board before running.
		bindDialogViewWithTag(toolBoardDialog, "tool_board_coveage",
				R.id.cbox_onion, 1);
		bindDialogViewWithTag(toolBoardDialog, "tool_board_coveage",
				R.id.btn_output, 16);
		bindDialogViewWithTag(toolBoardDialog, "tool_board_coveage",
				R.id.btn_save, 16);
		bindDialogViewWithTag(toolBoardDialog, "tool_board_coveage",
				R.id.btn_delete, 16);
		bindDialogViewWithTag(toolBoardDialog, "tool_board_coveage",
				R.id.btn_exit, 16);

		/*--- 工作框的 ---*/
		bindDialogViewWithTag(frameBoardDialog, "frame_board_coveage",
				R.id.btn_delete0, 16);
		bindDialogViewWithTag(frameBoardDialog, "frame_board_coveage",
				R.id.btn_add0, 16);
		bindDialogViewWithTag(frameBoardDialog, "frame_board_coveage",
				R.id.btn_prev0, 16);
		bindDialogViewWithTag(frameBoardDialog, "frame_board_coveage",
				R.id.btn_next0, 16);
		bindDialogViewWithTag(frameBoardDialog, "frame_board_coveage",
				R.id.btn_copy0, 16);

		// toolGroup
		toolGroup = new OptionSelector<Boolean>(brushIds, R.id.rbtn_pen) {
			@Override
			public boolean canSelect(OptionSelector<Boolean>.Option<Boolean> cur,
					OptionSelector<Boolean>.Option<Boolean> next) {
				// canSelect gets the chosen option first: its CheckBox is disabled, so it stays
				// checked, and the one being left is enabled and unchecked. The switch is always
				// allowed.
				View curView = toolBoardDialog.findViewById(cur.value);
				View nextView = toolBoardDialog.findViewById(next.value);
				if (curView != null && curView instanceof CheckBox) {
					((CheckBox) curView).setEnabled(false);
				}
				if (nextView != null && nextView instanceof CheckBox) {
					((CheckBox) nextView).setEnabled(true);
					((CheckBox) nextView).setChecked(false);
				}
				return true;
			}
		};

		((EnabledImageButton) findViewById(R.id.btn_redo))
				.setEnabled(history.canRedo());
		((EnabledImageButton) findViewById(R.id.btn_undo))
				.setEnabled(history.canUndo());
		// The two calls above set the initial state, because this listener only fires when the
		// history changes. From then on it keeps undo and redo enabled only while there is
		// something to undo or redo.
		history.setListener(new HistoryManager.HistoryListener() {
			@Override
			public void onHistoryChanged() {
				((EnabledImageButton) findViewById(R.id.btn_redo))
						.setEnabled(history.canRedo());
				((EnabledImageButton) findViewById(R.id.btn_undo))
						.setEnabled(history.canUndo());
			}
		});

		// The bottom-bar controls share "coveage". Play is bound as a toggle so its checked state
		// reaches onViewEvent.
		bindTaggedView("coveage", R.id.btn_next, 16);
		bindTaggedView("coveage", R.id.btn_pre, 16);
		bindTaggedView("coveage", R.id.btn_redo, 16);
		bindTaggedView("coveage", R.id.btn_undo, 16);
		bindTaggedView("coveage", R.id.cbox_play, 1);
		bindTaggedView("coveage", R.id.btn_help, 16);

		// Both need the tool and color dialogs, and initColorBar also needs colorHistory.
		initSeekBars();
		initColorBar();
	}

	/**
	 * Writes the current color, the history colors as a JSON int array and the per-drawer paint
	 * data map to "_CONFIGURE". restoreSettings reads the same three keys back. apply writes in
	 * the background.
	 */
	private void saveSettings() {
		SharedPreferences sp = getSharedPreferences("_CONFIGURE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("_CUR_COLOR", colorHistory.getCurrentColor());
		Gson gson = new Gson();
		editor.putString("_HISTORY_COLORS",
				gson.toJson(colorHistory.getHistoryColors()));

		// 保存当前画笔
		colorHistory.saveCurrentData();
		String json = gson.toJson(colorHistory.paintDataMap);
		Log.i("info", "onPause " + json);
		editor.putString("_HISTORY_PAINT", json);
		editor.apply();
	}

	/**
	 * 初始工作帧内容
	 */
	private void initFrames() {
		canvas = findViewById(R.id.canvasView);
		frameGallery = findViewById(R.id.gallery);
		// The provider turns a page id into a bitmap: index 0 uses loadSavedBitmap and any other
		// index uses loadBitmap. createPageId stores a new bitmap filled with the background color
		// and returns its id.
		frameManager = new PageEditor(AppConfig.currentProject.layerCount,
				AppConfig.currentProject.getFps(), new PageEditor.PageProvider() {
					@Override
					public Bitmap renderText(String text, int index) {
						Bitmap map;
						if (index == 0) {
							map = BitmapStorage.getInstance().loadSavedBitmap(
									text);

						} else {
							map = BitmapStorage.getInstance()
									.loadBitmap(text);
						}
						return map;

					}

					@Override
					public String createPageId() {
						return BitmapStorage.getInstance().createColorBitmap(
								AppConfig.currentProject.getBackgroundColor());
					}
				});

		GalleryAdapter adapter = new GalleryAdapter(this,
				createFrameAdapterCallback());
		frameGallery.setAdapter(adapter);
		frameGallery
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, int position, long id) {
						// 弹出Dialog菜单选择
						final EnabledImageButton moveBackButton = frameBoardDialog
								.findViewById(R.id.btn_prev0);
						EnabledImageButton moveForwardButton = frameBoardDialog
								.findViewById(R.id.btn_next0);

						// Adjusts the frame board's move buttons to the long-pressed frame:
						// move-back is off on the first frame and move-forward on the last. With a
						// single frame, position 0 hits the first branch, so forward stays
						// enabled; btn_next0 still does nothing because 0 < 1 - 1 is false.
						if (position == 0) {
							moveBackButton.setEnabled(false);
							moveForwardButton.setEnabled(true);
						} else if (position == frameManager.getPageCount() - 1) {
							moveForwardButton.setEnabled(false);
							moveBackButton.setEnabled(true);
						} else {
							moveBackButton.setEnabled(true);
							moveForwardButton.setEnabled(true);
						}
						frameBoardDialog.show();
						return true;

					}
				});
		// Shows the zoom percentage set by onScaleChanged.
		sizeText = findViewById(R.id.txt_size);
		infoText = findViewById(R.id.txt_info);
		infoText.setText("");
		((TextView) findViewById(R.id.txt_title))
				.setText(AppConfig.currentProject.getName());

		frameGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						EnabledImageButton nextButton = findViewById(R.id.btn_next);
						EnabledImageButton preButton = findViewById(R.id.btn_pre);

						nextButton.setEnabled(frameManager
								.hasPageAfter(position));
						preButton.setEnabled(frameManager
								.hasPageBefore(position));

						// State 5 is the value set when playback starts. Choosing a frame stops
						// the timer and returns to state 1, as any non-play control does in
						// onViewEvent.
						if (canvas.getState() == 5) {
							playCheckBox.setChecked(false);
							canvas.refreshTransform();
							frameManager.stopTimer();
							canvas.setState(1);
						}
						// Runs before frameManager.onItemSelected, so getCurrentPage still names
						// the frame being left. Its drawing is saved there, the canvas is cleared
						// and the pending state is set.
						gotoFrame(frameManager.getCurrentPage());

						frameManager.onItemSelected(parent, view, position, id);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// A selected page refreshes the gallery thumbnails. A changed item moves the gallery
		// selection, which calls onItemSelected above.
		frameManager.setListener(new PageController.PageListener() {
			@Override
			public void onPageSelected(int position) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPageItemChanged(int position, int old) {
				frameGallery.setSelection(position);
			}
		});
		canvas.setCanvasViewVisitor(createFrameCallback());

		// Layer list inside the tool board. Choosing a layer sets the page span, and the eye
		// button toggles that layer's visibility on the canvas.
		CoverageListAdapter coveageListAdapter = new CoverageListAdapter(
				toolBoardDialog, createCoveageCallback(),
				R.mipmap.eye_gray);
		HorizontalListView coveageList = toolBoardDialog
				.findViewById(R.id.coveageListView);

		coveageList.setAdapter(coveageListAdapter);
		coveageListAdapter.setSelectIndex(0);
		coveageList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						coveageListAdapter.setSelectIndex(position);
					}
				});
	}

	/** 画布定时器循环绘制时的访问接口 */
	private CanvasView.CanvasVisitor createFrameCallback() {
		// The canvas calls this visitor from its render loop to learn the active layer, load layer
		// bitmaps, show zoom and begin strokes.
		return new CanvasView.CanvasVisitor() {
			@Override
			public int getCurrentPage() {
				// The page span is the selected layer plus one (see onSelect), so span 1 yields
				// canvas layer 0. saveFrame reads floor - 1 the same way.
				return frameManager.getPageSpan() - 1;
			}

			@Override
			public void onScaleChanged(float scale) {
				sizeText.setText(((int) (100.0F * scale)) + "%");
			}

			@Override
			public void onPagesRendered(Bitmap[] pgs) {
				// datas[0] is the frame image, so the loop starts at 1 and loads layer i into
				// pgs[i - 1].
				String[] datas = frameManager.getCurrentRow().getColumns();
				int position = frameManager.getCurrentPage();// 位置帧
				BitmapStorage bitmapStorage = BitmapStorage.getInstance();
				Log.i("info", "[load bitmaps] " + Arrays.toString(datas));
				for (int i = 1; i < datas.length; i++) {
					// Loading can outlast a frame switch. Comparing against the frame captured at
					// the start stops one frame's layers from being drawn onto another.
					if (position != frameManager.getCurrentPage()) {
						Log.i("info", "[load bitmaps] stop " + position + ","
								+ frameManager.getCurrentPage());
						return;// 位置已改变停止此次操作
					}
					if (datas[i] == null)// 未编辑的层数跳过
						continue;
					Bitmap bmp = bitmapStorage.loadSavedBitmap(datas[i]);
					if (bmp != null) {
						BitmapUtil.drawScaled(pgs[i - 1], bmp);
					}
				}

				// The previous frame's image is drawn as the onion skin only if the frame did not
				// change during loading. The first frame has no previous one.
				if (position > 0 && position == frameManager.getCurrentPage()) {
					// 绘制上一帧
					Bitmap lastMap = bitmapStorage.loadSavedBitmap(frameManager
							.getPageTitle(position - 1));
					if (lastMap != null) {
						canvas.drawOnionFrame(lastMap);
					}
				}
			}

			@Override
			public Bitmap getTransitionBitmap() {
				return frameManager.renderCurrentPage();// 当前页面绘制结果
			}

			@Override
			public int getBackgroundColor() {
				return AppConfig.currentProject.getBackgroundColor();// 背景颜色
			}

			// Reads the work record's "_config" JSON and caches its data, undo and redo strings
			// under cacheIndex keys 1, 2 and 3. Any exception, such as a missing record, bad JSON
			// or a missing key, is swallowed, and the keys already put stay in place.
			@Override
			public void onSurfaceReady() {
				// 一些基本设置
				WorkDatabase workDb = WorkDatabase.getInstance();
				try {
					JSONObject work = workDb
							.getWorkInfo(AppConfig.currentProject.covId);// 加载DB的工作信息
					JsonElement config = new JsonParser().parse(work
							.getString("_config"));
					if (config != null) {
						JsonObject cfg = config.getAsJsonObject();
						AppConfig.cacheIndex.put(1, cfg.get("data")
								.getAsString());
						AppConfig.cacheIndex.put(2, cfg.get("_UNDO_DATA")
								.getAsString());
						AppConfig.cacheIndex.put(3, cfg.get("_REDO_DATA")
								.getAsString());
					}
				} catch (Exception e) {
				}

				BitmapStorage fs = BitmapStorage.getInstance();
				// With no cached row data the project is treated as new and gets one blank frame.
				// Otherwise the history and rows are restored.
				if (!AppConfig.cacheIndex.containsKey(1)) {
					fs.appendLog("loaded insertAfter\n");
					frameManager.addPage();// 新增一帧
				} else {
					fs.appendLog("loaded setParam\n");
					// 恢复上一次的播放帧率
					((TextView) findViewById(R.id.txt_frame_speed))
							.setText(AppConfig.currentProject.getFps() + " fps");

					List<String[]> layerDatas = new ArrayList<String[]>();
					Gson gson = new Gson();

					// 初始化History
					String undoJson = AppConfig.cacheIndex
							.remove(Integer.valueOf(2));
					PageRecord[] undoData = gson.fromJson(undoJson,
							PageRecord[].class);
					String redoJson = AppConfig
							.cacheIndex.remove(Integer.valueOf(3));
					PageRecord[] redoData = gson.fromJson(redoJson,
							PageRecord[].class);
					// The redo records go first and the undo records second. The factory rebuilds
					// each record into an action that shares one ActionHost.
					history.restoreStacks(redoData, undoData,
							new DrawerFactory() {
								private LayerAction.ActionHost context = getHistoryContext();
								@Override
								public Controller create(PageRecord record) {
									return LayerAction.createAction(record,
											context);
								}
							});// 初始化Undo和Redo

					String json = AppConfig.cacheIndex
							.remove(Integer.valueOf(1));
					// layer data
					for (JsonElement el : new JsonParser().parse(json)
							.getAsJsonArray()) {
						if (el.isJsonArray()) {
							// Each row is sized to layerCount + 1. With layerCount 3 the length is
							// 4: a stored row of 6 keeps its first 4 entries, and a row of 2
							// leaves indexes 2 and 3 null. Null layers are skipped in
							// onPagesRendered.
							String[] data = new String[AppConfig
									.currentProject.layerCount + 1];
							JsonArray arr = el.getAsJsonArray();
							int min = Math.min(arr.size(), data.length);
							for (int i = 0; i < min; i++) {
								JsonElement ele = arr.get(i);
								if (ele != null && !ele.isJsonNull()) {
									data[i] = ele.getAsString();
								}
							}
							Log.i("info",
									"[loaded] init data "
											+ Arrays.toString(data));
							layerDatas.add(data);
						}
					}
					Log.i("info", "[loaded] init data size " + layerDatas.size());
					frameManager.loadRows(layerDatas);
					fs.appendLog("loaded setParam ok\n");
				}
				// Loading a project or adding its first frame does not count as an unsaved change.
				dirty = false;
			}

			@Override
			public void onDrawStart() {
				showInfo(getString(R.string.str_msg1));
				// The brush action is pushed when a stroke starts, before the canvas changes.
				history.push(new BrushAction(getHistoryContext()));
			}
		};
	}

	private DrawShape.DrawVisitor createColorCallback() {
		// Lets the ColorController reach the canvas, the color button and the tool board.
		return new DrawShape.DrawVisitor() {
			@Override
			public PointF mapPoint(PointF point) {
				return canvas.mapPoint(point);
			}

			@Override
			public DrawListener createShape() {
				return canvas.getDraw();
			}

			@Override
			public void setColor(int color) {
				// Updates the button, selects the color and resets alpha. Then it passes the
				// selected brush's id to bindDialogView, as every color change in this class does.
				colorButton.setColor(color);
				colorHistory.selectColor(color);// 选择此画笔颜色
				colorHistory.resetAlpha();

				bindDialogView(toolBoardDialog, toolGroup.getSelectedValue(),
						16);
			}

			@Override
			public Bitmap getBitmap() {
				return canvas.getCurBitmap();
			}

			@Override
			public Bitmap getHighlightBitmap() {
				return canvas.renderNewBitmap(true, false);// 勾绘所得
			}
		};
	}

	private CoverageListAdapter.Callback createCoveageCallback() {
		return new CoverageListAdapter.Callback() {
			@Override
			public void onSelect(int index) {
				// Saves the canvas at the old span before changing it, so edits go to the layer
				// they were drawn on. The message appears only if setPageSpan actually took the
				// new value.
				saveCurrentFrame(frameManager.getCurrentPage(), false, false);
				frameManager.setPageSpan(index + 1);
				if (frameManager.getPageSpan() == index + 1) {
					showInfo(getString(R.string.str_msg22) + (index + 1));
				}
			}

			@Override
			public void onButtonClick(int index, boolean isChecked) {
				canvas.setPageVisible(index, isChecked);
			}

			@Override
			public boolean canSelect(int index) {
				// A hidden layer cannot be selected.
				return canvas.isPageVisible(index);
			}
		};
	}

	/**
	 * 上下文，作用是当画布内容发生改变时，可以通过此回调通知<br/>
	 * 屏幕截面， 控制器，等待信息
	 */
	private LayerAction.ActionHost getHistoryContext() {
		// Built on first use and shared by every history action. initViews resets it to null so a
		// rebuilt screen gets a fresh host. updateLayer goes straight to saveFrame.
		if (historyContext == null)
			historyContext = new LayerAction.ActionHost() {
				@Override
				public CanvasView getCanvas() {
					return canvas;
				}

				@Override
				public void updateLayer(int position, int floor, boolean clear,
						boolean pending) {
					MainActivity.this
							.saveFrame(position, floor, clear, pending);
				}

				@Override
				public PageEditor getController() {
					return frameManager;
				}
			};
		return historyContext;
	}

	private void exportGif() {
		// Same pipeline as exportMp4 but with the GIF encoder and a ".gif" name.
		FrameSequence sequence = new FrameSequence(frameManager.getTitles());
		GifEncoder.encode(sequence, frameManager.getFrameRate(), exporter,
				BitmapStorage.getInstance().getUniqueFilePath(AppConfig
						.currentProject.getName() + ".gif"));
	}

	@Override
	protected void onPause() {
		// Saves only after markSavePending has been called. saveCurrentFrame already runs
		// saveProject when the canvas changed, so the second save runs only if other edits left
		// dirty set. "complete_work" is posted on every pause.
		if (configLoadTask != null)
			configLoadTask.cancel(true);
		if (savePending) {
			saveCurrentFrame(frameManager.getCurrentPage(), false, false);
			if (dirty)
				saveProject();
			saveSettings();
		}
		EventBus.getDefault().post(
				new NamedValue.SimpleNamedValue<>("complete_work", null));
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The help button and a destroyed surface stop the render loop; the surface created on
		// coming back starts a new thread, which runs only if the flag is set again first.
		canvas.start();

		// Executed on every resume with the same preferences that saveSettings writes.
		if (configLoadTask != null) {
			configLoadTask.execute(getSharedPreferences("_CONFIGURE",
					Context.MODE_PRIVATE));
		}
	}

	/**
	 * 跳转到指定帧
	 */
	public void gotoFrame(int index) {
		// Saves the canvas into the given frame at the current layer, then clears it and sets the
		// pending state.
		saveCurrentFrame(index, true, true);
	}

	/**
	 * 指定Position 和 floor同时锁定<br/>
	 * 因为在快速操作的时候position和 floor 有可能会发生变化
	 * 
	 * @param pending
	 *            是否挂起
	 */
	public void saveFrame(int position, int floor, boolean clear, boolean pending) {
		// Writes only when the canvas reports changes, in three steps. First, the frame image is
		// rendered into the page's bitmap, or into a blank one under a fresh id when the title
		// starts with "copy_". Second, a screen-size render is stored under the same id. Third,
		// the current layer is stored under its own id.
		if (canvas.isChanged()) {
			dirty = true;

			BitmapStorage bitmapStorage = BitmapStorage.getInstance();

			// 更新到物理硬盘中
			String lastPage = frameManager.getPageTitle(position);// page项

			// 1、保存项目缩略图
			boolean isSavedBitmap = lastPage.startsWith("copy_");
			Bitmap editedMap;
			// An id starting with "copy_" is never overwritten in place. A new id is generated and
			// written into column 0 of the row.
			if (isSavedBitmap) {
				editedMap = BitmapUtil.createBlankBitmap(
						AppConfig.getRateWidth(), AppConfig.getRateHeight());// 新的页
				lastPage = IdGenerator.generateId();
				frameManager.getPage(position).setColumn(lastPage, 0);
			} else {
				editedMap = frameManager.getPageBitmap(position);
			}

			editedMap = canvas.renderPages(editedMap, true, true);

			if (isSavedBitmap) {
				bitmapStorage.insertBitmap(lastPage, editedMap);
			} else {
				bitmapStorage.saveBitmap(lastPage, editedMap);
			}

			// 1、保存文件缓存
			Bitmap fileMap = BitmapUtil.createBlankBitmap(
					AppConfig.getScreenWidth(), AppConfig.getScreenHeight());// 屏幕大小
			fileMap = canvas.renderPages(fileMap, true, false);
			bitmapStorage.saveFileBitmap(lastPage, fileMap);// 物理存储

			// 2、保存帧行文件
			editedMap = BitmapUtil.createBlankBitmap(
					AppConfig.getScreenWidth(), AppConfig.getScreenHeight());// 屏幕大小

			// floor is 1-based, so floor 1 takes canvas layer 0, matching pgs[i - 1] in
			// onPagesRendered.
			BitmapUtil.drawScaled(editedMap, canvas.getPageBitmap(floor - 1));
			String layerText = frameManager.getPageText(position, floor);// 获取改帧的Item

			// The layer id gets the same "copy_" rule as the frame id. The new id is written into
			// column floor only after the file is saved.
			isSavedBitmap = layerText.startsWith("copy_");// 若自身引用
			String layerName = layerText;
			if (isSavedBitmap) {
				layerName = IdGenerator.generateId();
			}
			Log.i("info", "[save] saveOrUpdate BMP " + layerText + "position:"
					+ position + ",floor:" + floor);
			bitmapStorage.saveFileBitmap(layerName, editedMap);// 物理存储

			if (isSavedBitmap) {
				frameManager.getPage(position)
						.setColumn(layerName, floor);
			}
			// saveProject also clears dirty, so a changed canvas is persisted at once.
			frameManager.notifyPageChanged();
			// 保存更新内容
			saveProject();
			if (clear) {
				canvas.clear();
			}
		} else if (clear) {
			canvas.clear();
		}
		// The pending state is set whether or not anything was saved.
		if (pending) {
			canvas.setState(4);
		}
	}

	/** 保存制定帧 */
	public void saveCurrentFrame(int position, boolean clear, boolean pending) {
		// Uses the current page span as the layer.
		saveFrame(position, frameManager.getPageSpan(), clear, pending);
	}

	@Override
	public void onViewEvent(View sender, String tag, int viewId,
			boolean checked, int what) {
		// Events without a tag are ignored. Any control except play stops playback first.
		if (tag != null) {
			if (viewId != R.id.cbox_play) {
				playCheckBox.setChecked(false);
				frameManager.stopTimer();
				canvas.setState(1);
			}

			// The tag prefix decides which dialog closes before the action runs.
			if (tag.startsWith("tool_board")) {
				toolBoardDialog.dismiss();
			} else if (tag.startsWith("color_bar")) {
				colorBarDialog.dismiss();
			} else if (tag.startsWith("frame_board")) {
				frameBoardDialog.dismiss();
			}

			if (tag.equals("tool")) {
				if (viewId == R.id.btn_more) {
					showInfo(getString(R.string.str_msg18));
					toolBoardDialog.show();
				} else if (viewId == R.id.btn_color) {
					showInfo(getString(R.string.str_msg17));
					colorBarDialog.show();
					// Opening the color bar switches the canvas to the color controller's drawer.
					canvas.setDraw(colorHistory.toDrawColor());
				} else if (viewId == R.id.txt_frame_speed) {
					showInfo(getString(R.string.str_msg16));
					fpsDialog.show();
				}
			} else if (tag.equals("color_board")) {
				if (viewId == R.id.btn_color_border) {
					// The color bar closes before the picker opens, and the picker starts from the
					// current color.
					colorBarDialog.dismiss();
					// The picker view exists once the dialog has been shown.
					colorPickDialog.show();
					((ColorPickerDialog) colorPickDialog)
							.setInitialColor(colorHistory.getCurrentColor());// 设置颜色
				}
			} else if (tag.equals("color_bar_cn")) {
				// History color buttons carry an Integer color tag, set in initColorBar and in
				// onColorsChanged.
				Object obj = ((ImageButton) colorBarDialog
						.findViewById(viewId)).getTag();
				if (obj != null) {
					colorHistory.setColor(((Integer) obj).intValue(), false);
				}
				colorButton.setColor((Integer) obj);

				bindDialogView(toolBoardDialog, toolGroup.getSelectedValue(),
						16);
			} else if (tag.equals("color_bar_bcn")) {
				ImageButton btn = colorBarDialog.findViewById(viewId);
				Object obj = btn.getTag();
				// Concatenating with "" turns a missing tag into "null", which skips the lookup.
				String colorName = "" + obj;
				if (!colorName.equals("null")) {
					try {
						// The tag names a field of R.color whose value is a
						// color resource id. An unknown name or a failed lookup only prints the
						// exception, and the color stays unchanged.
						obj = R.color.class
								.getField(colorName).get(null);
						if (obj != null) {
							int resId = ((Integer) obj).intValue();
							int color = getResources().getColor(resId);
							colorHistory.selectColor(color);
							colorButton.setColor(color);

							bindDialogView(toolBoardDialog,
									toolGroup.getSelectedValue(), 16);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			} else if (tag.equals("reset")) {
				showInfo(getString(R.string.str_msg15));
				canvas.refreshTransform();
			} else if (tag.equals("coveage")) {
				switch (viewId) {
				case R.id.btn_help:
					showInfo(getString(R.string.str_msg5));
					canvas.stop();
					startActivity(new Intent(this, HelpActivity.class));
					break;
				case R.id.btn_pre:// 上一帧按钮
					showInfo(getString(R.string.str_msg12));
					// notifyPageSwitched moves one frame. These buttons are enabled only when
					// hasPageBefore or hasPageAfter holds.
					frameManager.notifyPageSwitched(frameManager.getCurrentPage() - 1);
					break;
				case R.id.btn_next:// 下一帧按钮
					showInfo(getString(R.string.str_msg13));
					frameManager.notifyPageSwitched(frameManager.getCurrentPage() + 1);
					break;
				case R.id.cbox_play: {
					if (checked) {
						// 正在播放 - 绘制播放内容
						if (canvas.isChanged()) {
							showInfo(getString(R.string.str_msg11));

							Bitmap tmp = frameManager.renderCurrentPage();// 终止时的位图
							canvas.renderPages(tmp, true, true);

							handler.post(new Runnable() {
								@Override
								public void run() {
									saveCurrentFrame(
											frameManager.getCurrentPage(),
											false, true);
									canvas.refreshTransform();// 刷新scale

									frameManager.notifyPageChanged();
									frameManager.startTimer();
									canvas.setState(5);
								}
							});
						} else {
							frameManager.startTimer();
							canvas.setState(5);
						}
					} else {
						frameManager.stopTimer();
						canvas.setState(1);
					}
				}
					break;
				case R.id.btn_redo:
					// Undo and redo are ignored within 400 ms of the last accepted one. Accepted
					// at 1000 ms, a tap at 1300 is refused, while one at 1450 passes (450 > 400).
					// Refused taps do not move lastHistoryTime.
					if (System.currentTimeMillis() - lastHistoryTime <= 400L) {
						showInfo(getString(R.string.str_msg6));
					} else {
						lastHistoryTime = System.currentTimeMillis();
						// The canvas is saved before the history step so the action works on
						// stored data.
						saveCurrentFrame(frameManager.getCurrentPage(), false,
								false);
						if (history.canRedo()) {
							dirty = true;
							showInfo(getString(R.string.str_msg7));
							history.redo();
						}
					}
					break;
				case R.id.btn_undo:
					if (System.currentTimeMillis() - lastHistoryTime <= 400L) {
						showInfo(getString(R.string.str_msg6));
					} else {
						lastHistoryTime = System.currentTimeMillis();
						saveCurrentFrame(frameManager.getCurrentPage(), false,
								false);
						if (history.canUndo()) {
							dirty = true;
							showInfo(getString(R.string.str_msg9));
							history.undo();
						}
					}
					break;
				}
			} else if (tag.equals("tool_board_coveage")) {
				switch (viewId) {
				case R.id.btn_output:// 导出
					saveCurrentFrame(frameManager.getCurrentPage(), false, false);
					outputDialog.show();
					break;
				case R.id.btn_save:// 保存
					saveCurrentFrame(frameManager.getCurrentPage(), false, false);
					// saveFrame has already written a changed canvas and cleared dirty, so the
					// toast does not depend on it.
					if (dirty) {
						saveProject();
					}
					Toast.makeText(this, R.string.str_msg4, Toast.LENGTH_SHORT).show();
					break;
				case R.id.cbox_onion:
					canvas.setOnion(checked);// 设置是否绘制多个图层
					break;
				case R.id.btn_delete:
					// Saves and clears the canvas, then records the frame list before removing the
					// current frame.
					saveCurrentFrame(frameManager.getCurrentPage(), true, true);

					history.push(new FrameListAction(getHistoryContext()));
					frameManager.removeCurrentPage();
					dirty = true;
					break;
				case R.id.btn_exit:
					this.exiting = true;
					finish();
					break;
				}
			} else if (tag.equals("tool_board_paint")) { // cbox中选一个另一个去掉
				View control = toolBoardDialog.findViewById(viewId);
				if (control != null && control instanceof CheckBox) {
					// Only CheckBox controls change the selected brush. Clear, copy and paste
					// leave toolGroup as it is.
					toolGroup.selectByValue(viewId);
				}
				switch (viewId) {
				case R.id.rbtn_pen:
					canvas.setDraw(colorHistory.createDrawer(DrawPen.class));
					break;
				case R.id.rbtn_fuzzy:
					canvas.setDraw(colorHistory.createDrawer(DrawFuzzy.class));
					break;
				case R.id.rbtn_leaf:
					canvas.setDraw(colorHistory.createDrawer(DrawLeaf.class));
					break;
				case R.id.rbtn_erase:
					canvas.setDraw(colorHistory.createDrawer(DrawErase.class));
					break;
				case R.id.cbox_bucket:
					canvas.setDraw(colorHistory.createDrawer(DrawBucket.class));
					break;
				case R.id.cbox_line:
					canvas.setDraw(colorHistory.createDrawer(DrawLine.class));
					break;
				case R.id.btn_clear:
					// The clear action is pushed before the layer is emptied.
					history.push(new LayerClearAction(getHistoryContext()));
					canvas.clearCurrentBitmap();
					break;
				case R.id.btn_copy: {
					// The clipboard is allocated on the first copy and reused. Each copy scales
					// the current layer into it and enables paste.
					if (clipboard == null) {
						clipboard = BitmapUtil.createBlankBitmap(
								AppConfig.getScreenWidth(),
								AppConfig.getRateHeight());
					}
					Bitmap copy = canvas.getCurBitmap();
					if (copy != null) {
						((EnabledImageButton) toolBoardDialog
								.findViewById(R.id.btn_paste))
								.setEnabled(true);
						BitmapUtil.drawScaled(clipboard, copy);

						Toast.makeText(this, R.string.str_msg3,
								Toast.LENGTH_SHORT).show();
					}
				}
					break;
				case R.id.btn_paste: {
					// Pasting draws the clipboard over the current layer after a brush action is
					// pushed. setChanged makes the next save write the result.
					if (clipboard == null) {
						((EnabledImageButton) toolBoardDialog
								.findViewById(R.id.btn_paste))
								.setEnabled(false);
					} else {
						Bitmap pageBitmap = canvas.getCurBitmap();
						history.push(new BrushAction(getHistoryContext()));
						BitmapUtil.drawScaledClearing(pageBitmap, clipboard,
								false);
						canvas.setChanged(true);// 保存Bitmap
					}
				}
					break;
				}

				// After a brush switch, the seek bars show the new drawer's size and alpha.
				if (control != null && control instanceof CheckBox) {
					syncSeekBars();
				}
			} else if (tag.equals("frame_board_coveage")) {
				switch (viewId) {
				case R.id.btn_add0:
					// Inserting is allowed while the frame count is at most 300, so the strip
					// stops growing at 301 frames.
					if (frameManager.getPageCount() > 300) {// 帧总数
						Toast.makeText(this, R.string.str_msg_2,
								Toast.LENGTH_SHORT).show();
					} else {
						// 在上一帧的基础上请新增一帧
						int index = frameManager.getCurrentPage() + 1;
						// The new frame goes right after the current one, and its index is
						// recorded before the insert.
						history.push(new FrameSetAction(index,
								getHistoryContext()));
						frameManager.insertPage(index);
						dirty = true;
					}
					break;
				case R.id.btn_delete0:
					saveCurrentFrame(frameManager.getCurrentPage(), true, true);
					frameManager.removeCurrentPage();
					dirty = true;
					break;
				case R.id.btn_copy0:
					if (frameManager.getPageCount() > 300) {// 帧总数
						Toast.makeText(this, R.string.str_msg_2,
								Toast.LENGTH_SHORT).show();
					} else { // 在指定帧的基础上请新增一帧
						int index = frameManager.getCurrentPage() + 1;
						// The current frame is saved first so the duplicate holds its latest
						// drawing.
						saveCurrentFrame(frameManager.getCurrentPage(), true, true);
						history.push(new FrameSetAction(index,
								getHistoryContext()));
						frameManager.duplicateRow(frameManager
								.getCurrentPage());
						dirty = true;
					}
					break;
				case R.id.btn_prev0: {
					int current = frameManager.getCurrentPage();
					// Moves happen only when there is a neighbor. The row is swapped with it and
					// the swap is recorded first.
					if (current > 0) {
						saveCurrentFrame(current, true, true);
						history.push(new LayerMoveAction(current, current - 1,
								getHistoryContext()));
						frameManager.swapRows(current, current - 1);
						dirty = true;
					}
				}
					break;
				case R.id.btn_next0: {
					int current = frameManager.getCurrentPage();
					if (current < frameManager.getPageCount() - 1) {
						saveCurrentFrame(current, true, true);
						history.push(new LayerMoveAction(current, current + 1,
								getHistoryContext()));
						frameManager.swapRows(current, current + 1);
						dirty = true;
					}
				}
					break;
				}
			}
		}
	}

	public void showInfo(String s) {
		// Guarded because messages can arrive before initFrames finds the text view.
		if (infoText != null) {
			infoText.setText(s);
		}
	}

	/**
	 * Takes the strings that saveSettings wrote. Stored paint data replaces entries with the same
	 * key in paintDataMap. _CUR_COLOR is parsed as a decimal int and defaults to black when
	 * absent. The pen drawer is always chosen last.
	 */
	public void restoreSettings(Map<String, String> settings) {
		String json = settings.get("_HISTORY_COLORS");
		if (json != null) {
			int[] colors = new Gson().fromJson(json, int[].class);// 历史数据
			colorHistory.addColors(colors);
		}
		json = settings.get("_HISTORY_PAINT");
		if (json != null) {
			Log.i("info", "onResume " + json);
			Map<String, DrawShape.ShapeData> map = new Gson().fromJson(json,
					new TypeToken<Map<String, DrawShape.ShapeData>>() {
					}.getType());
			if (map != null) {
				colorHistory.paintDataMap.putAll(map);
			}
		}
		json = settings.get("_CUR_COLOR");
		int cur = json == null ? Color.BLACK : Integer.parseInt(json);// 当前绘制的颜色

		// 启动生命周期函数后选择的预加载颜色
		colorHistory.setColor(cur, false);
		colorButton.setColor(cur);// 选择默认颜色
		canvas.setDraw(colorHistory.createDrawer(DrawPen.class));
	}

	@Override
	protected void initViews() {
		try {
			// An IOException from AppConfig.init is only printed, and setup continues.
			AppConfig.init(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		exiting = false;
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		BitmapStorage bitmapStorage = BitmapStorage.getInstance();
		bitmapStorage.appendLog("init ffmpeg\n");
		bitmapStorage.appendLog("init recorder\n");
		// History must exist before initFrames and initToolBoards use it. The dialogs must exist
		// before initButtons and initFrames look up their views.
		history = new HistoryManager(50);
		bitmapStorage.appendLog("init initDialog\n");
		initDialogs();
		bitmapStorage.appendLog("init initButton\n");
		initButtons();
		bitmapStorage.appendLog("init initManager\n");
		initColorHistory();
		initFrames();
		dirty = false;
		// Cleared so the history host is rebuilt against this screen's fields.
		historyContext = null;
		// Starting the clock now makes undo and redo refuse taps for the first 400 ms.
		lastHistoryTime = System.currentTimeMillis();
		savePending = false;
		exporter = new DialogProgressCallback(this);
		configLoadTask = new PreferencesLoadTask(new ResultCallback(this));
	}

	/** 绑定 ImageButton 的数据源 */
	public void initColorBar() {
		/** 设置推荐颜色的控制按钮 分类框 */
		int[] namedColorIds = new int[] { R.id.bc_1, R.id.bc_2, R.id.bc_3,
				R.id.bc_4, R.id.bc_5, R.id.bc_6, R.id.bc_7 };
		/** 颜色条 分类框 */
		int[] historyColorIds = new int[] { R.id.c_1, R.id.c_2, R.id.c_3,
				R.id.c_4, R.id.c_5, R.id.c_6, R.id.c_7 };
		// Each of the seven history buttons starts white with a white tag. The named-color button
		// of the same index is bound in this loop, so both arrays must be the same length.
		for (int i = 0; i < historyColorIds.length; i++) {
			ImageButton imageButton = colorBarDialog
					.findViewById(historyColorIds[i]);
			imageButton.setBackgroundColor(Color.WHITE);
			imageButton.setTag(Integer.valueOf(Color.WHITE));

			// 用于点击颜色设置的当前按钮颜色
			bindDialogViewWithTag(colorBarDialog, "color_bar_cn", historyColorIds[i],
					16);
			bindDialogViewWithTag(colorBarDialog, "color_bar_bcn", namedColorIds[i],
					16);
		}

		colorHistory.setListener(new ColorController.ColorListener() {
			@Override
			public void onColorsChanged(int[] colors) {
				// colors is shown newest last, so the last entry goes on the first button. It must
				// hold no more than the 7 buttons in historyColorIds.
				int len = colors.length;
				for (int i = 0; i < colors.length; i++) {
					int color = colors[len - i - 1];

					ImageButton c = colorBarDialog.findViewById(historyColorIds[i]);
					c.setBackgroundColor(color);
					c.setTag(Integer.valueOf(color));
				}
			}
		});
		((ColorPickerDialog) colorPickDialog)
				.setColorListener(new ColorPickerDialog.OnColorChosenListener() {
					@Override
					public void onColorChosen(int newColor, int oldColor) {
						// Picking the same color skips the history and only rebinds the brush.
						if (newColor != oldColor) {// 新增一个颜色并设置为当前颜色
							colorHistory.selectColor(newColor);
							colorButton.setColor(newColor);
						}

						bindDialogView(toolBoardDialog,
								toolGroup.getSelectedValue(), 16);// 设置颜色
					}
				});

	}

	public void initSeekBars() {
		SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only DrawShape drawers react. The paint is changed and then passed back through
				// setPaint.
				DrawListener draw = canvas.getDraw();
				if (draw != null && draw instanceof DrawShape) {
					DrawShape shape = (DrawShape) draw;
					if (seekBar.getId() == R.id.seekBar_alpha) {// 透明度
						shape.getPaint().setAlpha(progress);
						shape.setPaint(shape.getPaint());
						showInfo(getString(R.string._alpha) + progress);
					} else if (seekBar.getId() == R.id.seekBar_size) {// 笔刷大小
						shape.getPaint().setStrokeWidth(progress);
						shape.setPaint(shape.getPaint());
						showInfo(getString(R.string._size) + progress);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};
		sizeSeekBar = toolBoardDialog.findViewById(R.id.seekBar_size);
		alphaSeekBar = toolBoardDialog.findViewById(R.id.seekBar_alpha);
		sizeSeekBar.setOnSeekBarChangeListener(barChangeListener);
		alphaSeekBar.setOnSeekBarChangeListener(barChangeListener);
		syncSeekBars();

	}

	public void syncSeekBars() {
		DrawListener draw = canvas.getDraw();
		if (draw != null && draw instanceof DrawShape) {
			DrawShape shape = (DrawShape) draw;
			int size = (int) shape.getSize();
			int alpha = shape.getAlpha();

			// A non-positive size becomes 4 and a non-positive alpha becomes 255. A size of 0.5
			// casts to 0 and is shown as 4.
			size = size <= 0 ? 4 : size;
			alpha = alpha <= 0 ? 255 : alpha;
			sizeSeekBar.setProgress(size);
			alphaSeekBar.setProgress(alpha);
		}
	}

	@Override
	protected void loadData() {
		// Wires the tool boards, which need the dialogs, history and colorHistory from initViews.
		initToolBoards();
	}

	public void markSavePending() {
		// onPause saves only after this has been called.
		savePending = true;
	}

	public void onDrawChanged() {
		syncSeekBars();
	}

	public LayoutDialog getProgressDialog() {
		return progressDialog;
	}

	public LayoutDialog getOutputDialog() {
		return outputDialog;
	}

	public GalleryAdapter.GalleryCallback createFrameAdapterCallback() {
		// The gallery adapter reads the frame count and titles from the editor. Adding a frame
		// appends it at the end with the same 300-frame limit as the frame board.
		return new GalleryAdapter.GalleryCallback() {
			@Override
			public int getItemHeight() {
				return frameGallery.getMeasuredHeight();
			}

			@Override
			public String getImagePath(int position) {
				return frameManager.getPageTitle(position);
			}

			@Override
			public int getImageCount() {
				return frameManager.getPageCount();
			}

			@Override
			public void onAddClick() {
				// 追加到最后一帧
				if (frameManager.getPageCount() > 300) {
					Toast.makeText(MainActivity.this,
							getString(R.string.str_msg_2), Toast.LENGTH_SHORT)
							.show();
				} else {
					int index = frameManager.getPageCount();
					history.push(new FrameSetAction(index,
							getHistoryContext()));
					frameManager.addPage();
					dirty = true;
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SELECT_PHOTO:
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<String> image = (List<String>) data.getExtras()
						.getSerializable("photos");

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (configLoadTask != null)
			configLoadTask.cancel(true);
		// cacheIndex is cleared only when exiting is set by the exit button or the back key. Any
		// other destroy keeps the cached project data.
		if (exiting) {
			AppConfig.cacheIndex.clear();
			exiting = false;
		}

		history.clear(false);
		WorkDatabase.release();
		BitmapStorage.getInstance().clearCache();
		try {
			System.gc();
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press marks the screen as exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.exiting = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first frame's image is exported to get the save path. The JSON holds the rows and
	 * settings, with history records 2 and 1 as undo and redo, matching what onSurfaceReady reads
	 * back. A JSONException is only printed, and dirty is cleared in every case.
	 */
	public void saveProject() {
		BitmapStorage bitmapStorage = BitmapStorage.getInstance();
		String path = bitmapStorage.exportBitmap(frameManager.getPageTitle(0));

		List<List<String>> layersText = frameManager.getAllPageTexts();
		JSONObject info = new JSONObject();
		try {
			info.put("data", layersText);
			info.put("fps", frameManager.getFrameRate());
			info.put("bg_color", AppConfig.currentProject.getBackgroundColor());
			info.put("BMP_TYPE", AppConfig.currentProject.bmpType);
			info.put("SCREEN_ORIENTATION",
					AppConfig.currentProject.screenOrientation);
			Gson gson = new Gson();
			info.put("_UNDO_DATA", gson.toJson(history.getRecords(2)));
			info.put("_REDO_DATA", gson.toJson(history.getRecords(1)));
			bitmapStorage.saveWork(path, info.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dirty = false;
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onExportRequested(NamedValue.EmptyNamedValue<?> obj) {
		if (obj.key == "exe_ffmpeg") {
			exportMp4();
		}
	}
}
