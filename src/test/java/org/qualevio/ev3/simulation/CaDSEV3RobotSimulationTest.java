/*
 * Drives the JavaFX simulation from three sides. The first is the robot API built by
 * createInstance. The second is a second CaDSEV3RobotSimulation whose doAction sends raw remote
 * commands. The third is key events passed to the scene's key handler on the FX thread. Status and
 * echo messages land in maps keyed by type and by move, and tests poll those maps or read the
 * GUI's positions directly. Because the window is shared, tests that move the arm first read its
 * position and compare against that.
 */
package org.qualevio.ev3.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.qualevio.ev3.middleware.CaDSEV3RobotStudentImplementation;
import org.qualevio.ev3.middleware.CaDSEV3RobotType;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotFeedBackListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;

import javafx.application.Platform;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import lejos.utility.Delay;

/**
 * Runs under a display (xvfb-run). JavaFX launches once a JVM, so one window serves every test;
 * a second, uninitialised simulation sends the remote commands to it.
 */
class CaDSEV3RobotSimulationTest {
	static final Map<String, JSONObject> statuses = new ConcurrentHashMap<>();
	static final Map<String, JSONObject> echoes = new ConcurrentHashMap<>();
	/**
	 * Only the latest status for each type is kept, so awaitStatus sees the newest broadcast.
	 */
	static final ICaDSEV3RobotStatusListener status = s -> statuses.put((String) s.get("type"), s);
	/**
	 * Echoes are keyed by move, for example "close", and each entry holds the last echo for that
	 * command.
	 */
	static final ICaDSEV3RobotFeedBackListener feedback = f -> echoes.put((String) f.get("move"), f);

	static CaDSEV3RobotStudentImplementation impl;
	static CaDSEV3RobotSimulation remote;
	static CaDSEV3RobotGUI gui;

