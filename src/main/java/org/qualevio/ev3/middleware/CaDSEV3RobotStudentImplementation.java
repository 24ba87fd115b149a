package org.qualevio.ev3.middleware;

import org.qualevio.ev3.middleware.hal.ICaDSEV3Robot;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotFeedBackListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;
import org.qualevio.ev3.real.CaDSEV3RobotReal;
import org.qualevio.ev3.simulation.CaDSEV3RobotSimulation;

/**
 * The robot API: creates the robot for its type and sends it the gripper commands as "remote"
 * JSON messages, the same messages the simulation reads.
 */
public class CaDSEV3RobotStudentImplementation {
	private final ICaDSEV3Robot robot;
	private final ICaDSEV3RobotFeedBackListener feedback;

	private CaDSEV3RobotStudentImplementation(ICaDSEV3Robot robot, ICaDSEV3RobotFeedBackListener feedback) {
		this.robot = robot;
		this.feedback = feedback;
	}

	/**
	 * Returns once init() and waitUntilInitIsFinished() have returned.
	 */
	public static CaDSEV3RobotStudentImplementation createInstance(CaDSEV3RobotType type,
			ICaDSEV3RobotStatusListener status, ICaDSEV3RobotFeedBackListener feedback) {
		ICaDSEV3Robot robot;
		if (type == CaDSEV3RobotType.SIMULATION) {
			robot = new CaDSEV3RobotSimulation(status, feedback);
		} else {
			robot = new CaDSEV3RobotReal();
		}
		robot.init();
		robot.waitUntilInitIsFinished();
		return new CaDSEV3RobotStudentImplementation(robot, feedback);
	}

	public void doOpen() {
		robot.doAction(feedback, "{\"type\":\"remote\",\"move\":\"open\"}");
	}

	public void doClose() {
		robot.doAction(feedback, "{\"type\":\"remote\",\"move\":\"close\"}");
	}
}
