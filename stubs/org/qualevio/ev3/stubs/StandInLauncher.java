package org.qualevio.ev3.stubs;

import java.util.Arrays;

import lejos.hardware.BrickFinder;

/**
 * Starts a program against the EV3 stand-in brick: sets it as leJOS's default brick, then runs
 * the main class given as the first argument with the remaining arguments. On the brick, leJOS's
 * own brick takes the stand-in's place and the main class runs directly.
 */
public class StandInLauncher {

	public static void main(String[] args) throws Exception {
		BrickFinder.setDefault(new StandInEV3Brick());
		Class.forName(args[0]).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}
}
