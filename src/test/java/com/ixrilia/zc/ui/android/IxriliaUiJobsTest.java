/*
 * Drives the controller connection dialogs end to end under Robolectric. Each test builds an
 * IxriliaActivity with the Bluetooth permission granted, binds an AndroidStateManager to it and a
 * fresh Controller, and moves the manager from the hidden state into a menu state. It then answers
 * each dialog through the shadow API and compares the title and text of every dialog shown with
 * the expected run. The states do their work on threads of their own, so every step pumps the main
 * looper and waits for a running total of shown dialogs before it acts on the newest one.
 */
package com.ixrilia.zc.ui.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.widget.TextView;

import com.ixrilia.zc.AndroidDeviceSearch;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IxriliaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ixrilia connection UI as a caller runs it: an AndroidStateManager on the caller's activity
 * shows each state as its android dialog, the user picks choices and dismisses messages.
 */
@RunWith(RobolectricTestRunner.class)
public class IxriliaUiJobsTest {

	/** What a dialog shows: its title, then its message or its choices. */
	private static String describe(AlertDialog dialog) {
		// A list dialog is described by its items. Otherwise the text of the message view wins,
		// and the shadow's recorded message is the fallback when the layout has no message view.
		// For example, the result reads "Controller: Searching for controllers...".
		ShadowAlertDialog shadow = shadowOf(dialog);
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		CharSequence[] items = dialog.getListView() != null ? shadow.getItems() : null;
		return shadow.getTitle() + ": " + (items != null ? Arrays.toString(items)
				: message != null ? message.getText() : shadow.getMessage());
	}

	private Activity activity;
	private Controller controller;
	private AndroidStateManager ui;

	@Before
	public void setUp() {
		// Granted before the activity is built, so its setup and the device search run with the
		// permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		activity = Robolectric.buildActivity(IxriliaActivity.class).setup().get();
		controller = new Controller(Controller.CONTROLLER_1);
		// Every test starts the manager from its hidden state, on this activity and this
		// controller.
		ui = new AndroidStateManager(activity, controller);
	}

	private static InputManager inputManager() {
		return RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
	}

	/**
	 * Registers one external game pad with id 5. The device search lists it under its name
	 * followed by the id in brackets, as in the expected texts.
	 */
	private static void addPad() {
		shadowOf(inputManager()).addInputDevice(InputDeviceBuilder.newBuilder().setId(5).setName("Mojing")
				.setDescriptor("d5").setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD).build());
	}

	/**
	 * Runs the UI until it has shown count dialogs (the states work on threads of their own); only
	 * the last one is still showing.
	 */
	private static void awaitShown(int count) throws InterruptedException {
		// Polls for up to five seconds and idles the main looper each round, so posted dialog work
		// runs. Requiring exactly one showing dialog proves that each earlier dialog was dismissed
		// when the next one came up. On a time-out, the error lists every dialog shown so far.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getShownDialogs().size() >= count) {
				assertEquals(1, showing());
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError(shown().toString());
	}

	/** The dialogs shown so far, in turn. */
	private static List<String> shown() {
		List<String> shown = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown.add(describe((AlertDialog) dialog));
		}
		return shown;
	}

	private static int showing() {
		int showing = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			showing += dialog.isShowing() ? 1 : 0;
		}
		return showing;
	}

	private static void choose(int index) {
		// The looper is idled after the click so its handler runs before the caller starts waiting
		// for the next dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pressOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pressBack() {
		// cancel() takes the path the back key takes, not the path of a button.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchConnectAndDisconnectThroughTheDialogs() throws Exception {
		addPad();
		// Dialog 1 is the menu. Item 0 searches, which shows the searching message and then the
		// device list, for a total of 3. Picking the device adds the connecting and connected
		// messages, for a total of 5.
		ui.transition(ui.getHiddenState(), ui.getMenuDisconnectedState());
		awaitShown(1);
		choose(0);
		awaitShown(3);
		choose(0);
		awaitShown(5);
		assertTrue(controller.isConnected());
		pressOk();
		assertEquals(0, showing());

		// The connected menu is dialog 6. Disconnect adds the disconnecting message and the
		// disconnected message, for a total of 8.
		ui.transition(ui.getHiddenState(), ui.getMenuConnectedState());
		awaitShown(6);
		choose(0);
		awaitShown(8);
		assertFalse(controller.isConnected());
		pressOk();
		assertEquals(0, showing());
		assertEquals(Arrays.asList(
				"Controller: [Search for controllers, Turn auto-connect on]",
				"Controller: Searching for controllers...",
				"Controller: [Mojing(5)]",
				"Controller: Connecting to Mojing(5)...",
				"Controller: Connected to Mojing(5).",
				"Controller: [Disconnect, Turn auto-connect on]",
				"Controller: Disconnecting from Mojing(5)...",
				"Controller: The controller is disconnected."), shown());
	}

	@Test
	public void failedSearchAndConnectGoBackAndOfferARetry() throws Exception {
		ui.transition(ui.getHiddenState(), ui.getMenuDisconnectedState());
		// No device is registered yet, so the search ends with the no-controllers message as
		// dialog 3, and OK returns to the menu as dialog 4.
		awaitShown(1);
		choose(0);
		awaitShown(3);
		pressOk();
		awaitShown(4);

		// Found, then gone before the connection is made.
		addPad();
		choose(0);
		awaitShown(6);
		// The pad is removed after it was listed, so the connect attempt fails and the error
		// message names the missing device id.
		shadowOf(inputManager()).removeInputDevice(5);
		choose(0);
		awaitShown(8);
		pressOk();
		awaitShown(9);
		// Back on the device list returns to the menu, which now offers a retry first. Item 2
		// turns auto-connect on, and once its notice is dismissed, the menu offers to turn it off.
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
				"Controller: [Retry the connection, Search for controllers, Turn auto-connect off]"), shown());
	}
}
