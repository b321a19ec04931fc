/*
 * A blank view that always measures to its set width, 1 px by default, and to 1 px high, ignoring
 * the parent's specs; a call to setWidth applies at the next measure.
 */
package com.brivirex.controls;

import android.content.Context;
import android.view.View;

public class SpacerView extends View {

	private int width = 1;
	
	public SpacerView(Context context) {
		super(context);
	}

	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
            width,
            1
		);
	}
	
	
	public void setWidth(int width) {
		this.width = width;
	}
}
