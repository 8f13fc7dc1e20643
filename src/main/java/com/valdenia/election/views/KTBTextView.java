/*
 * A TextView that sets its typeface from BaseActivity.getTypeface() in every constructor, so views
 * inflated from layout XML and views built in code get the same font.
 */
package com.valdenia.election.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valdenia.election.BaseActivity;

public class KTBTextView extends TextView {

	public KTBTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public KTBTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public KTBTextView(Context context) {
		super(context);
		createFont();
	}
	
	/**
	 * Public, so callers can reapply the typeface later.
	 */
	public void createFont(){
		setTypeface(BaseActivity.getTypeface());
	}

}
