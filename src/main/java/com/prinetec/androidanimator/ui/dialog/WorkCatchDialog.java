/*
 * Lists stored works from WorkDatabase in a vertical RecyclerView and lets the user reopen one or
 * start a new one, communicating through the default EventBus. initContent registers both the
 * adapter and the dialog as subscribers, and dismiss unregisters them, so they listen only while
 * the dialog is up. Tapping an item rebuilds its ProjectInfo from the stored record and posts it
 * as "create_activity". The create button posts "create_work", and a "close_dialog" event closes
 * the dialog.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.adapter.CatchAdapter;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.storage.WorkDatabase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import oyz.com.base.core.Metadata;
import oyz.com.base.core.NamedValue;

public class WorkCatchDialog extends LayoutDialog implements CatchAdapter.CatchItemListener
{
    @BindView(R.id.catchWorksView) RecyclerView catchWorksView;

    CatchAdapter adapter;

    private List<Metadata> getWorks()
    {
        return WorkDatabase.getInstance().listWorks();
    }

    @Override
    public void onItemClick (String covId)
    {
        // Dismissing first unregisters this dialog, so it does not receive the event it posts
        // below.
        dismiss();

        // A null id only closes the dialog.
        if (covId == null)
        {}
        else
        {
            ProjectInfo projectInfo = loadWork(covId);
            if (projectInfo != null)
            {
                EventBus.getDefault().post(new NamedValue.SimpleNamedValue("create_activity", projectInfo));
            }
        }
    }

    /**
     * Returns null when the record lacks "_name" or "_config", because getString then throws a
     * JSONException, which is caught. "_config" holds a JSON object whose bg_color, BMP_TYPE,
     * SCREEN_ORIENTATION and fps integers fill the builder.
     */
    public ProjectInfo loadWork (String covId)
    {
        Log.i("info", "[openCache] " + covId);

        JSONObject obj = WorkDatabase.getInstance().getWorkInfo(covId);
        ProjectInfo projectInfo = null;

        try
        {
            ProjectInfo.ProjectInfoBuilder builder = new ProjectInfo.ProjectInfoBuilder();
            builder.name = obj.getString("_name");

            if (builder.name == null)
            {}
            else
            {
                builder.covId = covId;

                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(obj.getString("_config"));

                if (element == null)
                {}
                else
                {
                    JsonObject infoObj = element.getAsJsonObject();
                    builder.backgroundColor = infoObj.get("bg_color").getAsInt();
                    builder.bmpType = infoObj.get("BMP_TYPE").getAsInt();
                    builder.screenOrientation = infoObj.get("SCREEN_ORIENTATION").getAsInt();
                    builder.fps = infoObj.get("fps").getAsInt();

                    projectInfo = builder.build();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return projectInfo;
    }

    public WorkCatchDialog (Context context)
    {
        super(context, R.layout.dialog_work_catch);
    }

    @Override
    protected void initContent ()
    {
        super.initContent();

        catchWorksView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new CatchAdapter();
        catchWorksView.setAdapter(adapter);
        catchWorksView.setClickable(true);
        adapter.setItems(getWorks());
        // Registration here is paired with unregistration in dismiss.
        EventBus.getDefault().register(adapter);
        EventBus.getDefault().register(this);

        adapter.setListener(this);
    }

    @OnClick
    public void createWork ()
    {
        // This dialog is still registered and receives the event synchronously, but
        // removeCatchItem ignores any key other than "close_dialog".
        EventBus.getDefault().post(new NamedValue.SimpleNamedValue("create_work", null));
        dismiss();
    }

    @OnClick
    @Override
    public void dismiss()
    {
        // Item taps, both buttons and close_dialog events all close the dialog through this
        // method.
        EventBus.getDefault().unregister(adapter);
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    /**
     * Delivered on the posting thread; EventBus matches on the SimpleNamedValue type alone, so the
     * key check picks out close requests.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void removeCatchItem (NamedValue.SimpleNamedValue<String> simpleNamedValue)
    {
        if ("close_dialog".equals(simpleNamedValue.key))
        {
            dismiss();
        }
    }
}
