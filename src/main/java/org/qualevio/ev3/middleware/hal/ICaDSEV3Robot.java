package org.qualevio.ev3.middleware.hal;

/**
 * A robot that takes JSON commands, simulated or real.
 */
public interface ICaDSEV3Robot {
	void doAction(ICaDSEV3RobotFeedBackListener feedback, String commandString);

	void teardown();

	boolean init();

	void waitUntilInitIsFinished();
}
