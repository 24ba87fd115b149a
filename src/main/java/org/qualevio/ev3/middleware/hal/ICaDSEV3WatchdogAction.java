/*
 * CaDSEV3RobotWatchDog calls checkForDead repeatedly; the rotate simulations return true from both
 * methods.
 */
package org.qualevio.ev3.middleware.hal;

public interface ICaDSEV3WatchdogAction {
	boolean checkForDead();

	boolean doWatchDogAction();
}
