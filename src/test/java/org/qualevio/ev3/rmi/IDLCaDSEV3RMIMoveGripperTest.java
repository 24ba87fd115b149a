/*
 * Exercises the generated gripper skeleton over plain sockets. A ServerSocket on the loopback
 * address plays the name server and collects the three rebind lines, one per remote method. Each
 * call opens a fresh connection, sends one JSON request line and reads one reply line. One test
 * runs the real main in its own JVM. The others serve anonymous grippers on skeletons in this JVM,
 * which stopSkeletons tears down after each test.
 */
package org.qualevio.ev3.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.qualevio.ev3.LaunchedProgram;
import org.qualevio.ev3.rmi.generated.cadSRMIInterface.IIDLCaDSEV3RMIMoveGripper;
import org.qualevio.ev3.rmi.generated.cadSRMISkeleton.IDLCaDSEV3RMIMoveGripperSkeleton;

class IDLCaDSEV3RMIMoveGripperTest {
	/**
	 * Requests in the skeleton's wire shape; the parameter key suffixes 0, 1 and 2 follow the
	 * order closeGripper, openGripper, isGripperClosed that the rebinds arrive in.
	 */
	static final String CLOSE = "{\"ObjectName\":\"IDLCaDSEV3RMIMoveGripper\",\"FunctionName\":\"closeGripper\","
			+ "\"Parameter_For_Function_0\":[{\"position\":0,\"type\":\"int\",\"value\":1}]}";
	static final String OPEN = "{\"ObjectName\":\"IDLCaDSEV3RMIMoveGripper\",\"FunctionName\":\"openGripper\","
			+ "\"Parameter_For_Function_1\":[{\"position\":0,\"type\":\"int\",\"value\":1}]}";
	static final String IS_CLOSED = "{\"ObjectName\":\"IDLCaDSEV3RMIMoveGripper\",\"FunctionName\":\"isGripperClosed\","
			+ "\"Parameter_For_Function_2\":[]}";

	/**
	 * Accepts the skeleton's three rebind messages, as a name server or proxy would.
	 */
	static List<JSONObject> receiveRebinds(ServerSocket nameServer) throws Exception {
		List<JSONObject> rebinds = new ArrayList<>();
		// Exactly three connections are taken; with fewer rebinds, accept would block with no
		// timeout.
		for (int i = 0; i < 3; i++) {
			try (Socket s = nameServer.accept()) {
				// Each rebind is a single JSON line, and its socket is closed once that line is
				// read.
				rebinds.add((JSONObject) new JSONParser().parse(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine()));
			}
		}
		return rebinds;
	}

