/*
 * A Button that sets its typeface from BaseActivity.getTypeface() in each of its three
 * constructors, so every instance starts with that font.
 */
package com.valdenia.election.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.valdenia.election.BaseActivity;

public class MButton extends Button{

	public MButton(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		createFont();
	}
	
	public MButton(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		createFont();
	}
	
	public MButton(Context ctx) {
		super(ctx);
		createFont();
	}
	
	/**
	 * Calling it again reapplies the font.
	 */
	public void createFont(){
		setTypeface(BaseActivity.getTypeface());
	}
}
