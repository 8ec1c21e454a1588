package com.ixrilia.zc.ui.android;

import android.app.Activity;
import android.app.Dialog;

import com.ixrilia.zc.AndroidDeviceSearch;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IStreamConnector;
import com.ixrilia.zc.ui.MessageDialogState;
import com.ixrilia.zc.ui.ProcessingDialogState;
import com.ixrilia.zc.ui.State;
import com.ixrilia.zc.ui.StateManager;
import com.ixrilia.zc.ui.UserChoiceState;

import java.util.Vector;

/**
 * The controller connection UI on an activity: each state it enters is shown as its dialog (a
 * processing dialog, a message dialog or a choice list) in place of the one before; the hidden
 * state shows none. The dialogs take the user's answers back to their states. It offers no quick
 * connect list and counts as entered from the menu; a caller may override either.
 */
public class AndroidStateManager
	extends StateManager
{
	
	private final Activity activity;
	/**
	 * Read and written only inside show, which runs on the UI thread.
	 */
	private Dialog dialog;
	
	public AndroidStateManager(final Activity activity, final Controller controller)
	{
		super(controller, new AndroidDeviceSearch());
		this.activity = activity;
	}
	
	@Override
	public State transition(final State from, final State to)
	{
		// start() runs and returns before the dialog is queued, so the dialog shows a state that
		// has already started. Only the showing moves to the UI thread.
		super.transition(from, to);
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				show(to);
			}
		});
		return to;
	}
	
	@Override
	public boolean getEnteredUiViaStartConnectionProcess()
	{
		return false;
	}
	
	@Override
	public Vector<IStreamConnector> getQuickStreamConnectorList()
	{
		// Null means there is no quick connect list, and hasQuickStreamConnectorList treats it as
		// empty.
		return null;
	}
	
	private void show(final State state)
	{
		// The old dialog is dismissed only while it is showing. The field is cleared either way,
		// so a state with no dialog, like the hidden one, leaves none behind.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = null;
		if (state instanceof ProcessingDialogState)
		{
			dialog = new ProcessingDialog(activity, (ProcessingDialogState) state);
		}
		else
			if (state instanceof MessageDialogState)
			{
				dialog = new MessageDialog(activity, (MessageDialogState) state);
			}
			else
				if (state instanceof UserChoiceState)
				{
					dialog = new UserChoice(activity, (UserChoiceState) state).create();
				}
		if (dialog != null)
		{
			dialog.show();
		}
	}
}
