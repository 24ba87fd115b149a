/*
 * Gripper control reduced to two calls: one to open, one to close.
 */
package org.qualevio.ev3.middleware.hal;

public interface ICaDSEV3RobotGripper {
	void open();

	void close();
}
