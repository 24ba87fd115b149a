package org.qualevio.ev3.stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lejos.hardware.Audio;
import lejos.hardware.Brick;
import lejos.hardware.Key;
import lejos.hardware.Keys;
import lejos.hardware.LED;
import lejos.hardware.LocalBTDevice;
import lejos.hardware.LocalWifiDevice;
import lejos.hardware.Power;
import lejos.hardware.lcd.Font;
import lejos.hardware.lcd.GraphicsLCD;
import lejos.hardware.lcd.TextLCD;
import lejos.hardware.port.Port;
import lejos.hardware.video.Video;

/**
 * Stand-in for the EV3 brick, a device that can't be had here. Set it with
 * BrickFinder.setDefault before any leJOS port or motor is touched, so that leJOS never searches
 * the network for a brick. Each port holds one StandInEV3Motor; nothing else of the brick is
 * there.
 */
public class StandInEV3Brick implements Brick {
	private final Map<String, StandInEV3Motor> ports = new ConcurrentHashMap<>();

	@Override
	public Port getPort(String portName) {
		return ports.computeIfAbsent(portName, StandInEV3Motor::new);
	}

	@Override
	public Power getPower() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Audio getAudio() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Video getVideo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public TextLCD getTextLCD() {
		throw new UnsupportedOperationException();
	}

	@Override
	public TextLCD getTextLCD(Font font) {
		throw new UnsupportedOperationException();
	}

	@Override
	public GraphicsLCD getGraphicsLCD() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLocal() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public LocalBTDevice getBluetoothDevice() {
		throw new UnsupportedOperationException();
	}

	@Override
	public LocalWifiDevice getWifiDevice() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDefault() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Keys getKeys() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Key getKey(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public LED getLED() {
		throw new UnsupportedOperationException();
	}
}