	@BeforeAll
	static void openWindow() throws Exception {
		impl = CaDSEV3RobotStudentImplementation.createInstance(CaDSEV3RobotType.SIMULATION, status, feedback);
		// Polls getGUI every 50 ms, since it throws until the window exists.
		while (gui == null) {
			try {
				gui = CaDSEV3RobotGUI.getGUI();
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		// Runnables passed to runLater run in order, so this empty task returns only after the FX
		// thread has run everything queued before it.
		onFxThread(() -> {});
		// It shares the same status and feedback listeners, so echoes of its commands land in the
		// same maps.
		remote = new CaDSEV3RobotSimulation(status, feedback);
	}

	/**
	 * Runs r on the FX thread and blocks the caller until r finishes, so GUI state can be checked
	 * right after.
	 */
	static void onFxThread(Runnable r) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			r.run();
			done.countDown();
		});
		done.await();
	}

	static void awaitStatus(String type, Object value) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart, for about two seconds; the final assert then reports
		// the last value seen.
		for (int i = 0; i < 100 && !value.equals(statusValue(type)); i++) {
			Thread.sleep(20);
		}
		assertEquals(value, statusValue(type));
	}

	static Object statusValue(String type) {
		JSONObject last = statuses.get(type);
		// null until a status of that type has arrived.
		return last == null ? null : last.get("value");
	}

	static void press(KeyCode key) throws InterruptedException {
		// A synthetic KEY_PRESSED event goes straight to the scene's handler, so no keyboard focus
		// is needed.
		onFxThread(() -> gui.root.getScene().getOnKeyPressed()
				.handle(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false)));
	}

	@Test
	void closeThenOpenShowsInGripperInfoAndEchoes() throws Exception {
		// awaitStatus also covers the wait before the first GRIPPER_INFO arrives.
		awaitStatus("GRIPPER_INFO", "closed");
		impl.doOpen();
		awaitStatus("GRIPPER_INFO", "open");
		impl.doClose();
		awaitStatus("GRIPPER_INFO", "closed");
		// The echo of doClose is its command with type rewritten to ev3_echo and cnt set to "0".
		assertEquals("ev3_echo", echoes.get("close").get("type"));
		assertEquals("0", echoes.get("close").get("cnt"));
	}

	@Test
	void gripperStatusGoesOnWhileListenersComeAndGo() throws Exception {
		// The slow listener takes 2 ms per message and keeps each broadcast busy while another
		// listener is added and removed for 300 ms.
		ICaDSEV3RobotStatusListener slow = s -> Delay.msDelay(2);
		ICaDSEV3RobotStatusListener passing = s -> {};
		CaDSEV3RobotGripperSimulation.register(slow);
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
			CaDSEV3RobotGripperSimulation.register(passing);
			CaDSEV3RobotGripperSimulation.unregister(passing);
		}
		CaDSEV3RobotGripperSimulation.unregister(slow);
		// The old entry is dropped so the final wait proves broadcasts still arrive after the
		// churn.
		statuses.remove("GRIPPER_INFO");
		awaitStatus("GRIPPER_INFO", gui.isClosed() ? "closed" : "open");
	}

	@Test
	void keysWorkTheArmGripperAndViews() throws Exception {
		int h = gui.getHorizontalStatus();
		int v = gui.getVerticalStatus();
		// G opens and R closes the gripper, each arrow moves one degree and the opposite arrow
		// undoes it, so the arm ends where it began; after X the axes show and after V the
		// skeleton is hidden.
		press(KeyCode.G);
		assertFalse(gui.isClosed());
		press(KeyCode.R);
		assertTrue(gui.isClosed());
		press(KeyCode.RIGHT);
		assertEquals(h + 1, gui.getHorizontalStatus());
		press(KeyCode.LEFT);
		assertEquals(h, gui.getHorizontalStatus());
		press(KeyCode.UP);
		assertEquals(v + 1, gui.getVerticalStatus());
		press(KeyCode.DOWN);
		assertEquals(v, gui.getVerticalStatus());
		press(KeyCode.X);
		assertTrue(gui.axisGroup.isVisible());
		press(KeyCode.V);
		assertFalse(gui.aRobotSkel.isVisible());
	}

	@Test
	void leftStartMovesUntilLeftStop() throws Exception {
		int h = gui.getHorizontalStatus();
		remote.doAction(feedback, "{\"type\":\"remote\",\"move\":\"left_start\"}");
		// About 300 ms of steps must move more than one degree; after the stop and a 100 ms
		// settle, the position must hold for another 200 ms.
		Thread.sleep(300);
		remote.doAction(feedback, "{\"type\":\"remote\",\"move\":\"left_stop\"}");
		Thread.sleep(100);
		int stopped = gui.getHorizontalStatus();
		assertTrue(stopped > h + 1);
		Thread.sleep(200);
		assertEquals(stopped, gui.getHorizontalStatus());
		// The watchdog's broadcast then catches up with the stopped position.
		awaitStatus("HORIZONTAL_INFO", stopped);
	}

	@Test
	void startAtTheEndOfTheRangeDoesNotMove() throws Exception {
		// The vertical axis must already sit at its lower end, 18, so down_start has no step to
		// take.
		assertEquals(18, gui.getVerticalStatus());
		remote.doAction(feedback, "{\"type\":\"remote\",\"move\":\"down_start\"}");
		Thread.sleep(200);
		assertEquals(18, gui.getVerticalStatus());
	}

	@Test
	void unknownMoveOrTypePrintsItsErrorAndMovesNothing() throws Exception {
		int h = gui.getHorizontalStatus();
		int v = gui.getVerticalStatus();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is swapped for a buffer to capture both error lines and restored in finally,
		// even if doAction throws.
		System.setErr(new PrintStream(printed, true));
		try {
			remote.doAction(feedback, "{\"type\":\"remote\",\"move\":\"jump\"}");
			remote.doAction(feedback, "{\"type\":\"local\",\"move\":\"open\"}");
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("[ERROR] Unknown move jump"));
		assertTrue(printed.toString().contains("[ERROR] Unknown move type local"));
		// Gives any move thread that was started by mistake time to show up in the positions.
		Thread.sleep(200);
		assertEquals(h, gui.getHorizontalStatus());
		assertEquals(v, gui.getVerticalStatus());
	}
}
