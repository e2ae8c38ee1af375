/*
 * Exercises WebSphereClient end to end against a server process started from
 * WAS_HOME/lib/admin.jar. In @BeforeClass, startServer() picks a free port and starts one shared
 * server that most tests connect to. Tests that need credentials, or a server they can kill, start
 * their own; every process is added to servers so that stopServers() destroys it after the class.
 * connect() turns a port, a connector type and optional credentials into the Hashtable that
 * WebSphereClient.connect() reads. The tests cover connecting, MBean reads and writes, refused
 * calls, the application lifecycle, the deployment listener's state, main in a child JVM,
 * heartbeats and the logged probe failure.
 */
package com.adventnet.adaptors.clients.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.adaptors.Protocol;
import com.adventnet.adaptors.clients.HeartBeatEvent;
import com.ibm.websphere.management.application.AppNotification;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.Notification;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.openmbean.CompositeData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs WebSphereClient against the WebSphere stand-in server, started as its own process.
 */
public class WebSphereClientTest {

    /**
     * Must be set for the test JVM; it gives both the classpath of each started server and the
     * WebSphereHome that connect() passes on.
     */
    private static final String WAS_HOME = System.getProperty("was.home");
    /**
     * CELL, NODE and SERVER form the deployment target in modules() and in the application calls,
     * and are the first three arguments given to the credentialed server.
     */
    private static final String CELL = "samplehost";
    private static final String NODE = "samplehost";
    private static final String SERVER = "server1";
    private static final ObjectName MEMORY = name("java.lang:type=Memory");

