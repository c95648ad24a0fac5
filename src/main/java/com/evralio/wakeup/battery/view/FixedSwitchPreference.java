/*
 * A two-state preference whose row is bound to a switch view with id switchWidget and restyled on
 * each bind. Attributes from the FixedSwitchPreference styleable supply the summary texts, the
 * on/off labels and the dependents-disabling flag. The label setters call notifyChanged, so the
 * next bind copies the labels to the switch. On bind the switch is synced from isChecked without
 * firing its listener, and later changes go back through callChangeListener and setChecked. The
 * hidden syncSummaryView method of TwoStatePreference is looked up once by reflection and called
 * on each bind when found.
 */
package com.evralio.wakeup.battery.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevik.trumptube.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FixedSwitchPreference extends TwoStatePreference {

    private final CheckedChangeListener checkedChangeListener = new CheckedChangeListener();
    /**
     * Shared by all instances and resolved once in the static block. It is null when the platform
     * class lacks the method, and onBindView then skips the summary sync.
     */
    private static Method summaryViewMethod;
    private CharSequence textOn;
    private CharSequence textOff;

    static {
        try {
            summaryViewMethod = TwoStatePreference.class.getDeclaredMethod("syncSummaryView",
                    View.class);
            summaryViewMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            summaryViewMethod = null;
        }
    }

    public FixedSwitchPreference(final Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public FixedSwitchPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public FixedSwitchPreference(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedSwitchPreference(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads by position, so indices 0 to 4 must match the styleable's order as used here: summary
     * on, summary off, text on, text off, then the disable-dependents flag, which defaults to
     * false.
     */
    public void initAttributes(final Context context, final AttributeSet attrs,
                               final int defStyleAttr, final int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.FixedSwitchPreference, defStyleAttr, defStyleRes);
        setSummaryOn(typedArray.getString(0));
        setSummaryOff(typedArray.getString(1));
        setTextOn(typedArray.getString(2));
        setTextOff(typedArray.getString(3));
        setDisableDependentsState(typedArray.getBoolean(4, false));
        typedArray.recycle();
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        final View checkableView = view.findViewById(R.id.switchWidget);
        // For a LauncherSwitch the listener is cleared before setChecked, so syncing the view to
        // the stored value neither calls callChangeListener nor writes the preference back. It is
        // reattached only after the labels are set.
        if (checkableView != null && checkableView instanceof Checkable) {
            if (checkableView instanceof LauncherSwitch) {
                ((LauncherSwitch) checkableView).setOnCheckedChangeListener(null);
            }
            ((Checkable) checkableView).setChecked(isChecked());
            if (checkableView instanceof LauncherSwitch) {
                ((LauncherSwitch) checkableView).setTextOn(textOn);
                ((LauncherSwitch) checkableView).setTextOff(textOff);
                ((LauncherSwitch) checkableView).setOnCheckedChangeListener(checkedChangeListener);
            }
        }

        // Invocation failures are printed and ignored, so the bind still goes on to set the colors
        // and the icon padding below.
        if (summaryViewMethod != null) {
            try {
                summaryViewMethod.invoke(this, view);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        TextView title = (TextView)view.findViewById(android.R.id.title);
        if(title != null){
            title.setTextColor(getContext().getResources().getColor(android.R.color.white));
        }
        TextView summary = (TextView)view.findViewById(android.R.id.summary);
        if(summary != null){
            summary.setTextColor(getContext().getResources().getColor(R.color.settings_summary_color));
        }
        // The icon frame id is looked up by name in the system resources. Padding is in pixels: 10
        // on the left and 45 on the right. The minimum width is cleared.
        LinearLayout iconFrame = (LinearLayout)view.findViewById(
                Resources.getSystem().getIdentifier("icon_frame", "id", "android"));
        if(iconFrame != null){
            iconFrame.setMinimumWidth(0);
            iconFrame.setGravity(Gravity.CENTER);
            iconFrame.setPadding(10, 0, 10 + 35, 0);
        }
    }

    /**
     * notifyChanged requests a rebind, and onBindView then copies the new label to the switch;
     * initAttributes calls this during construction.
     */
    public void setTextOn(CharSequence textOn) {
        this.textOn = textOn;
        notifyChanged();
    }

    public void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
        notifyChanged();
    }

    /**
     * Carries taps on the switch view to the preference. callChangeListener lets the preference's
     * change listener veto the new value before setChecked stores it.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (!callChangeListener(b)) {
                // Revert the switch if the change is not successful
                compoundButton.setChecked(!b);
            } else {
                // Otherwise, make sure the underlying preference is set
                setChecked(b);
            }
        }
    }

}
