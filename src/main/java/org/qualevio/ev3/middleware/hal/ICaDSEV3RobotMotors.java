/*
 * initMotors opens count motors from port A on; getMotorOnA returns the first.
 */
package org.qualevio.ev3.middleware.hal;

import lejos.robotics.RegulatedMotor;

public interface ICaDSEV3RobotMotors {
	void initMotors(int count);

	RegulatedMotor getMotorOnA();
}
