/*
 * ImageView whose touch handling can be replaced by a single plug-in handler; when one is set, its
 * return value answers onTouchEvent and the default ImageView handling is skipped.
 */
package com.elnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FloatImageView extends ImageView {
	
	private OnTouchEventHandler mHandler;

	public FloatImageView(Context context) {
		super(context);
	}
	
	public FloatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FloatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Holds only one handler, so a later call replaces the earlier one, and null restores default
	 * handling.
	 */
	public void addOnTouchEventHandler(OnTouchEventHandler handler){
		mHandler = handler;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mHandler != null){
			return mHandler.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
	
	public static interface OnTouchEventHandler{
		boolean onTouchEvent(MotionEvent event);
	}

}
