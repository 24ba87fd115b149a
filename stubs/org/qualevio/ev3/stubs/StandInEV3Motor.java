/*
 * Imitates a leJOS EV3 motor port and its regulator in one object: newMove records a timed move
 * clamped to the stops, and getTachoCount works out the angle from the clock.
 */
package org.qualevio.ev3.stubs;

import lejos.hardware.motor.MotorRegulator;
import lejos.hardware.port.IOPort;
import lejos.hardware.port.Port;
import lejos.hardware.port.TachoMotorPort;
import lejos.robotics.RegulatedMotor;
import lejos.robotics.RegulatedMotorListener;
import lejos.utility.Delay;

/**
 * Stand-in for a motor on a port of the EV3 brick (a device), with the gripper's two mechanical
 * stops (the lower one moves with the system property standin.lowerStop). A move turns at the
 * speed leJOS asks for, towards the angle asked but no further than the stops; the tacho count is
 * the angle reached so far. Only what leJOS's regulated motors call for rotateTo and
 * getTachoCount is there.
 */
public class StandInEV3Motor implements Port, TachoMotorPort, MotorRegulator {
	public static final int LOWER_STOP = Integer.getInteger("standin.lowerStop", -100);
	public static final int UPPER_STOP = 20;

	private final String name;
	private int from = 0;
	private int to = 0;
	private long start = 0;
	private long end = 0;

	StandInEV3Motor(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public <T extends IOPort> T open(Class<T> portClass) {
		return portClass.cast(this);
	}

	@Override
	public MotorRegulator getRegulator() {
		return this;
	}

	@Override
	public void setControlParamaters(int typ, float moveP, float moveI, float moveD, float holdP, float holdI,
			float holdD, int offset) {
	}

	/**
	 * Unlike leJOS, which ramps speed with acceleration and holds position when asked, this
	 * ignores acceleration and hold and moves at constant speed from start to end.
	 */
	@Override
	public void newMove(float speed, int acceleration, int limit, boolean hold, boolean waitComplete) {
		synchronized (this) {
			from = getTachoCount();
			to = Math.max(LOWER_STOP, Math.min(UPPER_STOP, limit));
			start = System.currentTimeMillis();
			end = start + (long) (Math.abs(to - from) * 1000 / speed);
		}
		if (waitComplete) {
			waitComplete();
		}
	}

	@Override
	public synchronized int getTachoCount() {
		long now = System.currentTimeMillis();
		if (now >= end) {
			return to;
		}
		return from + (int) ((to - from) * (now - start) / (end - start));
	}

	@Override
	public void waitComplete() {
		long rest;
		while ((rest = remaining()) > 0) {
			Delay.msDelay(rest);
		}
	}

	private synchronized long remaining() {
		return end - System.currentTimeMillis();
	}

	@Override
	public void resetTachoCount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isMoving() {
		throw new UnsupportedOperationException();
	}

	@Override
	public float getCurrentVelocity() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setStallThreshold(int error, int time) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float getPosition() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void adjustSpeed(float newSpeed) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void adjustAcceleration(int newAcc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addListener(RegulatedMotor motor, RegulatedMotorListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public RegulatedMotorListener removeListener() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getLimitAngle() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isStalled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startSynchronization() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void endSynchronization(boolean immRet) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void synchronizeWith(MotorRegulator[] rl) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void controlMotor(int power, int mode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPWMMode(int mode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setPinMode(int mode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() {
		throw new UnsupportedOperationException();
	}
}
