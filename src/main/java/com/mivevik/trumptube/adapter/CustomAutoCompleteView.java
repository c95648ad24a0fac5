/*
 * An AutoCompleteTextView whose filtering ignores the typed text and which reports itself as not
 * editable by default. Every other behavior is inherited unchanged.
 */
package com.mivevik.trumptube.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteView extends AutoCompleteTextView {

	public CustomAutoCompleteView(Context context) {
		super(context);

	
	}

	// constructor used when created from xml
	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustomAutoCompleteView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	/*
	 * this is how to disable AutoCompleteTextView filter
	 * 
	 * @see android.widget.AutoCompleteTextView#performFiltering(java.lang.CharSequence, int)
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// An empty string replaces the typed text, so filtering never depends on what the user
		// types.
		String filterText = "";
		super.performFiltering(filterText, keyCode);
	}

	@Override
	protected void replaceText(CharSequence text) {
		super.replaceText(text);
	}

	@Override
	protected boolean getDefaultEditable() {
		// Returning false makes the view not editable by default.
		return false;
	}

}
