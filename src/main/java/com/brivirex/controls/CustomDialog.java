/*
 * Builds a dialog from one inflated layout. Caller content goes into an inner LinearLayout, and
 * the header is shown only after a non-null title is set. A button bar shows the positive,
 * negative and neutral buttons according to their flags. Classes in the package set those flags,
 * button texts and listeners directly and then call updateButtons to apply them. Clicks on all
 * three buttons go through one DialogButtonListener, which reads the same fields.
 */
package com.brivirex.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirex.Select.Id;
import com.brivirex.Select.Layout;
import com.brivirex.Select.Style;

public class CustomDialog extends Dialog
{



	private LinearLayout contentLayout;
	private TextView titleView;
	private ImageView iconView;

	boolean showPositive;
	boolean showNegative;
	Button positiveButton;
	Button negativeButton;

	private View buttonBar;
	DialogInterface.OnClickListener negativeListener;
	DialogInterface.OnClickListener positiveListener;

	private View header;
	private boolean hasTitle;
	private View spacer1;
	private View spacer2;
	private boolean showNeutral;
	Button neutralButton;

	DialogInterface.OnClickListener neutralListener;


	public CustomDialog(Context context)
	{
		super(context, Style.Dialog);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(Layout.custom_dialog, null);

		// The call goes to super because this class's own setContentView adds into the content
		// area rather than replacing the dialog's whole view.
		super.setContentView(dialogView);

		contentLayout = (LinearLayout)dialogView.findViewById(Id.Content);

		header = dialogView.findViewById(Id.Header);
		titleView = (TextView)dialogView.findViewById(Id.Title);
		iconView = (ImageView)dialogView.findViewById(Id.Icon);

		buttonBar = dialogView.findViewById(Id.ButtonBar);

		// One listener serves all three buttons and tells them apart by comparing the clicked view
		// with the button fields, so those fields must hold the inflated buttons.
		View.OnClickListener buttonListener = new DialogButtonListener(this, this);

		positiveButton = (Button)dialogView.findViewById(Id.PositiveButton);
		positiveButton.setOnClickListener(buttonListener);

		negativeButton = (Button)dialogView.findViewById(Id.NegativeButton);
		negativeButton.setOnClickListener(buttonListener);

		neutralButton = (Button)dialogView.findViewById(Id.NeutralButton);
		neutralButton.setOnClickListener(buttonListener);

		spacer1 = dialogView.findViewById(Id.Spacer1);
		spacer2 = dialogView.findViewById(Id.Spacer2);


		// All flags start false, so a new dialog hides both the header and the whole button bar
		// until a title or button is enabled.
		updateHeader();
		updateButtons();
	}


	private void updateHeader()
	{
		header.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
	}

	final void updateButtons()
	{
		buttonBar.setVisibility((showNeutral || showPositive || showNegative) ? View.VISIBLE : View.GONE);

		neutralButton.setVisibility(showNeutral ? View.VISIBLE : View.GONE);
		positiveButton.setVisibility(showPositive ? View.VISIBLE : View.GONE);
		negativeButton.setVisibility(showNegative ? View.VISIBLE : View.GONE);

		// Spacers appear only between visible buttons. spacer1 separates negative from positive,
		// and spacer2 appears when neutral shares the bar with either of them. For example,
		// showing only positive and neutral leaves spacer1 GONE and spacer2 VISIBLE.
		spacer1.setVisibility((showNegative && showPositive) ? View.VISIBLE : View.GONE);
		spacer2.setVisibility((showNeutral && (showNegative || showPositive)) ? View.VISIBLE : View.GONE);
	}




	public void setContentView(View view)
	{
		// Each call appends another view below the earlier ones and never removes existing
		// content.
		contentLayout.addView(view);
	}


	@Override
	public void setTitle(int resId)
	{
		setTitle(getContext().getString(resId));
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Only null hides the header; an empty string still shows it.
		hasTitle = title != null;

		titleView.setText(title);

		updateHeader();
	}


}
