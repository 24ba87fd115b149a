/*
 * Starts the robot through CaDSEV3RobotStudentImplementation with the SIMULATION type, using one
 * object that prints every status and feedback JSON message to standard output.
 */
package org.qualevio.ev3.simulation;

import org.qualevio.ev3.middleware.CaDSEV3RobotStudentImplementation;
import org.qualevio.ev3.middleware.CaDSEV3RobotType;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotFeedBackListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;
import org.json.simple.JSONObject;

public class CaDSEV3RobotSimulationGuiTest implements
										ICaDSEV3RobotStatusListener,
										ICaDSEV3RobotFeedBackListener {

	public static void main(String args[]) {
		try {
			CaDSEV3RobotSimulationGuiTest gui = new CaDSEV3RobotSimulationGuiTest();
			
			// The same instance serves as both status and feedback listener, so both streams
			// interleave on standard output.
			CaDSEV3RobotStudentImplementation.createInstance(CaDSEV3RobotType.SIMULATION, gui,
					gui);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStatusMessage(JSONObject theFeedback) {
		System.out.println(theFeedback);
	}

	@Override
	public void giveFeedbackByJSonTo(JSONObject theFeedback) {
		System.out.println(theFeedback);
	}
}
