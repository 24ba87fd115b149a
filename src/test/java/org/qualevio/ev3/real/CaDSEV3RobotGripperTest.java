/*
 * Checks the real gripper path against StandInEV3Brick: the robot API must turn motor A to each
 * angle. Running CaDSEV3RobotGripper in mode 1 or 2, each in its own JVM, must print the expected
 * lines.
 */
package org.qualevio.ev3.real;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.qualevio.ev3.LaunchedProgram;
import org.qualevio.ev3.middleware.CaDSEV3RobotStudentImplementation;
import org.qualevio.ev3.middleware.CaDSEV3RobotType;
import org.qualevio.ev3.middleware.hal.CaDSEV3RobotMotors;
import org.qualevio.ev3.stubs.StandInEV3Brick;

import lejos.hardware.BrickFinder;

class CaDSEV3RobotGripperTest {

	@Test
	void openAndCloseTurnMotorAToEachPosition() {
		// This must come before createInstance, because init opens motor A through BrickFinder's
		// default brick.
		BrickFinder.setDefault(new StandInEV3Brick());
		CaDSEV3RobotStudentImplementation impl = CaDSEV3RobotStudentImplementation.createInstance(CaDSEV3RobotType.REAL,
				status -> {}, feedback -> {});
		// StandInEV3Brick hands this second motors object the same port object for A that the
		// robot's motor uses.
		CaDSEV3RobotMotors motors = new CaDSEV3RobotMotors();
		motors.initMotors(1);

		impl.doOpen();
		assertEquals(CaDSEV3RobotReal.GRIPPER_OPEN_ANGLE, motors.getMotorOnA().getTachoCount());
		impl.doClose();
		assertEquals(CaDSEV3RobotReal.GRIPPER_CLOSED_ANGLE, motors.getMotorOnA().getTachoCount());
	}

	@Test
	void boundSearchPrintsTheGrippersStops() throws Exception {
		try (LaunchedProgram mode1 = new LaunchedProgram(CaDSEV3RobotGripper.class.getName(), "1")) {
			assertEquals("Testergebnis: Lower: -100 ,Upper: 20 ", mode1.awaitLine("Testergebnis"));
			mode1.awaitLine("Gripper Motor, Rotate to: 20");
		}
	}

	@Test
	void boundSearchTakesTheDownTargetWhenTheGripperReachesIt() throws Exception {
		try (LaunchedProgram mode1 = new LaunchedProgram(List.of("-Dstandin.lowerStop=-300"),
				CaDSEV3RobotGripper.class.getName(), "1")) {
			// With the lower stop set to -300 by system property, the search reports -250 as its
			// lower bound instead of -100; the upper bound stays 20.
			assertEquals("Testergebnis: Lower: -250 ,Upper: 20 ", mode1.awaitLine("Testergebnis"));
		}
	}

	@Test
	void openCloseLoopRunsInBothThreads() throws Exception {
		try (LaunchedProgram mode2 = new LaunchedProgram(CaDSEV3RobotGripper.class.getName(), "2")) {
			// awaitLine fails if the program exits first, so seeing both markers shows each loop
			// got that far.
			mode2.awaitLine("Here 9");
			mode2.awaitLine("Here_Runnable 5");
		}
	}
}
