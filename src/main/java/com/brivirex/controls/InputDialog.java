/*
 * Shows a single-line text prompt: a CustomDialog whose content is one EditText under the given
 * title. showWithButtons labels the positive and negative buttons from string resources, gives
 * both the same listener and shows the dialog. That listener tells the two buttons apart by its
 * which argument and reads the entered text with getInputText.
 */
package com.brivirex.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.brivirex.Select.Strings;

public final class InputDialog extends CustomDialog
{



	private EditText input;


	public InputDialog(Context context, String title)
	{
		super(context);

		this.input = new EditText(context);
		this.input.setInputType(InputType.TYPE_CLASS_TEXT);

		super.setTitle(title);

		super.setContentView(this.input);
	}

	public final void showWithButtons(DialogInterface.OnClickListener onClickListener)
	{
		String okayText = getContext().getString(Strings.ok);

		this.positiveButton.setText(okayText);
		this.positiveListener = onClickListener;
		this.showPositive = (okayText != null);
		super.updateButtons();


		String cancelButtonText = getContext().getString(Strings.cancel);

		this.negativeButton.setText(cancelButtonText);
		this.negativeListener = onClickListener;
		this.showNegative = (cancelButtonText != null);
		super.updateButtons();

		super.show();
	}


	public final void setInputText(String text)
	{
		this.input.setText(text);
		// Selecting all of the preset text lets the first keystroke replace it.
		this.input.selectAll();
	}

	public final String getInputText()
	{
		return this.input.getText().toString();
	}

	@Override
	public final void show()
	{
		// A plain show passes no listener, so both buttons fall back to dismissing the dialog.
		showWithButtons(null);
	}



}
