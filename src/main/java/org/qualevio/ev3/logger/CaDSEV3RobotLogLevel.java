/*
 * Severity levels that CaDSEV3RobotLogger prints in brackets before each message.
 */
package org.qualevio.ev3.logger;

public enum CaDSEV3RobotLogLevel {
	DEBUG, INFO, WARNING
}
