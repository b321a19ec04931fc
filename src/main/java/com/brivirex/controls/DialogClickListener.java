/*
 * Routes a click on the owner's cancel button to the owner's cancel listener as BUTTON3 on the
 * wrapped dialog, or cancels the owner when no listener is set; clicks on other views are ignored.
 */
package com.brivirex.controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class DialogClickListener implements View.OnClickListener
{
	final ProgressDialog owner;
	final Dialog dialog;

	DialogClickListener(ProgressDialog owner, Dialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	
	public final void onClick(View v)
	{
		if (v == owner.cancelButton)
		{
			if (owner.cancelListener != null)
				owner.cancelListener.onClick(dialog, DialogInterface.BUTTON3);
			else
				owner.cancel();
		}
	}

}
