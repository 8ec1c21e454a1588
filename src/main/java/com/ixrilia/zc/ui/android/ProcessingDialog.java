/*
 * Shows an indeterminate progress dialog for a ProcessingDialogState, updating its message and
 * closing it as the state reports progress and completion. stateGone_ makes the state receive only
 * one of cancel() or next(), whichever happens first.
 */
package com.ixrilia.zc.ui.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.ixrilia.zc.ui.IProcessingDialogStateListener;
import com.ixrilia.zc.ui.ProcessingDialogState;

final class ProcessingDialog
	extends ProgressDialog
{
	
	boolean stateGone_;
	
	ProcessingDialog(final Context context, final ProcessingDialogState state)
	{
		super(context);
		setTitle(state.getTitle());
		setMessage(state.getMessage());
		setIndeterminate(true);
		boolean cancelable = state.canCancel();
		setCancelable(cancelable);
		// The cancel button and cancel listener are attached only when the state allows
		// cancelling.
		if (cancelable)
		{
			setButton(BUTTON2, state.getCancelCommandMessage(), new OnClickListener()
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
					if (!stateGone_)
					{
						state.cancel();
						stateGone_ = true;
					}
				}
			});
		}
		// Tied to the constructing thread's looper; both listener callbacks post through it, so
		// setMessage and dismiss run on that thread.
		final Handler handler = new Handler();
		state.setProcessingDialogStateListener(new IProcessingDialogStateListener()
		{
			public void messageUpdated(final ProcessingDialogState source, final String message)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						setMessage(message);
					}
				});
			}
			
			public void processingDone(final ProcessingDialogState source)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						if (!stateGone_)
						{
							state.next();
							stateGone_ = true;
						}
						dismiss();
					}
				});
			}
		});
	}
}
