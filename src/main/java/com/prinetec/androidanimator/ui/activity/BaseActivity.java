/*
 * Base activity for screens that share one flow: onCreate drops the title bar, applies the
 * project's screen orientation, registers with the default EventBus and loads config.properties
 * into config, and only then calls the subclass hooks initViews and loadData, in that order. Views
 * are registered with a string tag and an action bitmask. applyListeners attaches this activity as
 * click, checkbox or radio listener as the mask asks. Each resulting event is funnelled into the
 * single abstract onViewEvent, along with the tag looked up in viewTags. ReflectHandler calls a
 * method of the concrete activity by name from a queued message.
 */
package com.prinetec.androidanimator.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.storage.PropertyConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * UI界面的父类, 包含基本流程
 */

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{

    /**
     * Maps a view id to the tag given at registration; registering an id again replaces its tag,
     * and an id never registered gives a null tag to onViewEvent.
     */
    private Map<Integer, String> viewTags =
            Collections.synchronizedMap(new ArrayMap<Integer, String>());
    /**
     * Stays null when config.properties fails to load in onCreate, so initViews and loadData may
     * see it null.
     */
    protected PropertyConfig config;
    protected ReflectHandler handler = new ReflectHandler(this);//反射调用方法至主线程

    /**
     * 反射调用工具内部类
     * 通过异步消息通知以反射方式调用某个类(指当前类或继承关系的其它类)的方法
     */
    public static class ReflectHandler extends Handler{
        private BaseActivity activity;
        public ReflectHandler(BaseActivity activity) {
            this.activity = activity;
        }
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj != null && msg.obj instanceof MethodCall) {
                MethodCall call = (MethodCall)msg.obj;
                Class<?>[] paramTypes;
                int paramCount = (call.args != null) ? call.args.length : 0;
                // Without explicit paramTypes the signature is inferred from each argument's
                // runtime class, so an Integer argument looks up a method taking Integer, not int,
                // and a null element in args throws a NullPointerException here; null args means a
                // zero-argument method.
                if(call.paramTypes != null) {
                    paramTypes = call.paramTypes;
                } else {
                    paramTypes = new Class<?>[paramCount];
                    for(int i=0; i<paramTypes.length; i++) {
                        paramTypes[i] = call.args[i].getClass();
                    }
                }
                try {
                    // getDeclaredMethod searches only the concrete activity class, not
                    // BaseActivity or other superclasses; every reflection failure is logged at
                    // info level and swallowed, so a wrong name or signature does nothing visible.
                    Method method = activity.getClass().getDeclaredMethod(call.methodName, paramTypes);
                    method.invoke(activity, call.args);
                } catch (IllegalArgumentException e) {
                    Log.i("BASE_ACTIVITY", "", e);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    Log.i("BASE_ACTIVITY", "", e);
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    Log.i("BASE_ACTIVITY", "", e);
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    Log.i("BASE_ACTIVITY", "", e);
                    e.printStackTrace();
                }
            }
            // Also drops every other queued message with the same what, so several calls posted
            // under one code before this runs collapse into this one.
            removeMessages(msg.what);
        }
    }

    protected abstract void initViews();
    protected abstract void loadData();
    /**
     * Single sink for view events: status is the checked state for checkboxes and true otherwise;
     * flags is 0x10 for a click, 0x1 for a checkbox change, 0x100 for a radio selection, or the
     * caller's value from dispatchViewEvent.
     */
    public abstract void onViewEvent(View view, String viewTag, int viewId, boolean status, int flags);

    /**
     * 对对话框中的指定视图直接分发一次视图事件
     * @param resId 视图ID
     * @param action 触发方式
     */
    public void bindDialogView(Dialog dialog, int resId, int action) {
        // Fires onViewEvent at once with status true; no listener is attached and no tag is
        // registered, so the tag comes from any earlier registration of that id.
        View view = dialog.findViewById(resId);
        dispatchViewEvent(view, action);
    }

    public void bindDialogViewWithTag(Dialog dialog, String viewTag, int resId, int action) {
        if(dialog != null) {
            viewTags.put(resId, viewTag);
            applyListeners(dialog.findViewById(resId), action);
        }
    }

    public void dispatchViewEvent(View view, int flags) {
        onViewEvent(view, viewTags.get(view.getId()), view.getId(), true, flags);
    }

    // 触发方式标志: 0x1 勾选, 0x100 单选, 0x10 点击
    private void applyListeners(View view, int action) {
        if(view != null) {
            // Flags combine: action 0x11 on a CheckBox attaches both the checked-change and the
            // click listener, while a flag that does not fit the view's type is ignored.
            if((action & 0x1) == 0x1) {
                if (view instanceof CheckBox) {
                    ((CheckBox) view).setOnCheckedChangeListener(this);
                }
            }
            if((action & 0x100) == 0x100) {
                if (view instanceof RadioButton) {
                    ((RadioButton) view).setOnCheckedChangeListener(this);
                } else if (view instanceof RadioGroup) {
                    ((RadioGroup) view).setOnCheckedChangeListener(this);
                }
            }
            if((action & 0x10) == 0x10) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void bindTaggedView(String tag, int id, int action) {
        // Needs the content view already set, as in initViews; if the id is not found the tag is
        // still stored but no listener is attached.
        viewTags.put(id, tag);
        applyListeners(findViewById(id), action);
    }

    @Override
    public void onClick(View view) {
        onViewEvent(view, viewTags.get(view.getId()), view.getId(), true, 0x10);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onViewEvent(buttonView, viewTags.get(buttonView.getId()), buttonView.getId(), isChecked, 0x1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tag and id come from the newly checked button, not the group, so tags must be registered
        // on button ids; a cleared group reports -1, which finds no view and normally no tag.
        onViewEvent(group.findViewById(checkedId), viewTags.get(checkedId), checkedId, true, 0x100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(AppConfig.currentProject.screenOrientation);
        // Registered before the hooks so events posted during initViews or loadData reach this
        // subscriber; EventBus rejects a class that has no @Subscribe method.
        EventBus.getDefault().register(this);//事件订阅
        try {
            config = new PropertyConfig(this, "config.properties");
        } catch (IOException e) {
            Log.e("BASE_ACTIVITY", "属性文件加载失败", e);
            e.printStackTrace();
        }
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private static class MethodCall {
        public String methodName;
        public Object[] args;
        public Class<?>[] paramTypes;
    }
}
