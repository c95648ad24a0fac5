/*
 * A platform Switch that turns on label drawing from API 21 upward. Older versions lack
 * setShowText, so there it behaves as a plain Switch.
 */
package com.evralio.wakeup.battery.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The switch of FixedSwitchPreference's widget layout (id switchWidget); it shows the on/off labels
 * that the preference sets.
 */
public class LauncherSwitch extends Switch {

    public LauncherSwitch(Context context) {
        this(context, null);
    }

    public LauncherSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setShowText(true);
        }
    }
}
