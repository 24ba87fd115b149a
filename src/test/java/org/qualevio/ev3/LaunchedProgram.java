package org.qualevio.ev3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.qualevio.ev3.stubs.StandInLauncher;

/**
 * A main class run in its own JVM through the stand-in launcher, as the README starts it.
 */
public class LaunchedProgram implements AutoCloseable {
	private final Process process;
	private final BufferedReader output;

	public LaunchedProgram(String mainClass, String... args) throws IOException {
		this(List.of(), mainClass, args);
	}

	public LaunchedProgram(List<String> jvmOptions, String mainClass, String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(jvmOptions);
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), StandInLauncher.class.getName(), mainClass));
		command.addAll(List.of(args));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}

	/**
	 * Reads the program's output up to the first line that contains text.
	 */
	public String awaitLine(String text) throws IOException {
		for (String line = output.readLine(); line != null; line = output.readLine()) {
			if (line.contains(text)) {
				return line;
			}
		}
		throw new AssertionError("The program ended without printing " + text);
	}

	@Override
	public void close() {
		process.destroyForcibly();
	}
}
