/*
 * Serves a gripper to remote callers. main builds the robot for the type in args[0], with this
 * object as both status and feedback listener. It then hands itself to the generated skeleton,
 * runs it and rebinds it under args[1] at the name server given by args[2] and args[3]. Each
 * remote call goes to the robot API and then records the new state in isClosed, so isGripperClosed
 * reports the last command, not a reading from the robot.
 */
package org.qualevio.ev3.rmi;

import org.json.simple.JSONObject;
import org.qualevio.ev3.middleware.CaDSEV3RobotStudentImplementation;
import org.qualevio.ev3.middleware.CaDSEV3RobotType;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotFeedBackListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;
import org.qualevio.ev3.rmi.generated.cadSRMIInterface.IIDLCaDSEV3RMIMoveGripper;
import org.qualevio.ev3.rmi.generated.cadSRMISkeleton.IDLCaDSEV3RMIMoveGripperSkeleton;

/**
 * The remote gripper over the robot API. Both robots start with the gripper closed.
 */
public class IDLCaDSEV3RMIMoveGripper implements IIDLCaDSEV3RMIMoveGripper,
		ICaDSEV3RobotStatusListener, ICaDSEV3RobotFeedBackListener {
	private CaDSEV3RobotStudentImplementation robot;
	private boolean isClosed = true;

	/**
	 * Usage: IDLCaDSEV3RMIMoveGripper SIMULATION|REAL serviceName nameServerHost nameServerPort
	 */
	public static void main(String[] args) {
		IDLCaDSEV3RMIMoveGripper gripper = new IDLCaDSEV3RMIMoveGripper();
		// The robot is set before the skeleton exists; a call arriving earlier would hit a null
		// robot.
		gripper.robot = CaDSEV3RobotStudentImplementation.createInstance(CaDSEV3RobotType.valueOf(args[0]),
				gripper, gripper);

		IDLCaDSEV3RMIMoveGripperSkeleton skeleton = new IDLCaDSEV3RMIMoveGripperSkeleton(gripper);
		skeleton.run();
		skeleton.rebind(args[1], args[2], Integer.parseInt(args[3]));
	}

	@Override
	public synchronized void closeGripper(int value) {
		robot.doClose();
		isClosed = true;
	}

	@Override
	public synchronized void openGripper(int value) {
		robot.doOpen();
		isClosed = false;
	}

	@Override
	public synchronized int isGripperClosed() {
		return isClosed ? 1 : 0;
	}

	@Override
	public void onStatusMessage(JSONObject theStatus) {
	}

	@Override
	public void giveFeedbackByJSonTo(JSONObject theFeedback) {
	}
}
