/*
 * Adds no behaviour: both constructors pass straight to FlashTextView, and the two-argument one is
 * the one LayoutInflater calls when the view is declared in XML.
 */
package com.mivevik.trumptube.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evralio.wakeup.battery.view.FlashTextView;

/**
 * The flashing install button of the small native-ad rows: the same sweep as FlashTextView.
 */
public class FlashTextViewSmall extends FlashTextView {

    public FlashTextViewSmall(Context context) {
        super(context);
    }

    public FlashTextViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
