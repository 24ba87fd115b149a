/*
 * Drives the simulated robot: init starts this thread, whose run launches the JavaFX GUI, and
 * doAction decodes a JSON command and hands it to the horizontal, vertical or gripper part. Each
 * command runs on a fresh thread that doAction joins, so the caller blocks until the move method
 * returns and the echo has reached the feedback listener. Status flows the other way, through the
 * static listener lists that the constructor fills.
 */
package org.qualevio.ev3.simulation;

import org.qualevio.ev3.middleware.hal.ICaDSEV3Robot;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotFeedBackListener;
import org.qualevio.ev3.middleware.hal.ICaDSEV3RobotStatusListener;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CaDSEV3RobotSimulation extends Thread implements ICaDSEV3Robot {

	/**
	 * Created with the instance, and creating the gripper part starts its watchdog thread.
	 */
	private CaDSEV3RobotRotateHorizontalSimulation h = new CaDSEV3RobotRotateHorizontalSimulation();
	private CaDSEV3RobotRotateVerticalSimulation v = new CaDSEV3RobotRotateVerticalSimulation();
	private CaDSEV3RobotGripperSimulation g = new CaDSEV3RobotGripperSimulation();
	private CaDSEV3RobotSensorUSSimulation u = new CaDSEV3RobotSensorUSSimulation();

	/**
	 * Registers status with all four static listener lists, so it receives status from every part
	 * of the simulation.
	 */
	public CaDSEV3RobotSimulation(ICaDSEV3RobotStatusListener status,
			ICaDSEV3RobotFeedBackListener feedback) {
		CaDSEV3RobotRotateHorizontalSimulation.register(status);
		CaDSEV3RobotRotateVerticalSimulation.register(status);
		CaDSEV3RobotGripperSimulation.register(status);
		CaDSEV3RobotSensorUSSimulation.register(status);
	}

	/**
	 * Blocks in startGUI until the window closes, then the JVM exits.
	 */
	public void run() {
		CaDSEV3RobotGUI.startGUI(null);
	}

	private class SimulationJob implements Runnable {

		ICaDSEV3RobotFeedBackListener feedback = null;
		String jsonString = null;

		SimulationJob(ICaDSEV3RobotFeedBackListener feedback, String jsonString) {
			this.feedback = feedback;
			this.jsonString = jsonString;
		}

		@SuppressWarnings("unchecked")
		public synchronized void doAction() {
			// Parse the string...

			JSONParser parser = new JSONParser();
			JSONObject obj = null;
			String moveType = null;

			try {
				obj = (JSONObject) parser.parse(jsonString);
				moveType = (String) obj.get("type");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// First retrieve the move type, and then decide what to do
			switch (moveType) {
			// Reuses the parsed object as the reply: type becomes ev3_echo and cnt becomes the
			// string 0, while move and the other fields pass through unchanged. The echo is sent
			// even for an unknown move.
			case "remote": {

				obj.remove("type");
				obj.put("type", "ev3_echo");
				obj.put("cnt", Integer.toString(0));

				String remoteCommand = (String) obj.get("move");

				switch (remoteCommand) {

				case "up_stop":
					v.doUPStop();
					break;
				case "up_start":
					v.doUPStart();
					break;
				case "down_start":
					v.doDownStart();
					break;
				case "down_stop":
					v.doDownStop();
					break;
				case "right_start":
					h.doRightStart();
					break;
				case "right_stop":
					h.doRightStop();
					break;
				case "left_start":
					h.doLeftStart();
					break;
				case "left_stop":
					h.doLeftStop();
					break;
				case "close":
					g.close();
					break;
				case "open":
					g.open();
					break;
				default:
					System.err.println("[ERROR] Unknown move " + remoteCommand);
					break;
				}

				feedback.giveFeedbackByJSonTo(obj);
				break;
			}
			
			default:
				System.err.println("[ERROR] Unknown move type " + moveType);
				break;
			}
		}

		@Override
		public void run() {
			doAction();
		}

	};

	@Override
	public void doAction(ICaDSEV3RobotFeedBackListener feedback, String commandString) {
		// Start followed by join makes each command synchronous for its caller. Each job is a new
		// object, so the synchronized doAction excludes nothing across parallel calls.
		Thread job = new Thread(new SimulationJob(feedback, commandString));
		job.start();
		
		try {
			job.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void teardown() {
		h.teardown();
		v.teardown();
		g.teardown();
		u.teardown();
	}

	@Override
	public boolean init() {
		this.start();
		return true;
	}

	@Override
	public void waitUntilInitIsFinished() {
	}

}
