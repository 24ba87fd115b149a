/*
 * Up and down axis of the simulated arm. Up maps to the base class's forward move and down to its
 * backward move, and each step goes through the GUI's vertical step calls. The listener list is
 * static, so a listener registered once hears the VERTICAL_INFO broadcasts of every instance, each
 * tagged with the state "vertical".
 */
package org.qualevio.ev3.simulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;

/**
 * Raises the arm (V up to 66) and lowers it (V down to 18) and reports VERTICAL_INFO.
 */
public class CaDSEV3RobotRotateVerticalSimulation extends CaDSEV3RobotRotateSimulation {
	private static final List<ICaDSEV3RobotStatusListener> aStatusListenerList = Collections
			.synchronizedList(new ArrayList<ICaDSEV3RobotStatusListener>());

	public CaDSEV3RobotRotateVerticalSimulation() {
		super(aStatusListenerList, "VERTICAL_INFO", "vertical");
	}

	public static void register(ICaDSEV3RobotStatusListener aListener) {
		aStatusListenerList.add(aListener);
	}

	public void doUPStart() {
		doStart(true);
	}

	public void doUPStop() {
		doStop(true);
	}

	public void doDownStart() {
		doStart(false);
	}

	public void doDownStop() {
		doStop(false);
	}

	@Override
	boolean doStep(CaDSEV3RobotGUI gui, boolean up) {
		return up ? gui.doStepUP() : gui.doStepDown();
	}

	@Override
	int getStatus(CaDSEV3RobotGUI gui) {
		return gui.getVerticalStatus();
	}
}
