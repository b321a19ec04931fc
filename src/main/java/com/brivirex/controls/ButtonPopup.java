/*
 * Shows a row of image buttons in a non-touchable PopupWindow just above an anchor view and lets
 * the user pick one by dragging over it. Its container registers this object as a zone with
 * TouchDispatcher and fills in the zone rectangle. onTouch, fed with raw screen coordinates, marks
 * the button under the pointer on down and move, and on up dismisses with that button's id.
 * Dismissing reports the id to the listener given to show. show first closes whichever popup is
 * current, then registers itself as current.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brivirex.Select.Id;
import com.brivirex.Select.Layout;
import com.brivirex.Select.Style;
import com.brivirex.utils.TouchZone;

import java.util.ArrayList;

/** Internal popup view */
public final class ButtonPopup extends ActivePopup implements TouchZone {
	protected PopupSelectionListener listener;
	private LinearLayout buttonLayout;
	private View anchorView;
	private View offsetView;
	
	protected View selectedView;
	protected PopupWindow popupWindow;
	
	protected Rect zoneRect = new Rect();
	protected int[] anchorLocation = new int[2];
	protected int[] buttonLocation = new int[2];
	protected Rect buttonRect = new Rect();
	
	/**
	 * Holds ImageButtons only, in the order added; updateSelection casts each entry.
	 */
	protected ArrayList buttons = new ArrayList();
	
	public FrameLayout content;
	
	public ButtonPopup(Context context) {
		LayoutInflater layoutInflater;
		
		content = new PopupContainer(this, context, this);
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(Layout.overlay_popup, content);

		content.setBackgroundColor(0x00000000);
		
		buttonLayout = (LinearLayout) content.findViewById(Id.ButtonLayout);

		// Starts from the content's measured size; the wrap-content layout mode set next lets the
		// window size itself to the content.
		popupWindow = new PopupWindow(content, content.getMeasuredWidth(), content.getMeasuredHeight(), true);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(false);
		popupWindow.setOutsideTouchable(false);
		
		popupWindow.setAnimationStyle(Style.AnimationPopup);
	}

	private void updateSelection(int x, int y) {
		View view = null;

		// Checks every button, so where rectangles overlap the last match wins, and a point
		// outside all of them clears the selection.
		for(ImageButton button : (ArrayList<ImageButton>)buttons) {
			button.getLocationOnScreen(buttonLocation);
			buttonRect.set(buttonLocation[0], buttonLocation[1], buttonLocation[0] + button.getWidth(), buttonLocation[1] + button.getHeight());
			
			if(buttonRect.contains(x, y))
				view = button;
		}

		if(view != selectedView){
			if(selectedView != null)
				selectedView.setSelected(false);

			selectedView = view;

			if(selectedView != null)
				selectedView.setSelected(true);
		}
	}
	
	@Override
	public void dismiss(int id) {
		// Receives -1 when another popup replaces this one through dismissCurrent.
		if(listener != null) listener.onSelected(id);
		
		popupWindow.dismiss();
	}
	
	public void addButton(int id, int resId) {
		LayoutInflater layoutInflater = (LayoutInflater)content.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View 			layout = layoutInflater.inflate(Layout.overlay_button, null);
		ImageButton 	button = (ImageButton)layout.findViewById(Id.Button);
		
		button.setId(id);
		button.setImageResource(resId);
		button.setClickable(false);
		
		buttons.add(button);
		buttonLayout.addView(layout);
		// A zero spec is UNSPECIFIED, so the measured height follows the buttons added so far and
		// show can place the popup above the anchor.
		content.measure(0, 0);
	}
	
	public void show(View view, PopupSelectionListener listener) {
		dismissCurrent();
		
		anchorView = view;
		offsetView = null;
		
		for(ImageButton button : (ArrayList<ImageButton>)buttons)
			button.setSelected(false);
		
		anchorView.getLocationOnScreen(offsetLocation);
		
		if(offsetView != null) 
			offsetLocation[1] += offsetView.getTop();
		
		// Left edge is 90 pixels left of the anchor and the bottom edge meets the anchor's top: an
		// anchor at (300, 800) with content 120 high puts the popup at (210, 680).
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, offsetLocation[0] - 90, offsetLocation[1] - content.getMeasuredHeight());
	
		this.listener = listener;  
		current = this;
	}

	@Override 
	public boolean isShown() {
		return content.isShown();
	}
	
	@Override 
	public boolean onTouch(MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				updateSelection((int)event.getRawX(), (int)event.getRawY());
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				updateSelection((int)event.getRawX(), (int)event.getRawY());
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				updateSelection((int)event.getRawX(), (int)event.getRawY());
				if(selectedView != null)
					dismiss(selectedView.getId());
				break;
			}
		}
		
		return false;
	}
	
	@Override public void reset() {
		;
	}
	
	@Override public Rect getZoneRect() {
		return zoneRect;
	}

	protected int[] offsetLocation = new int[2];
}
