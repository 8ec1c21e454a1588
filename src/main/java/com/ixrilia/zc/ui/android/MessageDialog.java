/*
 * Shows a message dialog built from a MessageDialogState; its one button, a cancel, or an optional
 * timeout all end in cancel, which reports to state.dismiss().
 */
package com.ixrilia.zc.ui.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrilia.zc.ui.MessageDialogState;

import java.util.Timer;
import java.util.TimerTask;

final class MessageDialog
	extends AlertDialog
{
	
	/**
	 * Static, so one timer thread serves every MessageDialog.
	 */
	private static Timer timer = new Timer();
	private TimerTask task;
	
	MessageDialog(final Context context, final MessageDialogState state)
	{
		super(context);
		setTitle(state.getTitle());
		setMessage(state.getMessage());
		setButton(BUTTON1, state.getDismissCommandMessage(), new OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				cancel();
			}
		});
		setOnCancelListener(new OnCancelListener()
		{
			public void onCancel(final DialogInterface dialog)
			{
				state.dismiss();
			}
		});
		final long timeoutMS = state.getTimeoutMS();
		// -1 turns off the automatic close; any other value is the delay in milliseconds before
		// cancel.
		if (timeoutMS != -1L)
		{
			task = new TimerTask()
			{
				
				@Override
				public void run()
				{
					MessageDialog.this.cancel();
				}
			};
			timer.schedule(task, timeoutMS);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops a pending timeout once the dialog stops, so it cannot fire afterwards.
		if (task != null)
		{
			task.cancel();
		}
	}
}