	static String call(long port, String line) throws IOException {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), (int) port)) {
			// A ten-second read timeout makes a skeleton that never answers throw instead of
			// hanging the test.
			s.setSoTimeout(10000);
			new PrintWriter(s.getOutputStream(), true).println(line);
			// null means the skeleton closed without a reply line, as happens for void methods and
			// failed calls.
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	@Test
	void gripperServesCallsAfterRebindingAtTheNameServer() throws Exception {
		// Port 0 picks a free port, which the gripper process receives as its name server port.
		try (ServerSocket nameServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				LaunchedProgram gripper = new LaunchedProgram(IDLCaDSEV3RMIMoveGripper.class.getName(), "REAL", "gripper",
						"127.0.0.1", Integer.toString(nameServer.getLocalPort()))) {
			List<JSONObject> rebinds = receiveRebinds(nameServer);
			assertEquals(List.of("closeGripper", "openGripper", "isGripperClosed"),
					rebinds.stream().map(r -> r.get("Function")).toList());
			// The object name joins the class name and the service name passed as args[1].
			assertEquals("IDLCaDSEV3RMIMoveGripper_gripper", rebinds.get(0).get("ObjectName"));
			// json-simple parses numbers as Long, hence the cast; call narrows it to an int port.
			long port = (Long) rebinds.get(0).get("ObjectPort");

			// openGripper is void, so no line comes back; the next isGripperClosed gives 0 because
			// openGripper set isClosed to false.
			assertNull(call(port, OPEN));
			assertEquals("{\"Type\":\"Response\",\"ReturnValue\":\"0\"}", call(port, IS_CLOSED));
			assertNull(call(port, CLOSE));
			assertEquals("{\"Type\":\"Response\",\"ReturnValue\":\"1\"}", call(port, IS_CLOSED));

			// The replace turns the object name into IDLCaDSEV3RMIMoveArm and leaves FunctionName
			// alone, so the skeleton answers NOK with CaDSRMIClassNotFoundException.
			JSONObject wrongObject = (JSONObject) new JSONParser().parse(call(port, IS_CLOSED.replace("Gripper\",", "Arm\",")));
			assertEquals("NOK", wrongObject.get("State"));
			assertEquals("CaDSRMIClassNotFoundException", wrongObject.get("Exception"));

			// A truncated JSON line gets no reply.
			assertNull(call(port, "{\"ObjectName\":"));
			// Half a request is sent, and after 200 ms a linger of zero makes the close send a
			// reset while the skeleton is reading.
			try (Socket reset = new Socket(InetAddress.getLoopbackAddress(), (int) port)) {
				reset.getOutputStream().write("{\"ObjectName\"".getBytes());
				Thread.sleep(200);
				reset.setSoLinger(true, 0);
			}
			// Still 1: neither broken request changed the state or stopped the server.
			assertEquals("{\"Type\":\"Response\",\"ReturnValue\":\"1\"}", call(port, IS_CLOSED));
		}
	}

	/**
	 * The gripper's answer comes from the supplier, so a test can fix the value or make the call
	 * throw.
	 */
	static IIDLCaDSEV3RMIMoveGripper gripper(IntSupplier isClosed) {
		return new IIDLCaDSEV3RMIMoveGripper() {
			public void closeGripper(int value) {
			}

			public void openGripper(int value) {
			}

			public int isGripperClosed() {
				return isClosed.getAsInt();
			}
		};
	}

	/**
	 * Skeletons started by serve, kept so each can be torn down after the test.
	 */
	final List<IDLCaDSEV3RMIMoveGripperSkeleton> skeletons = new ArrayList<>();

	/**
	 * Serves the gripper on a skeleton in this JVM and returns the port that its rebind names.
	 */
	long serve(IIDLCaDSEV3RMIMoveGripper gripper) throws Exception {
		// This name server exists only to learn the skeleton's port, and it closes when serve
		// returns.
		try (ServerSocket nameServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			IDLCaDSEV3RMIMoveGripperSkeleton skeleton = new IDLCaDSEV3RMIMoveGripperSkeleton(gripper);
			skeletons.add(skeleton);
			skeleton.run();
			skeleton.rebind("gripper", "127.0.0.1", nameServer.getLocalPort());
			// All three rebinds are accepted, and the port is read from the first.
			return (Long) receiveRebinds(nameServer).get(0).get("ObjectPort");
		}
	}

	@AfterEach
	void stopSkeletons() {
		skeletons.forEach(IDLCaDSEV3RMIMoveGripperSkeleton::teardown);
	}

	@Test
	void twoSkeletonsEachServeTheirOwnGripper() throws Exception {
		long open = serve(gripper(() -> 0));
		long closed = serve(gripper(() -> 1));
		// Repeated alternating calls check that neither skeleton answers for the other's gripper.
		for (int i = 0; i < 10; i++) {
			assertEquals("{\"Type\":\"Response\",\"ReturnValue\":\"0\"}", call(open, IS_CLOSED));
			assertEquals("{\"Type\":\"Response\",\"ReturnValue\":\"1\"}", call(closed, IS_CLOSED));
		}
	}

	@Test
	void aGripperThatFailsEndsTheCallWithoutAnswer() throws Exception {
		// The supplier throws; the call ends with null because the skeleton closes without
		// replying.
		long port = serve(gripper(() -> {
			throw new IllegalStateException("motor lost");
		}));
		assertNull(call(port, IS_CLOSED));
	}

	@Test
	void aCollectedSkeletonWithoutNameServerLeavesTheProcessRunning() {
		// This skeleton is never run or rebound and is dropped at once; gc and runFinalization
		// give any finalizer a chance to run, and the test passes if the process survives.
		new IDLCaDSEV3RMIMoveGripperSkeleton(null);
		System.gc();
		System.runFinalization();
	}

	@Test
	void rebindGoesThroughTheProxy() throws Exception {
		try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// This constructor also takes a proxy host and port, and the rebind lines go to the
			// proxy instead.
			IDLCaDSEV3RMIMoveGripperSkeleton proxied = new IDLCaDSEV3RMIMoveGripperSkeleton(null, "127.0.0.1", proxy.getLocalPort());
			// rebind runs on its own thread so this thread can accept its connections meanwhile;
			// join then waits for it to finish.
			Thread rebind = new Thread(() -> proxied.rebind("gripper", "127.0.0.1", 1));
			rebind.start();
			List<JSONObject> rebinds = receiveRebinds(proxy);
			rebind.join();
			assertEquals("isGripperClosed", rebinds.get(2).get("Function"));
			// Port 1 is never contacted; it only travels inside the message, and json-simple reads
			// it back as a Long.
			assertEquals(1L, rebinds.get(2).get("NameServerPort"));
		}
	}
}
