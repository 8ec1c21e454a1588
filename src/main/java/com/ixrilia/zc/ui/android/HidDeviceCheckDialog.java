/*
 * Runs a blocking check of which kind of input device a given device id belongs to. A worker
 * thread calls waitForUserChoice, which stores the device id and sets doChecking, posts showDialog
 * to the main looper, then sleeps until doChecking is cleared. The dialog comes from create, which
 * returns null unless a check is pending and an activity exists. It watches key presses from that
 * device and ends the check on a result or after too many presses. The static fields are the only
 * link between the waiting thread and the dialog.
 */
package com.ixrilia.zc.ui.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.IxriliaActivityManager;

import java.io.IOException;

public class HidDeviceCheckDialog
	extends AlertDialog
{
	
	/**
	 * Values stored in checkResult; 0 means no decision, which waitForUserChoice turns into an
	 * IOException.
	 */
	static final int RESULT_KEYBOARD = 1;
	static final int RESULT_ARCADE = 2;
	
	/**
	 * doChecking keeps the poll loop running and gates create; keyDeviceId names the only device
	 * whose keys are examined.
	 */
	static boolean doChecking = false;
	static int checkResult = 0;
	static int keyDeviceId = 0;
	
	// Pairs of key codes (previous key, current key) that identify an arcade device
	public static final int[][] mArcadeKeySet = {
	{ KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E },
	{ KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_C },
	{ KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Z },
	{ KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_Q },
	{ KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_T },
	{ KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_R },
	{ KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_F },
	{ KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_N },
	{ KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_M },
	{ KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_P },
	{ KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_G },
	{ KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_V },
	};
	
	private final OnDismissListener mOnDismissListener = new OnDismissListener()
	{
		public void onDismiss(DialogInterface dialog)
		{
			doChecking = false;
		}
	};
	
	public static final HidDeviceCheckDialog create(final Context context)
	{
		if (IxriliaActivityManager.getActivity() == null)
		{
			return null;
		}
		if (!doChecking)
		{
			return null;
		}
		return new HidDeviceCheckDialog(context);
	}
	
	public static final void requestDismiss()
	{
		final Activity activity = IxriliaActivityManager.getActivity();
		if (activity != null)
		{
			activity.removeDialog(61441);
		}
		doChecking = false;
	}
	
	public static final boolean waitForUserChoice(final int keyDeviceId)
		throws IOException
	{
		final Activity activity = IxriliaActivityManager.getActivity();
		if (activity == null)
		{
			throw new IOException();
		}
		try
		{
			HidDeviceCheckDialog.keyDeviceId = keyDeviceId;
			checkResult = 0;
			doChecking = true;
			final Handler mainHandler = new Handler(activity.getMainLooper());
			mainHandler.post(new Runnable()
			{
				public void run()
				{
					activity.showDialog(61441);
				}
			});
			// Polls every 500 ms; only requestDismiss or the dismiss listener clearing doChecking
			// ends the wait.
			while (doChecking)
			{
				Thread.sleep(500);
			}
			// If the current activity changed while waiting, the result is discarded and an
			// IOException is thrown.
			if (activity != IxriliaActivityManager.getActivity())
			{
				throw new IOException();
			}
			if (checkResult == 0)
			{
				throw new IOException();
			}
			return (checkResult == RESULT_ARCADE) ? true : false;
		}
		catch (final InterruptedException e)
		{
			throw new IOException();
		}
		finally
		{
			// Reset on every exit path, so create returns null until the next check starts.
			doChecking = false;
			HidDeviceCheckDialog.keyDeviceId = 0;
			checkResult = 0;
		}
	}
	
	private HidDeviceCheckDialog(final Context context)
	{
		super(context);
		final Strings strings = Strings.getStrings();
		setTitle(strings.get(31));
		setMessage(strings.get(32));
		setOnDismissListener(mOnDismissListener);
	}
	
	private int keyDown;
	private int keyUp;
	private int keyCount;
	private int prevKey;
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		boolean result = true;
		// Back is returned as handled without reaching the dialog, so it cannot close the check.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			return result;
		}
		if (keyDeviceId != 0)
		{
			if (event.getDeviceId() == keyDeviceId)
			{
				switch (event.getAction())
				{
					case KeyEvent.ACTION_UP:
						// An up event with no recorded down is ignored, so only full presses
						// count.
						if (keyDown != 0)
						{
							keyUp = event.getKeyCode();
						}
						break;
					
					case KeyEvent.ACTION_DOWN:
						keyDown = event.getKeyCode();
						break;
				}
				if (keyUp != 0)
				{
					if (keyUp == keyDown)
					{
						if (keyDown == KeyEvent.KEYCODE_ENTER)
						{
							checkResult = RESULT_KEYBOARD;
							requestDismiss();
						}
						else
							if (checkArcadeKey(keyUp))
							{
								checkResult = RESULT_ARCADE;
								requestDismiss();
							}
						// Counts every completed press, even one that just set a result; on the
						// third press the dialog is dismissed, leaving checkResult 0 if nothing
						// matched.
						keyCount++;
						if (keyCount > 2)
						{
							requestDismiss();
						}
					}
					// Cleared after every completed press, including one whose down and up codes
					// differed.
					keyDown = 0;
					keyUp = 0;
				}
			}
		}
		result = super.dispatchKeyEvent(event);
		return result;
	}
	
	/**
	 * Returns true when the previous press and keyCode2 form a listed pair; otherwise keyCode2
	 * becomes the previous key. Example: pressing W finds no pair with prevKey 0 and is stored,
	 * then E matches {W, E}.
	 */
	private final boolean checkArcadeKey(final int keyCode2)
	{
		boolean result = true;
		for (final int[] keys : mArcadeKeySet)
		{
			if (prevKey == keys[0] && keyCode2 == keys[1])
			{
				return result;
			}
		}
		prevKey = keyCode2;
		return false;
	}
}
