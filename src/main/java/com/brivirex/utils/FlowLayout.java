/*
 * Arranges children left to right in rows and starts a new row when the next child would cross the
 * right padding. onMeasure measures each visible child and sums row heights to report its size.
 * onLayout repeats the same wrap test on the measured sizes to place the children, so the two
 * passes must keep matching rules.
 */
package com.brivirex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

	// TODO support margins & orientations
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attributes) {
		this(context, attributes, 0);
	}

	public FlowLayout(Context context, AttributeSet attributes, int defaultStyle) {
		super(context, attributes, defaultStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	
		final int count = getChildCount();
		final int width = r - l;

		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		int currentRowHeight = 0;
		
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				
				final int childW = child.getMeasuredWidth();
				final int childH = child.getMeasuredHeight();
				
				// Example: width 300, right padding 10, xpos 160 and a 150-wide child give 320 >
				// 300, so the child starts a new row at the left padding.
				if (xpos + childW + getPaddingRight() > width) {
					// row has ended, start a new row
					xpos = getPaddingLeft();
					ypos += currentRowHeight + verticalSpacing;

					currentRowHeight = childH;
				} 
				else {
					currentRowHeight = Math.max(childH, currentRowHeight);
				}

				child.layout(xpos, ypos, xpos + childW, ypos + childH);
				xpos += childW + horizontalSpacing;
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		int height = 0;
		
		// With an unspecified width the layout assumes 100 pixels; an exact spec uses the spec
		// size instead.
		final int width = resolveSize(100, widthMeasureSpec);
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Children get the parent's specs with no padding deducted, so a MATCH_PARENT
				// child can be as wide as the whole layout.
				child.measure(
						getChildMeasureSpec(widthMeasureSpec, 0,
								child.getLayoutParams().width),
						getChildMeasureSpec(heightMeasureSpec, 0,
								child.getLayoutParams().height));

				int childW = child.getMeasuredWidth();
				int childH = child.getMeasuredHeight();

				if (xpos + childW + getPaddingRight() > width) {
					// row has ended, add vertical spacing
					xpos = getPaddingLeft();
					ypos += height + verticalSpacing;
					height = childH;
				} 
				else {
					height = Math.max(childH, height);
				}
				xpos += childW + horizontalSpacing;
			}
		}

		// Adds the last row's tallest child, because the loop adds a row's height to ypos only
		// when a following row starts.
		height = ypos + height + getPaddingBottom();
		
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

}