    /**
     * Every process started here, including those started inside tests, is added so that
     * stopServers() can destroy it.
     */
    private static final List<Process> servers = new ArrayList<Process>();
    private static int port;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        startServer(port);
    }

    @AfterClass
    public static void stopServers() {
        for (Process server : servers) {
            server.destroy();
        }
    }

    /**
     * Turns the checked MalformedObjectNameException into an unchecked one, so names can be built
     * in static initializers such as MEMORY and inside lambdas.
     */
    private static ObjectName name(String name) {
        try {
            return new ObjectName(name);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Binding port 0 lets the system choose an unused port. The socket is closed on return so the
     * server process can bind the same number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String java() {
        return System.getProperty("java.home") + "/bin/java";
    }

    /**
     * Extra arguments follow the port: none for the shared server, or cell, node, server, user and
     * password for the credentialed one. Reading the first line blocks until the process prints.
     * Requiring "listening" keeps tests from connecting before the server is ready, and merging
     * stderr puts any startup error into the failure message.
     */
    private static Process startServer(int port, String... cellNodeServerUserPassword) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(java(), "-cp", WAS_HOME + "/lib/admin.jar",
                "standin.StandInServer", String.valueOf(port)));
        command.addAll(Arrays.asList(cellNodeServerUserPassword));
        Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        servers.add(server);
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line != null && line.contains("listening"));
        return server;
    }

    private static WebSphereClient connect(int port, String type, String... userAndPassword) throws ConnectException {
        Hashtable info = new Hashtable();
        info.put("WebSphereHome", WAS_HOME);
        info.put("ConnectorType", type);
        if (userAndPassword.length == 2) {
            info.put("UserName", userAndPassword[0]);
            info.put("Password", userAndPassword[1]);
        }
        WebSphereClient client = new WebSphereClient();
        client.connect("127.0.0.1", port, info);
        return client;
    }

    /**
     * Maps one module URI to a target string built from CELL, NODE and SERVER, which the install
     * calls receive.
     */
    private static Hashtable modules() {
        Hashtable modules = new Hashtable();
        modules.put("WebApp1.war+WEB-INF/web.xml", "WebSphere:cell=" + CELL + ",node=" + NODE + ",server=" + SERVER);
        return modules;
    }

    @Test
    public void connectsOverSoapAndRmi() throws Exception {
        // Both connector types are tried against the shared server; each client is disconnected
        // before the next one connects.
        for (String type : new String[] {"SOAP", "RMI"}) {
            WebSphereClient client = connect(port, type);
            assertTrue(type, client.isConnectedWithAdaptor().booleanValue());
            client.disconnect();
        }
    }

    @Test
    public void connectsOnlyWithTheServersCredentials() throws Exception {
        int securePort = freePort();
        // A separate server with credentials, so a wrong password can be refused without touching
        // the shared one.
        startServer(securePort, CELL, NODE, SERVER, "admin", "secret");
        assertTrue(connect(securePort, "SOAP", "admin", "secret").isConnectedWithAdaptor().booleanValue());
        try {
            connect(securePort, "SOAP", "admin", "wrong");
            fail("connected with a wrong password");
        } catch (ConnectException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong user name or password"));
        }
    }

    @Test
    public void connectFailsWithoutAJarOrAServer() throws Exception {
        // The empty temporary folder holds no jars, and the message must name both places
        // searched: home/lib/ and home itself.
        String home = tmp.getRoot().getPath();
        Hashtable info = new Hashtable();
        info.put("WebSphereHome", home);
        info.put("ConnectorType", "SOAP");
        try {
            new WebSphereClient().connect("127.0.0.1", port, info);
            fail("connected with a home that has no jars");
        } catch (ConnectException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("jmxc.jar is not present under " + home + "/lib/ or " + home + File.separator));
        }
        try {
            // A newly chosen free port has nothing listening on it, so only the ConnectException
            // type is checked.
            connect(freePort(), "SOAP");
            fail("connected to a port with no server");
        } catch (ConnectException e) {
            // nothing answers there
        }
    }

    @Test
    public void readsTheServersMBeans() throws Exception {
        WebSphereClient client = connect(port, "SOAP");
        assertTrue(client.queryNames(name("java.lang:*"), null).contains(MEMORY));
        Set instances = client.queryMBeans(MEMORY, null);
        ObjectInstance memory = (ObjectInstance) instances.iterator().next();
        assertEquals(MEMORY, memory.getObjectName());
        assertEquals(client.getMBeanInfo(MEMORY).getClassName(), memory.getClassName());
        assertTrue(client.getAttribute(MEMORY, "HeapMemoryUsage") instanceof CompositeData);
        assertEquals(2, client.getAttributes(MEMORY, new String[] {"Verbose", "HeapMemoryUsage"}).size());
        assertTrue(client.getMBeanCount().intValue() > 10);
        assertEquals("DefaultDomain", client.getDefaultDomain());
        assertTrue(client.isRegistered(MEMORY));
        assertTrue(client.isInstanceOf(MEMORY, "java.lang.management.MemoryMXBean"));
        try {
            // An unknown MBean must come out as the declared InstanceNotFoundException, not
            // wrapped in an unchecked exception.
            client.getAttribute(name("java.lang:type=NoSuchThing"), "Verbose");
            fail("an unknown MBean was read");
        } catch (InstanceNotFoundException e) {
            // as declared
        }
    }

    @Test
    public void changesMBeansAndRunsOperations() throws Exception {
        WebSphereClient client = connect(port, "RMI");
        client.setAttribute(MEMORY, new Attribute("Verbose", Boolean.TRUE));
        assertEquals(Boolean.TRUE, client.getAttribute(MEMORY, "Verbose"));
        // One entry is expected in the returned list. This call also leaves Verbose false on the
        // server that later tests share.
        AttributeList set = client.setAttributes(MEMORY, new AttributeList(Arrays.asList(new Attribute("Verbose", Boolean.FALSE))));
        assertEquals(1, set.size());
        assertEquals(Boolean.FALSE, client.getAttribute(MEMORY, "Verbose"));
        // Thread id 1 is passed boxed as a Long, while the signature uses the primitive name
        // "long", the JMX form for primitive parameters.
        Object info = client.invoke(name("java.lang:type=Threading"), "getThreadInfo", new Object[] {Long.valueOf(1)}, new String[] {"long"});
        assertTrue(String.valueOf(info), info instanceof CompositeData);
    }

    /**
     * Unlike Runnable, run() may throw checked exceptions, so the lambdas that call MBean methods
     * need no try block.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws UnsupportedOperationException with exactly "<method>
     * operation not supported"; any other exception propagates and fails the test.
     */
    private static void assertUnsupported(String method, Call call) throws Exception {
        try {
            call.run();
            fail(method + " was supported");
        } catch (UnsupportedOperationException e) {
            assertEquals(method + " operation not supported", e.getMessage());
        }
    }

    @Test
    public void refusesTheCallsItDoesNotSupport() throws Exception {
        WebSphereClient client = connect(port, "SOAP");
        assertUnsupported("createMBean", () -> client.createMBean("javax.management.timer.Timer", name("a:b=c")));
        assertUnsupported("registerMBean", () -> client.registerMBean(new Object(), MEMORY));
        assertUnsupported("unregisterMBean", () -> client.unregisterMBean(MEMORY));
        assertUnsupported("getObjectInstance", () -> client.getObjectInstance(MEMORY));
        assertUnsupported("instantiate", () -> client.instantiate("java.lang.Object"));
        assertUnsupported("deserialize", () -> client.deserialize(MEMORY, new byte[0]));
        // (n, h) -> { } is a NotificationListener that does nothing; the next line passes an
        // ObjectName as the listener instead.
        assertUnsupported("addNotificationListener", () -> client.addNotificationListener(MEMORY, (n, h) -> { }, null, null));
        assertUnsupported("addNotificationListener", () -> client.addNotificationListener(MEMORY, MEMORY, null, null));
        assertUnsupported("removeNotificationListener", () -> client.removeNotificationListener(MEMORY, MEMORY));
    }

    @Test
    public void installsChecksStartsAndUninstallsAnApplication() throws Exception {
        WebSphereClient client = connect(port, "SOAP");
        String ear = tmp.newFile("Lifecycle.ear").getPath();
        // The trailing * matches any further key properties, so the application's MBean is found
        // whatever other keys it carries.
        ObjectName application = name("WebSphere:type=Application,name=Lifecycle,*");
        assertFalse(client.checkIfAppExists("Lifecycle"));
        client.installApplication("Lifecycle", ear, modules(), CELL, NODE, SERVER);
        assertTrue(client.checkIfAppExists("Lifecycle"));
        // The count is taken after install and before start, so the check below requires that
        // starting adds exactly one MBean.
        int count = client.getMBeanCount().intValue();
        client.startApplication("Lifecycle", CELL, NODE, SERVER);
        assertEquals(1, client.queryNames(application, null).size());
        assertEquals(count + 1, client.getMBeanCount().intValue());
        client.uninstallApplication("Lifecycle", CELL, NODE, SERVER);
        assertFalse(client.checkIfAppExists("Lifecycle"));
        assertTrue(client.queryNames(application, null).isEmpty());
        try {
            // After uninstall, starting must fail with a RuntimeMBeanException that names the
            // application.
            client.startApplication("Lifecycle", CELL, NODE, SERVER);
            fail("started an application that is not installed");
        } catch (RuntimeMBeanException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Application Lifecycle is not installed"));
        }
    }

    @Test
    public void failedInstallAndUninstallThrowAndInstallNothing() throws Exception {
        WebSphereClient client = connect(port, "RMI");
        try {
            // none.ear is never created, so the install must fail on the missing file and leave
            // nothing installed.
            client.installApplication("Missing", new File(tmp.getRoot(), "none.ear").getPath(), modules(), CELL, NODE, SERVER);
            fail("installed from a missing EAR");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to install the application Missing. EAR file"));
        }
        assertFalse(client.checkIfAppExists("Missing"));
        try {
            client.uninstallApplication("Missing", CELL, NODE, SERVER);
            fail("uninstalled an application that is not installed");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to uninstall the application Missing."));
        }
    }

    @Test
    public void startOnAnUnknownServerFails() throws Exception {
        try {
            connect(port, "SOAP").startApplication("Lifecycle", CELL, NODE, "server9");
            fail("started on a server that does not exist");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No ApplicationManagerMBean found"));
        }
    }

    /**
     * Builds a notification of the type the listener follows. The source MEMORY and the sequence
     * number 1 are arbitrary; only the AppNotification in the user data carries the task name,
     * status and message.
     */
    private static Notification task(String taskName, String taskStatus, String message) {
        Notification notification = new Notification("websphere.admin.appmgmt", MEMORY, 1);
        notification.setUserData(new AppNotification(taskName, taskStatus, message));
        return notification;
    }

    /**
     * Traces the listener step by step. InProgress keeps it running. A Completed ExportApplication
     * is ignored, so it stays running with no message. InstallApplication Completed stops it with
     * the message "installed". UninstallApplication Failed sets the error "broken" but keeps the
     * message. The unknown status Paused changes nothing, and a new InProgress sets it running
     * again. reset() returns it to running with message and error null.
     */
    @Test
    public void listenerFollowsInstallAndUninstallTasks() {
        DeploymentNotificationListener listener = new DeploymentNotificationListener();
        assertTrue(listener.isRunning());
        listener.handleNotification(task("InstallApplication", "InProgress", "busy"), null);
        listener.handleNotification(task("ExportApplication", "Completed", "other task"), null);
        assertTrue(listener.isRunning());
        assertNull(listener.getMessage());
        listener.handleNotification(task("InstallApplication", "Completed", "installed"), null);
        assertFalse(listener.isRunning());
        assertEquals("installed", listener.getMessage());
        assertNull(listener.getError());
        listener.handleNotification(task("UninstallApplication", "Failed", "broken"), null);
        listener.handleNotification(task("UninstallApplication", "Paused", "unknown status"), null);
        assertFalse(listener.isRunning());
        assertEquals("broken", listener.getError());
        assertEquals("installed", listener.getMessage());
        listener.handleNotification(task("UninstallApplication", "InProgress", "again"), null);
        assertTrue(listener.isRunning());
        listener.reset();
        assertTrue(listener.isRunning());
        assertNull(listener.getMessage());
        assertNull(listener.getError());
    }

    /**
     * Runs WebSphereClient's main in a child JVM with dir as its working directory, so relative
     * paths in the child resolve inside dir; the output goes to main.out. The child must end
     * within 60 seconds with exit code 0 and print no "Exception".
     */
    private String runMain(File dir) throws Exception {
        File output = new File(dir, "main.out");
        // The classpath is the directory or jar that WebSphereClient was loaded from, taken from
        // its code source.
        String classes = new File(WebSphereClient.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Process main = new ProcessBuilder(java(), "-cp", classes, WebSphereClient.CLASS_NAME,
                "localhost", String.valueOf(port), "SOAP", WAS_HOME)
                .directory(dir).redirectErrorStream(true).redirectOutput(output).start();
        assertTrue("main did not end", main.waitFor(60, TimeUnit.SECONDS));
        String printed = new String(Files.readAllBytes(output.toPath()));
        assertEquals(printed, 0, main.exitValue());
        assertFalse(printed, printed.contains("Exception"));
        return printed;
    }

    @Test
    public void mainInstallsAndStartsTheSampleApplication() throws Exception {
        File dir = tmp.newFolder();
        // The empty EAR is created under dir, which runMain uses as the child's working directory.
        File ear = new File(dir, "C:/Allow2Web/JS/TestResource/ears/ws50/Something.ear");
        assertTrue(ear.getParentFile().mkdirs() && ear.createNewFile());
        // Both runs use the shared server, whose state persists between them. The first run must
        // not print "After uninstalling"; the second must uninstall Something before starting
        // Something1 again.
        String first = runMain(dir);
        assertTrue(first, first.contains("MBeanCount = ") && first.contains("Application started Something1"));
        assertFalse(first, first.contains("After uninstalling"));
        String second = runMain(dir);
        assertTrue(second, second.contains("After uninstalling Something") && second.contains("Application started Something1"));
    }

    @Test
    public void heartBeatTellsTheConnectionState() throws Exception {
        WebSphereClient client = connect(port, "SOAP");
        // The MBeanServerId read over this connection is the value the heartbeat event must carry.
        String serverId = (String) client.getAttribute(name("JMImplementation:type=MBeanServerDelegate"), "MBeanServerId");
        BlockingQueue<HeartBeatEvent> events = new LinkedBlockingQueue<HeartBeatEvent>();
        // events::add serves as the HeartBeatListener. Adding the first listener starts the
        // heartbeat thread, which beats at once, so the 10-second poll does not have to wait a
        // full interval.
        client.addHeartBeatListener(events::add);
        HeartBeatEvent event = events.poll(10, TimeUnit.SECONDS);
        assertEquals("127.0.0.1", event.getHost());
        assertEquals(port, event.getPort());
        // The event reports Protocol.RMI even though this client connected over SOAP.
        assertEquals(Protocol.RMI, event.getProtocol());
        assertTrue(event.isSubAgentAlive());
        assertEquals(serverId, event.getMBeanServerId());
        client.disconnect();
        // Beats taken before disconnect may still report alive, so events are read until one
        // reports dead. Each poll waits up to 3 * 5000 = 15000 ms; on a timeout it returns null,
        // the loop condition throws NullPointerException, and the test fails.
        do {
            event = events.poll(3 * WebSphereClient.HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS);
        } while (event.isSubAgentAlive());
        assertFalse(client.isConnectedWithAdaptor().booleanValue());
        try {
            // Any RuntimeException is accepted; the exact type after disconnect is not fixed by
            // this test.
            client.getMBeanCount();
            fail("an MBean call was answered after disconnect");
        } catch (RuntimeException e) {
            // no server to ask
        }
    }

    @Test
    public void probeWithTheServerGoneIsFalseAndLogged() throws Exception {
        // A private server on its own port, so destroying it leaves the shared server running for
        // the other tests.
        int gonePort = freePort();
        Process server = startServer(gonePort);
        WebSphereClient client = connect(gonePort, "RMI");
        server.destroy();
        // Waiting for the process to exit means the probe below finds the server gone, not still
        // shutting down.
        server.waitFor();
        // wsclient.log is resolved against the test JVM's working directory. Its length before the
        // probe marks where new output starts; length() gives 0 if the file does not exist yet.
        File log = new File("wsclient.log");
        long logged = log.length();
        assertFalse(client.isConnectedWithAdaptor().booleanValue());
        // Only the bytes added since the mark are read back, so earlier log entries cannot satisfy
        // the check.
        byte[] warning = new byte[(int) (log.length() - logged)];
        try (RandomAccessFile in = new RandomAccessFile(log, "r")) {
            in.seek(logged);
            in.readFully(warning);
        }
        String written = new String(warning);
        // The added text must be a WARN entry whose stack trace names java.rmi.ConnectException,
        // although the probe itself returned false and did not throw.
        assertTrue(written, written.contains("WARN") && written.contains("java.rmi.ConnectException"));
    }
}
