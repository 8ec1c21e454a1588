package com.ixrilia.zc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The ixrilia stream controller as a caller uses it: Controller.connect with a connector whose
 * bytes come from the controller, read by ZcpProtocolHandler into configuration and events.
 */
public class IxriliaStreamJobsTest {

	/** A link whose far end is the test: it hands in the controller's reports, keeps what is sent. */
	static class Link implements IStreamConnector {
		/**
		 * Compared by identity, so an empty report from report() is not taken as the end of the
		 * link.
		 */
		private static final byte[] END = new byte[0];
		/**
		 * read blocks on this queue until a report or END arrives, as a real stream would.
		 */
		final BlockingQueue<byte[]> fromController = new LinkedBlockingQueue<byte[]>();
		final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());

		public String getName() { return "Ixrilia JS1(A1B2C3)"; }
		public String getUri() { return "btspp://001122a1b2c3"; }
		/**
		 * No async reading, so the controller reads by calling read.
		 */
		public boolean supportsAsyncReading() { return false; }
		public void setAsyncReadListener(IAsyncReadListener listener) throws IOException { throw new IOException(); }

		public byte[] read(byte[] buffer) throws IOException {
			try {
				byte[] data = fromController.take();
				// Returning null tells the reader that the link has ended.
				return data == END ? null : data;
			} catch (InterruptedException e) {
				// An interrupted reader sees an IOException like any other link failure.
				throw new InterruptedIOException();
			}
		}

		public void write(byte[] data) {
			sent.add(data);
			// The controller ends the link when asked to disconnect.
			if (data[0] == ZcpProtocolHandler.REQUEST_DISCONNECT) {
				// Without this, read would block forever after a disconnect request.
				close();
			}
		}

		void report(int... bytes) {
			byte[] data = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				// Values above 127, such as 0x81 and 188, are written as unsigned bytes.
				data[i] = (byte) bytes[i];
			}
			fromController.add(data);
		}

		void close() {
			fromController.add(END);
		}
	}

	/** The configuration report of a JS1 with two buttons and digital outputs. */
	private static void configure(Link link) {
		link.report(0x81, 17, 10, 1, 1, 2, 0, ZcpProtocolHandler.FEATURE_DIGITAL_OUTPUT, 2,
				188, 1, '1', 189, 1, '2', 3, 'J', 'S', '1');
	}

	/**
	 * Returns on timeout without failing; the assertion that follows then shows what arrived.
	 */
	private static void await(IxriliaHidJobsTest.Events events, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// Events locks on itself, so the same monitor is taken here.
			synchronized (events) {
				if (events.got.size() >= count) {
					return;
				}
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void streamGivesConfigurationEventsAndTakesOutputs() throws Exception {
		Link link = new Link();
		Controller controller = new Controller(Controller.CONTROLLER_1);
		IxriliaHidJobsTest.Events events = new IxriliaHidJobsTest.Events(controller);
		// The configuration is queued before connect, because connect reads it before it returns.
		configure(link);
		controller.connect(link);

		assertTrue(controller.isConnected());
		assertEquals("Ixrilia JS1(A1B2C3)", controller.getDeviceName());
		// The first request sent is for the configuration.
		assertArrayEquals(new byte[] { ZcpProtocolHandler.REQUEST_CONFIGURATION, 0 }, link.sent.get(0));
		Configuration config = controller.getConfiguration();
		assertEquals("JS1", config.getModelName());
		assertEquals(2, config.getFirmwareVersionMinor());
		assertEquals(189, config.getButtonGameAction(1));
		assertEquals("2", config.getButtonLabel(1));

		// Button masks 0x03 then 0x06 (little-endian): only the bits that changed fire, by bit
		// number. A report split across two reads is joined.
		link.report(0x82, 4, 0x03, 0, 0, 0);
		link.report(0x82, 4, 0x06);
		link.report(0, 0, 0);
		// Joystick x 50, y -20, raw 512 and 300, precision 10 and 12, angle 338; then the battery.
		link.report(0x83, 12, 50, 0, 0xec, 0xff, 0, 2, 0x2c, 1, 10, 12, 0x52, 1, 0x84, 4, 3, 4, 0, 0);
		// Seven events, counting "connected".
		await(events, 7);
		assertEquals(Arrays.asList("connected", "pressed 0", "pressed 1", "released 0", "pressed 2",
				"joystick 50,-20 angle 338", "battery 3/4"), events.take());

		assertEquals(Controller.HANDSHAKE_SUCCESSFUL, controller.digitalOutputActivate(Controller.GAME_A));
		assertEquals(Controller.HANDSHAKE_SUCCESSFUL, controller.digitalOutputActivate(Controller.GAME_C));
		assertEquals(Controller.HANDSHAKE_SUCCESSFUL, controller.digitalOutputInactivate(Controller.GAME_A));
		// Only the last request sent is checked.
		assertArrayEquals(new byte[] { ZcpProtocolHandler.REQUEST_DIGITAL_OUTPUT, 1, 0x08 },
				link.sent.get(link.sent.size() - 1));

		controller.disconnect();
		assertArrayEquals(new byte[] { ZcpProtocolHandler.REQUEST_DISCONNECT, 0 }, link.sent.get(link.sent.size() - 1));
		assertFalse(controller.isConnected());
		assertEquals(Arrays.asList("disconnected unexpected=false"), events.take());
		// Once disconnected, the call returns a result code instead of throwing.
		assertEquals(Controller.RESULT_NOT_CONNECTED, controller.digitalOutputActivate(Controller.GAME_A));
	}

	@Test
	public void streamThatEndsFailsToConnectOrDropsUnexpectedly() throws Exception {
		Controller controller = new Controller(Controller.CONTROLLER_1);
		IxriliaHidJobsTest.Events events = new IxriliaHidJobsTest.Events(controller);

		// Ends before its configuration, or sends a cut-off one: no connection.
		Link silent = new Link();
		silent.close();
		Link broken = new Link();
		broken.report(0x81, 3, 10, 1, 1);
		// The same controller is reused after each failed connect.
		for (Link link : new Link[] { silent, broken }) {
			try {
				controller.connect(link);
				fail();
			} catch (IOException expected) {
			}
			assertFalse(controller.isConnected());
		}
		// A failed connect fires no listener events.
		assertTrue(events.take().isEmpty());

		// Connected, the controller's outputs unsupported, then the link drops.
		Link link = new Link();
		link.report(0x81, 9, 10, 1, 1, 0, 0, 0, 0, 1, 'X');
		controller.connect(link);
		// An unsupported output is reported as a handshake code, not as an exception.
		assertEquals(Controller.HANDSHAKE_ERR_UNSUPPORTED_REQUEST, controller.digitalOutputActivate(Controller.GAME_FIRE));
		try {
			// GAME_D throws instead of returning a code.
			controller.digitalOutputActivate(Controller.GAME_D);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		link.report(0x82, 4, 0x01, 0, 0, 0);
		// The link ends without a disconnect request, so the drop is reported as unexpected.
		link.close();
		await(events, 3);
		assertEquals(Arrays.asList("connected", "pressed 0", "disconnected unexpected=true"), events.take());
		assertFalse(controller.isConnected());
	}
}
