package org.qualevio.ev3.simulation;

import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;

/**
 * The ultrasonic sensor. The simulation has no distance to measure, so it reports nothing.
 */
public class CaDSEV3RobotSensorUSSimulation {

	public static void register(ICaDSEV3RobotStatusListener aListener) {
	}

	public void teardown() {
	}
}
