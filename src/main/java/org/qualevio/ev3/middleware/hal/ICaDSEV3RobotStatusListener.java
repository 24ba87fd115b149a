/*
 * Receives JSON status messages, such as a simulated axis's periodic position broadcast.
 */
package org.qualevio.ev3.middleware.hal;

import org.json.simple.JSONObject;

public interface ICaDSEV3RobotStatusListener {
	void onStatusMessage(JSONObject theStatus);
}
