/*
 * Server-side skeleton that exposes a gripper implementation through one-line JSON messages over
 * TCP. The constructor binds a listening socket to a port the system picks. rebind tells the name
 * server, or a proxy when one is set, about that port once for each function. run starts an accept
 * thread that parses one line per connection and queues it, and a service thread that takes
 * requests off the queue, checks ObjectName and calls the implementation named by FunctionName.
 * teardown uses the threads that run creates, so run must come first.
 */
package org.qualevio.ev3.rmi.generated.cadSRMISkeleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.qualevio.ev3.logger.CaDSEV3RobotLogLevel;
import org.qualevio.ev3.logger.CaDSEV3RobotLogger;
import org.qualevio.ev3.rmi.generated.cadSRMIInterface.IIDLCaDSEV3RMIMoveGripper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class IDLCaDSEV3RMIMoveGripperSkeleton implements Runnable{
    private final IIDLCaDSEV3RMIMoveGripper impl;
    /**
     * Unbounded handoff from the accept thread to the service thread. Each entry owns an open
     * client socket.
     */
    private final BlockingQueue<SkeletonClientRequest> queue = new LinkedBlockingQueue<SkeletonClientRequest>();
    /**
     * Port the system chose for the listening socket, sent to the name server as ObjectPort.
     */
    private final int skeletonPort;
    /**
     * Outgoing connection shared by rebind and finalize. Each of them closes it and sets it back
     * to null in a finally block.
     */
    private Socket client = null;
    private ServerSocket svrSocket = null;
    private Thread skeleton_server = null;
    private Thread skeleton_service = null;
    private SkeletonServer skeleton_server_impl = null;
    /**
     * Name-server host and port, set only by rebind. They go into each rebind message and are the
     * target of the bye message in finalize.
     */
    private String nhost = null;
    private int port = 0;
    private String proxyIp;
    private int proxyPort;
    /**
     * When proxyIsSet is true, rebind connects to proxyIp:proxyPort instead of the name server.
     * The placeholder values set by the one-argument constructor are read only when the flag is
     * true, which that constructor never allows.
     */
    private boolean proxyIsSet;


    @Override
    @SuppressWarnings({ "unchecked"})
    protected void finalize() throws Throwable {

        try
        {
            boolean socketFailed = false;
            do {
                try {
                    client = new Socket( nhost , port );
                    PrintWriter out = new PrintWriter(client.getOutputStream(), true);



                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Type","bye");
                    jsonObject.put("ObjectName", "IDLCaDSEV3RMIMoveGripper_");


                    out.println(jsonObject.toJSONString());
                    out.flush();

                    client.close();
                    client = null;


                    socketFailed = false;
                }

                catch( UnknownHostException inner_ex )
                {
                    inner_ex.printStackTrace();
                }
                catch( IOException inner_ex )
                {
                    inner_ex.printStackTrace();
                }

            }while(socketFailed == true);
        }
        finally
        {
            if( client != null )
            {
                try {
                    client.close();
                } catch (IOException e) {
                }

                client = null;
            }
        }
    }

    /**
     * Port 0 makes the system pick a free port. If the bind fails, svrSocket stays null, and
     * getLocalSocketAddress below throws NullPointerException.
     */
    public IDLCaDSEV3RMIMoveGripperSkeleton(IIDLCaDSEV3RMIMoveGripper impl) {
        this.impl = impl;
        proxyIp = "-1.-1.-1.-1";
        proxyPort = -2;
        proxyIsSet = false;
        try {
            svrSocket = new ServerSocket( 0 );
            svrSocket.setReuseAddress( true );
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }

        SocketAddress socketAddress = svrSocket.getLocalSocketAddress();
        if (!(socketAddress instanceof InetSocketAddress)) {
            throw new IllegalArgumentException("Proxy.address() is not an InetSocketAddress: " + socketAddress.getClass());
        }
        InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
        // The host name is only logged. Only the port is kept.
        String serverIP = inetSocketAddress.getHostName();

        CaDSEV3RobotLogger.log(CaDSEV3RobotLogLevel.INFO, this.getClass().getSimpleName(), "Rebind from " + serverIP);
        skeletonPort = inetSocketAddress.getPort();
    }

    /**
     * Same setup as the other constructor, but rebind will send its messages to the given proxy.
     */
    public IDLCaDSEV3RMIMoveGripperSkeleton(IIDLCaDSEV3RMIMoveGripper impl, String proxyIp, int proxyPort) {
        this.impl = impl;
        this.proxyIp = proxyIp;
        this.proxyPort = proxyPort;
        proxyIsSet = true;
        try {
            svrSocket = new ServerSocket( 0 );
            svrSocket.setReuseAddress( true );
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }

        SocketAddress socketAddress = svrSocket.getLocalSocketAddress();
        if (!(socketAddress instanceof InetSocketAddress)) {
            throw new IllegalArgumentException("Proxy.address() is not an InetSocketAddress: " + socketAddress.getClass());
        }
        InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
        String serverIP = inetSocketAddress.getHostName();

        CaDSEV3RobotLogger.log(CaDSEV3RobotLogLevel.INFO, this.getClass().getSimpleName(), "Rebind from " + serverIP);
        skeletonPort = inetSocketAddress.getPort();
    }

    public synchronized IIDLCaDSEV3RMIMoveGripper getImpl() {
        return impl;
    }



    /**
     * Sends one rebind message per function, each over a new connection, for cmd values 0, 1 and
     * 2. At cmd 3 a connection is opened, nothing is written, and the loop ends. On an IOException
     * it waits one second and starts again from cmd 0, because cmd is reset inside the outer loop.
     * An unknown host ends the JVM with status -1.
     */
    @SuppressWarnings({ "static-access", "unchecked"})
    public void rebind( String serviceName , String nhost , int port )
    {
        boolean socketFailed = false;
        this.nhost = nhost;
        this.port = port;
        do {
            try {
                int cmd = 0;
                boolean containsRebindInformation = false;
                do {
                    if(proxyIsSet){
                        CaDSEV3RobotLogger.log(CaDSEV3RobotLogLevel.DEBUG, this.getClass().getSimpleName(), "with Proxy");
                        client = new Socket( proxyIp , proxyPort );
                    }else{
                        CaDSEV3RobotLogger.log(CaDSEV3RobotLogLevel.DEBUG, this.getClass().getSimpleName(), "without Proxy");
                        client = new Socket( this.nhost , this.port );
                    }
                    PrintWriter out = new PrintWriter(client.getOutputStream(), true);


                    containsRebindInformation = getNextRebindRequest(serviceName, out, cmd++);

                    out.flush();
                    client.close();
                    socketFailed = false;

                } while (containsRebindInformation == true);
            }
            catch( UnknownHostException inner_ex )
            {
                inner_ex.printStackTrace();
                System.exit(-1);
            }
            catch( IOException inner_ex )
            {
                CaDSEV3RobotLogger.log(CaDSEV3RobotLogLevel.WARNING, this.getClass().getSimpleName(), "Connection Refused - retry after short time! - Is NameServer running?");
                socketFailed = true;

                // retry after short time if Nameserver is not started or not reachable
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException ignore){

                }
            }
            finally {

                if( client != null)
                {
                    try {
                        client.close();
                    }
                    catch(IOException inner_exception)
                    {

                    }
                    client = null;
                }

            }


        }while(socketFailed == true);
    }

    /**
     * Interrupting alone does not wake a thread blocked in accept. Closing the server socket makes
     * accept throw, which ends the accept thread. The service thread sees the interrupt flag the
     * next time it checks its loop.
     */
    public void teardown() {

        this.skeleton_server.interrupt();
        this.skeleton_server_impl.teardown();
        this.skeleton_service.interrupt();

    }

    /**
     * Both threads share the same queue. The service gets this skeleton so that it can reach
     * getImpl.
     */
    public void run() {
        this.skeleton_server_impl = new SkeletonServer(this.svrSocket, queue);
        this.skeleton_server = new Thread(this.skeleton_server_impl);
        this.skeleton_server.setName("SekeltonServer - "+this.getClass().getSimpleName());
        this.skeleton_server.start();
        this.skeleton_service = new Thread(new SkeletonService(queue, this));
        this.skeleton_service.setName("SekeltonService - "+this.getClass().getSimpleName());
        this.skeleton_service.start();
    }
    @SuppressWarnings({"unchecked"})
    private boolean getNextRebindRequest(String serviceName, PrintWriter out, int cmd){
        boolean containsRebindInformation = false;
        JSONObject jsonObject = new JSONObject();
                switch (cmd) {
                    case 0: {
                        jsonObject.put("Type", "rebind");
                        jsonObject.put("ObjectName", "IDLCaDSEV3RMIMoveGripper_" + serviceName);
                        jsonObject.put("Service", serviceName);
                        jsonObject.put("NameServerIP", nhost);
                        jsonObject.put("NameServerPort", port);
                        jsonObject.put("Function", "closeGripper");
                        jsonObject.put("ID", (long) 0);
                        jsonObject.put("ObjectPort", skeletonPort);
                        jsonObject.put("Function_0" + "parameter_" + 0, "int");
                        out.println(jsonObject.toJSONString());
                        containsRebindInformation = true;
                        break;
                    }
                    case 1: {
                        jsonObject.put("Type", "rebind");
                        jsonObject.put("ObjectName", "IDLCaDSEV3RMIMoveGripper_" + serviceName);
                        jsonObject.put("Service", serviceName);
                        jsonObject.put("NameServerIP", nhost);
                        jsonObject.put("NameServerPort", port);
                        jsonObject.put("Function", "openGripper");
                        jsonObject.put("ID", (long) 0);
                        jsonObject.put("ObjectPort", skeletonPort);
                        jsonObject.put("Function_1" + "parameter_" + 0, "int");
                        out.println(jsonObject.toJSONString());
                        containsRebindInformation = true;
                        break;
                    }
                    case 2: {
                        jsonObject.put("Type", "rebind");
                        jsonObject.put("ObjectName", "IDLCaDSEV3RMIMoveGripper_" + serviceName);
                        jsonObject.put("Service", serviceName);
                        jsonObject.put("NameServerIP", nhost);
                        jsonObject.put("NameServerPort", port);
                        jsonObject.put("Function", "isGripperClosed");
                        jsonObject.put("ID", (long) 0);
                        jsonObject.put("ObjectPort", skeletonPort);
                        out.println(jsonObject.toJSONString());
                        containsRebindInformation = true;
                        break;
                    }
                }
        return containsRebindInformation;
    }

    private class SkeletonServer implements Runnable{

        private final ServerSocket serverSocket;
        private final BlockingQueue<SkeletonClientRequest> clientRequestQueue;



        SkeletonServer(ServerSocket serverSocket, BlockingQueue<SkeletonClientRequest> q ) {
            this.clientRequestQueue = q;
            this.serverSocket = serverSocket;

        }

        @SuppressWarnings({ "unchecked" })
        public void run() {
            BufferedReader in;
            try{
                // A single parser is reused for every connection this thread reads.
                JSONParser parser = new JSONParser();
                while( Thread.currentThread().isInterrupted() == false ) {
                    Socket s = this.serverSocket.accept();
                    String lineInput;
                    try {
                        in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        lineInput = in.readLine();
                    } catch (IOException e) {
                        s.close();
                        continue;
                    }
                    if (lineInput==null) {
                        s.close();
                        continue;
                    }
                    else if (lineInput.length()==0) {
                        s.close();
                        continue;
                    }
                    else{
                        JSONObject jsonObject;
                        try {
                            jsonObject = (JSONObject) parser.parse(lineInput);
                        } catch (ParseException | ClassCastException e) {
                            CaDSEV3RobotLogger.log(CaDSEV3RobotLogLevel.WARNING, getClass().getSimpleName(), "Malformed request ignored");
                            s.close();
                            continue;
                        }
                        if (jsonObject == null) {
                            s.close();
                            continue;
                        }
                        try {
                            clientRequestQueue.put(new SkeletonClientRequest(s, jsonObject));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                CaDSEV3RobotLogger.log(CaDSEV3RobotLogLevel.WARNING, getClass().getSimpleName(), "Middleware socket closed");
            }


        }
        public void teardown() {

            try {
                this.serverSocket.close();
            } catch (IOException e) {
                // already undergoing teardown
            }
        }
    }

    /**
     * Pairs a parsed request with the connection it came on, so that any reply goes back over that
     * same socket.
     */
    private class SkeletonClientRequest {
        public JSONObject json = null;
        public Socket socket = null;

        SkeletonClientRequest(Socket s, JSONObject jobj) {
            this.json = jobj;
            this.socket = s;
        }
    }


    private class SkeletonService implements Runnable {
        BlockingQueue<SkeletonClientRequest> q = null;
        IDLCaDSEV3RMIMoveGripperSkeleton skel = null;
        /**
         * Expected ObjectName of every request. A request without this exact value gets a NOK
         * reply.
         */
        final static String CLASSNAME = "IDLCaDSEV3RMIMoveGripper";



        public void run() {
            doRunService();
        }

        public SkeletonService( BlockingQueue<SkeletonClientRequest> q,
                IDLCaDSEV3RMIMoveGripperSkeleton skel ) {
            this.q = q;
            this.skel = skel;

        }

        @SuppressWarnings({ "unchecked", "unused" })
        public void sendAnswer( Socket s, JSONObject jobj ) {
            try {
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.println(jobj.toJSONString());
                s.close();
            }
            catch( IOException e) {
                e.printStackTrace();
            }
        }


        @SuppressWarnings({"unchecked"})
        private synchronized void doRunService()  {
            while( Thread.currentThread().isInterrupted() == false ) {
                SkeletonClientRequest req = null;
                JSONObject resp_json = null;
                req = q.poll();
                if (req != null) {
                    try {
                        Object cnameObj = req.json.get("ObjectName");
                        // The equals call is made on the constant, so a missing ObjectName (null)
                        // also takes this branch.
                        if (!CLASSNAME.equals(cnameObj)) {
                            resp_json = new JSONObject();
                            resp_json.put( "Type" , "Response" );
                            resp_json.put( "State" , "NOK" );
                            resp_json.put( "Exception" , "CaDSRMIClassNotFoundException" );
                            sendAnswer(req.socket, resp_json);
                        }
                        else {
                            resp_json = switchFunktions(req);
                        }
                    } catch (RuntimeException e) {
                        CaDSEV3RobotLogger.log(CaDSEV3RobotLogLevel.WARNING, getClass().getSimpleName(), "Invalid request: " + e);
                        closeSocket(req.socket);
                    }
                }
            }
        }

        private void closeSocket(Socket s) {
            try {
                s.close();
            } catch (IOException e) {
                // socket already closed
            }
        }
        @SuppressWarnings({ "unchecked", "unused" })
        private synchronized JSONObject switchFunktions(SkeletonClientRequest req){
            JSONObject receivedJson = req.json;
            JSONObject resp_json = new JSONObject();
            resp_json.put( "Type" , "Response" );

            final String closeGripper_String = "closeGripper";
            final String openGripper_String = "openGripper";
            final String isGripperClosed_String = "isGripperClosed";
            switch( (String) receivedJson.get( "FunctionName" ) )
            {
                case closeGripper_String: {
                    Map<Long, Integer> parameterList = Collections.synchronizedMap(new HashMap<Long, Integer>());

                    JSONArray parameterArray = (JSONArray) receivedJson.get("Parameter_For_" + "Function_0");//<- muss Function_FunktionsID heissen
                    for (Iterator<?> i = parameterArray.iterator(); i.hasNext(); ) {
                        JSONObject parameterObj = (JSONObject) i.next();
                        long pos = (long) parameterObj.get("position");

                        if (pos < 0) {
                            break;
                        }
                        String type = (String) parameterObj.get("type");
                        Long retVal = (Long) parameterObj.get("value");
                        // The long value is cut to an int. Example: 4294967297 becomes 1.
                        int value = (int) retVal.longValue();

                        switch (type) {
                            case "int":
                                parameterList.put(pos, value);
                                break;
                            default:
                                // TODO: <- throw marshalling exception
                                System.out.println("Type not supported ");
                                throw new IllegalArgumentException("Type not supported");
                        }
                    }


                    // A parameter at position 0 is required. If none was read, unboxing null
                    // throws NullPointerException, which doRunService catches.
                    int parameterValue1 = parameterList.get((long) 0);


                    try {
                        // The socket is closed before the call, so the client gets no reply and
                        // never learns whether closeGripper failed.
                        req.socket.close();

                        skel.getImpl().closeGripper(parameterValue1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case openGripper_String: {
                    Map<Long, Integer> parameterList = Collections.synchronizedMap(new HashMap<Long, Integer>());

                    JSONArray parameterArray = (JSONArray) receivedJson.get("Parameter_For_" + "Function_1");//<- muss Function_FunktionsID heissen
                    for (Iterator<?> i = parameterArray.iterator(); i.hasNext(); ) {
                        JSONObject parameterObj = (JSONObject) i.next();
                        long pos = (long) parameterObj.get("position");

                        if (pos < 0) {
                            break;
                        }
                        String type = (String) parameterObj.get("type");
                        Long retVal = (Long) parameterObj.get("value");
                        int value = (int) retVal.longValue();

                        switch (type) {
                            case "int":
                                parameterList.put(pos, value);
                                break;
                            default:
                                // TODO: <- throw marshalling exception
                                System.out.println("Type not supported ");
                                throw new IllegalArgumentException("Type not supported");
                        }
                    }


                    int parameterValue1 = parameterList.get((long) 0);


                    try {
                        // As with closeGripper, the connection ends before openGripper runs, and
                        // its exceptions are only printed.
                        req.socket.close();

                        skel.getImpl().openGripper(parameterValue1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case isGripperClosed_String: {
                    Map<Long, Integer> parameterList = Collections.synchronizedMap(new HashMap<Long, Integer>());

                    // The parameters are parsed and type-checked here but never passed on, since
                    // isGripperClosed takes no argument.
                    JSONArray parameterArray = (JSONArray) receivedJson.get("Parameter_For_" + "Function_2");//<- muss Function_FunktionsID heissen
                    for (Iterator<?> i = parameterArray.iterator(); i.hasNext(); ) {
                        JSONObject parameterObj = (JSONObject) i.next();
                        long pos = (long) parameterObj.get("position");

                        if (pos < 0) {
                            break;
                        }
                        String type = (String) parameterObj.get("type");
                        Long retVal = (Long) parameterObj.get("value");
                        int value = (int) retVal.longValue();

                        switch (type) {
                            case "int":
                                parameterList.put(pos, value);
                                break;
                            default:
                                // TODO: <- throw marshalling exception
                                System.out.println("Type not supported ");
                                throw new IllegalArgumentException("Type not supported");
                        }
                    }




                    try {

                        int returnValue = skel.getImpl().isGripperClosed();
                        // The int result is sent as a string under ReturnValue. This is the only
                        // function that writes a reply.
                        resp_json.put("ReturnValue", returnValue + "");
                        sendAnswer(req.socket, resp_json);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the call or the reply fails, the socket is closed without an answer.
                        closeSocket(req.socket);
                    }
                    break;
                }
                default: {
                    System.err.println("[ERROR] Function not supported ");
                    // doRunService catches this exception and closes the socket.
                    throw new IllegalArgumentException("Function not supported");
                }
            }
            // For closeGripper and openGripper, the object returned holds only Type.
            return resp_json;
        }
    }
}
