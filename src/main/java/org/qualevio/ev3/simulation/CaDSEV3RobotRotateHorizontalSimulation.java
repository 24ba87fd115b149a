/*
 * Left and right axis of the simulated arm. Left maps to the base class's forward move and right
 * to its backward move, and each step goes through the GUI's horizontal step calls. The listener
 * list is static, so a listener registered once hears the HORIZONTAL_INFO broadcasts of every
 * instance, each tagged with the state "horizontal".
 */
package org.qualevio.ev3.simulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;

/**
 * Turns the arm left (H up to 144) and right (H down to -16) and reports HORIZONTAL_INFO.
 */
public class CaDSEV3RobotRotateHorizontalSimulation extends CaDSEV3RobotRotateSimulation {
	private static final List<ICaDSEV3RobotStatusListener> aStatusListenerList = Collections
			.synchronizedList(new ArrayList<ICaDSEV3RobotStatusListener>());

	public CaDSEV3RobotRotateHorizontalSimulation() {
		super(aStatusListenerList, "HORIZONTAL_INFO", "horizontal");
	}

	public static void register(ICaDSEV3RobotStatusListener aListener) {
		aStatusListenerList.add(aListener);
	}

	public void doLeftStart() {
		doStart(true);
	}

	public void doLeftStop() {
		doStop(true);
	}

	public void doRightStart() {
		doStart(false);
	}

	public void doRightStop() {
		doStop(false);
	}

	@Override
	boolean doStep(CaDSEV3RobotGUI gui, boolean left) {
		return left ? gui.doStepLeft() : gui.doStepRight();
	}

	@Override
	int getStatus(CaDSEV3RobotGUI gui) {
		return gui.getHorizontalStatus();
	}
}
