/*
 * Shows a dialog from an inflated layout with a message, a cancel button and a header that appears
 * only once a title is set.
 */
package com.brivirex.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.Select.Id;
import com.brivirex.Select.Layout;
import com.brivirex.Select.Style;

/** Generic progress dialog */
public final class ProgressDialog extends Dialog {
	Button cancelButton;
	DialogInterface.OnClickListener cancelListener;
	
	private ImageView icon;
	private View header;
	/**
	 * False until setTitle gets a non-null title; an empty string still counts and shows the
	 * header.
	 */
	private boolean hasTitle;
	private TextView titleView;
	
	public ProgressDialog(Context context) {
		super(context, Style.Dialog);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  		      
		View layout = layoutInflater.inflate(Layout.progress_dialog, null);
		super.setContentView(layout);
		
		header = layout.findViewById(Id.Header);
		titleView = (TextView)layout.findViewById(Id.Title);
		icon = (ImageView)layout.findViewById(Id.Icon);
		
		DialogClickListener clickListener = new DialogClickListener(this, this );
		cancelButton = (Button)layout.findViewById(Id.CancelButton);
		cancelButton.setOnClickListener(clickListener);
		
		updateHeaderVisibility();
	}
	
	private void updateHeaderVisibility() {
		// Gone rather than invisible, so an untitled dialog keeps no blank space for the header.
		header.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
	}
	
	public void setMessage(String message) {
		((TextView)findViewById(Id.Message)).setText(message);
	}
	
	@Override
	public void setTitle(int titleId) {
		// Resolves the resource string and hands it to the CharSequence overload, which updates
		// the header.
		setTitle(getContext().getString(titleId));
	}
	
	@Override
	public void setTitle(CharSequence title) {
		hasTitle = (title != null);
		titleView.setText(title);
		updateHeaderVisibility();
	}
}
