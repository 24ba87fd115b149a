package org.qualevio.ev3.middleware;

/**
 * Which robot CaDSEV3RobotStudentImplementation drives: the JavaFX simulation or the EV3 brick.
 */
public enum CaDSEV3RobotType {
	SIMULATION, REAL
}
