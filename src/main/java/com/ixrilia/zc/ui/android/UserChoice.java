/*
 * Builds, but does not show, a list dialog from a UserChoiceState.
 */
package com.ixrilia.zc.ui.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrilia.zc.ui.UserChoiceState;

final class UserChoice
	extends AlertDialog.Builder
{
	
	UserChoice(final Context context, final UserChoiceState state)
	{
		super(context);
		setTitle(state.getTitle());
		// which is the zero-based position of the tapped entry in getChoiceList, passed straight
		// to state.select.
		setItems(state.getChoiceList(), new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				state.select(which);
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			// Any cancel of the built dialog calls state.back().
			public void onCancel(final DialogInterface dialog)
			{
				state.back();
			}
		});
	}
}
