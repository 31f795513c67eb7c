/*
 * An image button whose enabled look is a change of alpha and whose enabled state can be forced
 * through its tag. A tag of "enabled" or "disabled" overrides isEnabled and updates the look
 * without changing the enabled flag kept by the base View. setEnabled stores the flag and updates
 * the look.
 */
package com.prinetec.androidanimator.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnabledImageButton extends AppCompatImageButton {

    public EnabledImageButton(Context context) {
        super(context);
    }

    public EnabledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnabledImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up a public setAlpha(float) on the runtime class by reflection and sets 1.0 when
     * enabled or 0.7 when disabled. The flag stays true, selecting the background fallback, only
     * if the lookup or the call throws.
     */
    private void applyEnabledLook(boolean enabled) {
        boolean setAlpha = true;
        try {
            Method alphaMethod = getClass().getMethod("setAlpha", float.class);
            if (enabled) {
                alphaMethod.invoke(this, 1.0f);
            } else {
                alphaMethod.invoke(this, 0.7f);
            }
            setAlpha = false;
        } catch (NoSuchMethodException | IllegalArgumentException
                | IllegalAccessException | InvocationTargetException e) {
        }
        // fall back to a background tint when setAlpha is unavailable
        if (setAlpha) {
            if (enabled) {
                this.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // White at alpha 0x42 of 0xff, about 26 percent, lightens the disabled button.
                this.setBackgroundColor(Color.argb(0x42, 0xff, 0xff, 0xff));
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // A matching tag wins over the stored flag, so after setTag("disabled") this reports false
        // even if setEnabled(true) is called later, though the look then shows enabled. Any other
        // tag, or none, falls through to the base class.
        Object tag = getTag();
        if ("enabled".equals(tag)) {
            return true;
        } else if ("disabled".equals(tag)) {
            return false;
        }
        return super.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyEnabledLook(enabled);
    }

    @Override
    public void setTag(Object value) {
        // Other tag values leave the look unchanged.
        super.setTag(value);
        if ("enabled".equals(value)) {
            applyEnabledLook(true);
        } else if ("disabled".equals(value)) {
            applyEnabledLook(false);
        }
    }

}
