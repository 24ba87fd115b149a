package org.qualevio.ev3.middleware.hal;

/**
 * Calls an action's checkForDead() every interval milliseconds until its thread is interrupted.
 */
public class CaDSEV3RobotWatchDog {

	public static Thread start(ICaDSEV3WatchdogAction action, int intervalMs) {
		Thread watchdog = new Thread(() -> {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					action.checkForDead();
					Thread.sleep(intervalMs);
				}
			} catch (InterruptedException e) {
				// teardown
			}
		});
		watchdog.setName("WatchDog - " + action.getClass().getSimpleName());
		watchdog.setDaemon(true);
		watchdog.start();
		return watchdog;
	}
}
