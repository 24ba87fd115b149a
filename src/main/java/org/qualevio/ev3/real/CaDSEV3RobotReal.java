package org.qualevio.ev3.real;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.qualevio.ev3.middleware.hal.CaDSEV3RobotMotors;
import org.qualevio.ev3.middleware.hal.ICaDSEV3Robot;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotFeedBackListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotMotors;

/**
 * The EV3 robot. Only the gripper on motor A is driven; it starts closed at tacho count 0.
 */
public class CaDSEV3RobotReal implements ICaDSEV3Robot {
	public static final int GRIPPER_CLOSED_ANGLE = 0;
	public static final int GRIPPER_OPEN_ANGLE = -90;

	private final ICaDSEV3RobotMotors motors = new CaDSEV3RobotMotors();

	/**
	 * Reads the same "remote" messages as the simulation, and hands the ev3_echo object back.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized void doAction(ICaDSEV3RobotFeedBackListener feedback, String commandString) {
		JSONObject obj;
		try {
			obj = (JSONObject) new JSONParser().parse(commandString);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		String moveType = (String) obj.get("type");
		if (!"remote".equals(moveType)) {
			System.err.println("[ERROR] Unknown move type " + moveType);
			return;
		}
		obj.put("type", "ev3_echo");
		obj.put("cnt", Integer.toString(0));

		String remoteCommand = (String) obj.get("move");
		if ("open".equals(remoteCommand)) {
			motors.getMotorOnA().rotateTo(GRIPPER_OPEN_ANGLE);
		} else if ("close".equals(remoteCommand)) {
			motors.getMotorOnA().rotateTo(GRIPPER_CLOSED_ANGLE);
		} else {
			System.err.println("[ERROR] Unknown move " + remoteCommand);
		}
		feedback.giveFeedbackByJSonTo(obj);
	}

	/**
	 * Nothing runs in the background.
	 */
	@Override
	public void teardown() {
	}

	@Override
	public boolean init() {
		motors.initMotors(1);
		return true;
	}

	/**
	 * init() opens the motors before it returns.
	 */
	@Override
	public void waitUntilInitIsFinished() {
	}
}
