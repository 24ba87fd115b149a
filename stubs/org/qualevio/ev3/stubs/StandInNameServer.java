package org.qualevio.ev3.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Stand-in for the RMI name server (and the proxy) that skeletons rebind at. Listens on the
 * loopback port given as its argument, reads one JSON line a connection, keeps which object
 * offers which function on which host and port, drops an object on "bye", and prints each change.
 */
public class StandInNameServer {

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, String>> objects = new TreeMap<>();
		JSONParser parser = new JSONParser();
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Name server listening on " + server.getLocalSocketAddress());
			while (true) {
				try (Socket s = server.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					if (line == null) {
						continue;
					}
					JSONObject message = (JSONObject) parser.parse(line);
					String objectName = (String) message.get("ObjectName");
					if ("rebind".equals(message.get("Type"))) {
						objects.computeIfAbsent(objectName, k -> new TreeMap<>()).put((String) message.get("Function"),
								s.getInetAddress().getHostAddress() + ":" + message.get("ObjectPort"));
					} else if ("bye".equals(message.get("Type"))) {
						objects.remove(objectName);
					} else {
						continue;
					}
					System.out.println(message.get("Type") + " " + objectName + " -> " + objects);
				} catch (ParseException | ClassCastException e) {
					System.out.println("Malformed message ignored: " + e);
				}
			}
		}
	}
}
