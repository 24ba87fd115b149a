package org.qualevio.ev3.simulation;

import java.util.List;

import org.json.simple.JSONObject;
import org.qualevio.ev3.middleware.hal.CaDSEV3RobotWatchDog;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3WatchdogAction;

/**
 * One axis of the simulated arm. A start moves it one degree a step through the GUI, on its own
 * thread, until the matching stop or the end of the range. Its watchdog reports the position to
 * the listeners in the shape the gripper simulation uses.
 */
abstract class CaDSEV3RobotRotateSimulation implements ICaDSEV3WatchdogAction {
	private final List<ICaDSEV3RobotStatusListener> aStatusListenerList;
	private final String type;
	private final String state;
	private final Thread[] moves = new Thread[2];
	private final Thread watchdogT;

	CaDSEV3RobotRotateSimulation(List<ICaDSEV3RobotStatusListener> aStatusListenerList, String type,
			String state) {
		this.aStatusListenerList = aStatusListenerList;
		this.type = type;
		this.state = state;
		this.watchdogT = CaDSEV3RobotWatchDog.start(this, 10);
	}

	/**
	 * One degree forward or back; false, with nothing changed, at the end of the range.
	 */
	abstract boolean doStep(CaDSEV3RobotGUI gui, boolean forward);

	abstract int getStatus(CaDSEV3RobotGUI gui);

	/**
	 * Before the GUI exists the command is dropped silently. A start while that move runs does
	 * nothing.
	 */
	synchronized void doStart(boolean forward) {
		CaDSEV3RobotGUI gui;
		try {
			gui = CaDSEV3RobotGUI.getGUI();
		} catch (Exception e) {
			return;
		}
		int i = forward ? 0 : 1;
		if (moves[i] != null && moves[i].isAlive()) {
			return;
		}
		moves[i] = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted() && doStep(gui, forward)) {
			}
		});
		moves[i].start();
	}

	synchronized void doStop(boolean forward) {
		Thread move = moves[forward ? 0 : 1];
		if (move != null) {
			move.interrupt();
		}
	}

	/**
	 * Always returns true. It broadcasts status only once the GUI is reachable.
	 */
	@SuppressWarnings("unchecked")
	public boolean checkForDead() {
		JSONObject status = new JSONObject();
		try {
			status.put("value", getStatus(CaDSEV3RobotGUI.getGUI()));
		} catch (Exception e) {
			return true;
		}
		status.put("type", type);
		status.put("state", state);

		synchronized (aStatusListenerList) {
			for (ICaDSEV3RobotStatusListener l : aStatusListenerList) {
				l.onStatusMessage(status);
			}
		}
		return true;
	}

	public boolean doWatchDogAction() {
		return true;
	}

	public void teardown() {
		watchdogT.interrupt();
		doStop(true);
		doStop(false);
	}
}
