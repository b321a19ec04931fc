/*
 * Routes clicks from a CustomDialog's buttons to the listener that the dialog holds for that
 * button, passing the matching DialogInterface button constant. With no listener set, neutral
 * cancels the dialog while positive and negative dismiss it. A listener that is set replaces that
 * default, so the listener must close the dialog itself if it should close.
 */
package com.brivirex.controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class DialogButtonListener implements View.OnClickListener
{



	final CustomDialog owner;
	final Dialog dialog;


	DialogButtonListener(CustomDialog owner, Dialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}


	@Override
	public final void onClick(View view)
	{

		if (view == owner.neutralButton)
		{
			if (owner.neutralListener != null)
			{
				owner.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
			}
			else
			{
				owner.cancel();
			}
		}
		else if (view == owner.positiveButton)
		{
			if (owner.positiveListener != null)
			{
				owner.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
			else
			{
				owner.dismiss();
			}
		}
		else if (view == owner.negativeButton)
		{
			if (owner.negativeListener != null)
			{
				owner.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
			else
			{
				owner.dismiss();
			}
		}


	}

}
