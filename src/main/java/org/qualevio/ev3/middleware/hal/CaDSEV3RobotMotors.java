package org.qualevio.ev3.middleware.hal;

import lejos.hardware.BrickFinder;
import lejos.hardware.motor.EV3MediumRegulatedMotor;
import lejos.robotics.RegulatedMotor;

/**
 * The motors on the EV3 brick's ports A to D, opened through the leJOS EV3 API.
 */
public class CaDSEV3RobotMotors implements ICaDSEV3RobotMotors {
	private static final String[] PORTS = { "A", "B", "C", "D" };

	private final RegulatedMotor[] motors = new RegulatedMotor[PORTS.length];

	/**
	 * Opens the first count motors, starting with port A.
	 */
	@Override
	public void initMotors(int count) {
		for (int i = 0; i < count; i++) {
			motors[i] = new EV3MediumRegulatedMotor(BrickFinder.getDefault().getPort(PORTS[i]));
		}
	}

	@Override
	public RegulatedMotor getMotorOnA() {
		return motors[0];
	}
}
