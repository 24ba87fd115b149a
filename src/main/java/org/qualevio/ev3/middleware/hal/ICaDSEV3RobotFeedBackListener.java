/*
 * Receives the JSON object a robot hands back after each doAction command.
 */
package org.qualevio.ev3.middleware.hal;

import org.json.simple.JSONObject;

public interface ICaDSEV3RobotFeedBackListener {
	void giveFeedbackByJSonTo(JSONObject theFeedback);
}
