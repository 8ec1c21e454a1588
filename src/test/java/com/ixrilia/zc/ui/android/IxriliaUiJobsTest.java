package com.ixrilia.zc.ui.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.widget.TextView;

import com.ixrilia.zc.AndroidDeviceSearch;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IStreamConnector;
import com.ixrilia.zc.IxriliaActivity;
import com.ixrilia.zc.ui.MessageDialogState;
import com.ixrilia.zc.ui.ProcessingDialogState;
import com.ixrilia.zc.ui.State;
import com.ixrilia.zc.ui.StateManager;
import com.ixrilia.zc.ui.UserChoiceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The ixrilia connection UI as a caller runs it: a StateManager whose transitions show each state
 * as its android dialog, the user picking choices and dismissing messages.
 */
@RunWith(RobolectricTestRunner.class)
public class IxriliaUiJobsTest {

	/** The caller's UI: each state it enters is shown as its dialog in place of the one before. */
	static class DialogUi extends StateManager {
		final List<String> shown = new ArrayList<String>();
		private final Activity activity;
		private AlertDialog dialog;

		DialogUi(Activity activity, Controller controller) {
			super(controller, new AndroidDeviceSearch());
			this.activity = activity;
		}

		@Override
		public State transition(State from, final State to) {
			super.transition(from, to);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					show(to);
				}
			});
			return to;
		}

		private void show(State state) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			if (state instanceof ProcessingDialogState) {
				dialog = new ProcessingDialog(activity, (ProcessingDialogState) state);
			} else if (state instanceof MessageDialogState) {
				dialog = new MessageDialog(activity, (MessageDialogState) state);
			} else if (state instanceof UserChoiceState) {
				dialog = new UserChoice(activity, (UserChoiceState) state).create();
			}
			if (dialog == null) {
				shown.add("-");
				return;
			}
			dialog.show();
			synchronized (this) {
				shown.add(describe(dialog));
			}
		}

		public boolean getEnteredUiViaStartConnectionProcess() {
			return false;
		}

		public Vector<IStreamConnector> getQuickStreamConnectorList() {
			return null;
		}
	}

	/** What a dialog shows: its title, then its message or its choices. */
	private static String describe(AlertDialog dialog) {
		ShadowAlertDialog shadow = shadowOf(dialog);
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		CharSequence[] items = dialog.getListView() != null ? shadow.getItems() : null;
		return shadow.getTitle() + ": " + (items != null ? Arrays.toString(items)
				: message != null ? message.getText() : shadow.getMessage());
	}

	private Activity activity;
	private Controller controller;
	private DialogUi ui;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		activity = Robolectric.buildActivity(IxriliaActivity.class).setup().get();
		controller = new Controller(Controller.CONTROLLER_1);
		ui = new DialogUi(activity, controller);
	}

	private static InputManager inputManager() {
		return RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
	}

	private static void addPad() {
		shadowOf(inputManager()).addInputDevice(InputDeviceBuilder.newBuilder().setId(5).setName("Mojing")
				.setDescriptor("d5").setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD).build());
	}

	/** Runs the UI until it has shown count dialogs (the states work on threads of their own). */
	private void awaitShown(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (ui) {
				if (ui.shown.size() >= count) {
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError(ui.shown.toString());
	}

	private static void choose(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pressOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pressBack() {
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchConnectAndDisconnectThroughTheDialogs() throws Exception {
		addPad();
		ui.transition(ui.getHiddenState(), ui.getMenuDisconnectedState());
		awaitShown(1);
		choose(0);
		awaitShown(3);
		choose(0);
		awaitShown(5);
		assertTrue(controller.isConnected());
		pressOk();

		ui.transition(ui.getHiddenState(), ui.getMenuConnectedState());
		awaitShown(7);
		choose(0);
		awaitShown(9);
		assertFalse(controller.isConnected());
		pressOk();
		awaitShown(10);
		assertEquals(Arrays.asList(
				"Controller: [Search for controllers, Turn auto-connect on]",
				"Controller: Searching for controllers...",
				"Controller: [Mojing(5)]",
				"Controller: Connecting to Mojing(5)...",
				"Controller: Connected to Mojing(5).",
				"-",
				"Controller: [Disconnect, Turn auto-connect on]",
				"Controller: Disconnecting from Mojing(5)...",
				"Controller: The controller is disconnected.",
				"-"), ui.shown);
	}

	@Test
	public void failedSearchAndConnectGoBackAndOfferARetry() throws Exception {
		ui.transition(ui.getHiddenState(), ui.getMenuDisconnectedState());
		awaitShown(1);
		choose(0);
		awaitShown(3);
		pressOk();
		awaitShown(4);

		// Found, then gone before the connection is made.
		addPad();
		choose(0);
		awaitShown(6);
		shadowOf(inputManager()).removeInputDevice(5);
		choose(0);
		awaitShown(8);
		pressOk();
		awaitShown(9);
		pressBack();
		awaitShown(10);
		choose(2);
		awaitShown(11);
		pressOk();
		awaitShown(12);
		assertFalse(controller.isConnected());
		assertEquals(Arrays.asList(
				"Controller: [Search for controllers, Turn auto-connect on]",
				"Controller: Searching for controllers...",
				"Controller: No controllers found.",
				"Controller: [Search for controllers, Turn auto-connect on]",
				"Controller: Searching for controllers...",
				"Controller: [Mojing(5)]",
				"Controller: Connecting to Mojing(5)...",
				"Controller: Could not connect to the controller.\nInput device 5 is gone.",
				"Controller: [Mojing(5)]",
				"Controller: [Retry the connection, Search for controllers, Turn auto-connect on]",
				"Controller: Auto-connect is on.",
				"Controller: [Retry the connection, Search for controllers, Turn auto-connect off]"), ui.shown);
	}
}
