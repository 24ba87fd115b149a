package org.qualevio.ev3.logger;

/**
 * Prints each log line on stdout: level, source and message.
 */
public class CaDSEV3RobotLogger {

	public static void log(CaDSEV3RobotLogLevel level, String source, String message) {
		System.out.println("[" + level + "] " + source + ": " + message);
	}
}
