/*
 * Arranges equal-width child views in a grid whose column count is the layout's width divided by
 * the first child's width, spreading the leftover width into spacer columns between cells.
 * Measuring picks the count and, when it changes, strips the spacers, re-adds every item row by
 * row and measures again; layout then resizes each spacer to the actual width. The row, column and
 * columns fields are the placement cursor that addCell advances.
 */
package com.brivirex.controls;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

public final class AutoGridLayout extends GridLayout 
{
	private int lastWidth = 0;
	
	private int columns = 0;
	private int cellWidth = 0;
	
	private int row = 0;
	private int column = 0;
	
	public AutoGridLayout(Context context) {
		super(context);
	}

	/**
	 * Item k of a row sits in grid column 2k and its spacer in 2k-1: with 3 columns, items use 0,
	 * 2, 4 and spacers 1, 3, and the last cell of a row gets no spacer but starts the next row.
	 */
	private void addCell(View item, int spacing) {
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.rowSpec = GridLayout.spec(row, 1);
		params.columnSpec = GridLayout.spec(column * 2, 1);
		params.bottomMargin = 5;
		
		addView(item, params);
		
		column++;
		if(column == columns) {
			column = 0;
			row++;
		} else {
			GridLayout.LayoutParams spacerParams = new GridLayout.LayoutParams();
			spacerParams.rowSpec = GridLayout.spec(row, 1);
			spacerParams.columnSpec = GridLayout.spec(column * 2 - 1, 1);
			
			SpacerView spacerView = new SpacerView(getContext());
			spacerView.setWidth(spacing);
			addView(spacerView, spacerParams);
		}
	}
	
	public void addItem(View item) {
		addCell(item, 0);
	}
	
	@Override 
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		
		if(lastWidth != width && width > 0 && cellWidth > 0) {
			lastWidth = width;
			int usedWidth = cellWidth * columns; 
			// Leftover width is shared by the gaps: 500 wide with 4 cells of 120 gives (500 - 480)
			// / 3 = 6 per spacer.
			int spacing = columns > 1 ? (lastWidth - usedWidth) / (columns - 1) : 0;
				
			int count = getChildCount();
			for(int i = 0; i < count; i++) {
				if(SpacerView.class.isInstance(getChildAt(i))) {
					SpacerView spacer = (SpacerView)getChildAt(i);
					spacer.setWidth(spacing);
					spacer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				}
			}
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// select columns based on cell size
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(cellWidth == 0 && getChildCount() > 0)
			cellWidth = getChildAt(0).getMeasuredWidth();
		
		if(cellWidth > 0) {
			int width = getMeasuredWidth();
			int newColumns = width / cellWidth;
			
			if(columns != newColumns && newColumns > 0) {
				columns = newColumns;
				
				int count = getChildCount();
				View[] items = new View[count];
				int n = 0;
				for(int i = 0; i < count; i++) {
					if(SpacerView.class.isInstance(getChildAt(i)) == false)
						items[n++] = getChildAt(i); 
				}
				
				removeAllViews();
				
				row = column = 0;
				// Cleared so the next layout pass recomputes spacer widths even when the width has
				// not changed.
				lastWidth = 0;
				setColumnCount(columns);
				
				int usedWidth = cellWidth * columns; 
				int spacing = columns > 1 ? (width - usedWidth) / (columns - 1) : 0;
				for(int i = 0; i < n; i++)
					addCell(items[i], spacing);
				
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	public void setColumnCount (int columnCount) {
		// override to set spacing columns
		if(columnCount >= 0) {
			columns = columnCount;
			// Makes room for the spacers, since n cells need 2n - 1 grid columns.
			columnCount += columnCount - 1;
			super.setColumnCount(columnCount);
		}
	}
}
