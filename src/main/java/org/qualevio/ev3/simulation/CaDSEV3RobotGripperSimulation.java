/*
 * Simulates the gripper by passing open and close to the shared GUI, and on each watchdog check it
 * sends the open or closed state as JSON to every registered status listener. The GUI reference is
 * looked up lazily and cached in a static field, so calls made before the GUI is built do nothing.
 */
package org.qualevio.ev3.simulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.qualevio.ev3.middleware.hal.CaDSEV3RobotWatchDog;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotGripper;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3WatchdogAction;
import org.json.simple.JSONObject;

public class CaDSEV3RobotGripperSimulation implements ICaDSEV3WatchdogAction, ICaDSEV3RobotGripper {
	/**
	 * The watchdog thread starts as soon as an instance is created; teardown interrupts it.
	 */
	private Thread watchdogT = CaDSEV3RobotWatchDog.start(this, 10);

	static CaDSEV3RobotGUI myGUI;
	
	/**
	 * Returns silently while the GUI is not yet published, so early close commands are dropped;
	 * open behaves the same.
	 */
	public void close() {
		if (myGUI == null) {
			try {
				myGUI = CaDSEV3RobotGUI.getGUI();
			} catch (Exception e) {
				return;
			}
		}
		
		myGUI.doClose();
	}

	public void open() {
		if (myGUI == null) {
			try {
				myGUI = CaDSEV3RobotGUI.getGUI();
			} catch (Exception e) {
				return;
			}
		}
		
		myGUI.doRelease();
	}

	private static final List<ICaDSEV3RobotStatusListener> aStatusListenerList = Collections
			.synchronizedList(new ArrayList<ICaDSEV3RobotStatusListener>());

	/**
	 * Expects myGUI to be set; only checkForDead calls it, after the lookup has succeeded.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void informList() {

		JSONObject status = new JSONObject();

		status.put("type", "GRIPPER_INFO");
		status.put("state", "gripper");

		if (myGUI.isClosed()) {
			status.put("value", "closed");
		} else {
			status.put("value", "open");
		}

		// Iterating a synchronized list needs its lock held by hand; register and unregister from
		// other threads wait meanwhile.
		synchronized (aStatusListenerList) {
			for (ICaDSEV3RobotStatusListener l : aStatusListenerList) {
				l.onStatusMessage(status);
			}
		}
	}

	public static void register(ICaDSEV3RobotStatusListener aListener) {
		aStatusListenerList.add(aListener);
	}
	
	public static void unregister(ICaDSEV3RobotStatusListener aListener) {
		aStatusListenerList.remove(aListener);
	}
	
	/**
	 * Returns true on every path, whether or not a status was sent.
	 */
	public boolean checkForDead() {
		if (myGUI == null) {
			try {
				myGUI = CaDSEV3RobotGUI.getGUI();
			} catch (Exception e) {
				return true;
			}
		}
		
		informList();
		
		return true;
	}

	public boolean doWatchDogAction() {
		return true;
	}

	public void teardown() {
		watchdogT.interrupt();
	}
}
