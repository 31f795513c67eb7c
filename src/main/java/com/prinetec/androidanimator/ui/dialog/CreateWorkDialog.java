/*
 * Collects a new work's name, screen orientation and aspect ratio from the dialog_create layout
 * and publishes the resulting ProjectInfo on the default EventBus under the key "create_activity".
 * Butter Knife fills the spinner field and routes the cancel and create buttons to dismiss and
 * createWork once LayoutDialog.initContent has run. initContent then centers and sizes the window
 * and fills the ratio spinner.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.model.ProjectInfo;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import oyz.com.base.core.IdGenerator;
import oyz.com.base.core.NamedValue;

public class CreateWorkDialog extends LayoutDialog
{
    @BindView(R.id.spinner1) protected Spinner spinner;

    public CreateWorkDialog (Context context)
    {
        super(context, R.layout.dialog_create);
    }

    /**
     * Deletes every character listed in the class (ASCII and full-width punctuation) and trims the
     * ends; for example, " my!work? " becomes "mywork".
     */
    public static String removeInvalidChars(String str)
    {
        return Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]").matcher(str).
                replaceAll("").trim();
    }

    @Override
    protected void initContent ()
    {
        super.initContent();

        final Window window = getWindow();
        final WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;
        p.width = getContext().getResources().getDimensionPixelOffset(R.dimen.create_work_dialog_width);

        window.setAttributes(p);

        // The order of these labels fixes the bmpType numbers that createWork computes from the
        // spinner position.
        String [] rates = {"3:2", "4:3", "1:1"};
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, rates);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @OnClick
    public void createWork ()
    {
        // The field reads below go through LayoutDialog.findViewById, which falls back to the
        // inflated content view.
        dismiss();

        ProjectInfo.ProjectInfoBuilder builder = new ProjectInfo.ProjectInfoBuilder();
        String name = ((EditText) findViewById(R.id.etxt_name)).getText().toString();

        if (name == null)
        {
            name = getContext().getString(R.string.str_name_not_define);
        }
        else
        {
            name = removeInvalidChars(name);
            // Example: a name made only of punctuation falls back to the str_name_not_define
            // string, and a 15-character cleaned name keeps only its first 12 characters.
            if (name.length() == 0)
            {
                name = getContext().getString(R.string.str_name_not_define);
            }
            else if (name.length() > 12)
            {
                name = name.substring(0, 12);
            }
        }

        builder.name = name;

        RadioGroup group = findViewById(R.id.rgoup_screen);
        // Any other choice than landscape, including none checked, is portrait.
        if (group.getCheckedRadioButtonId() == R.id.screen_type_lanscape)
        {
            builder.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        else
        {
            builder.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // Spinner positions 0..2 map to 1..3 ("3:2" is 1, "4:3" is 2, "1:1" is 3). With no
        // selection the position is -1, giving 0, so bmpType is left unset.
        int size = spinner.getSelectedItemPosition() + 1;
        if (size <= 0 || size >= 4)
        {}
        else
        {
            builder.bmpType = size;
        }

        // Each new work gets a fresh id from IdGenerator as its covId.
        builder.covId = IdGenerator.generateId();

        // Subscribers can tell this event apart from others of the same SimpleNamedValue type only
        // by its "create_activity" key; WorkCatchDialog posts the same key when it reopens a
        // stored work.
        EventBus.getDefault().post(new NamedValue.SimpleNamedValue("create_activity", builder.build()));
    }

    @Override
    @OnClick
    public void dismiss()
    {
        super.dismiss();
    }
}
