// Stand-in for a WebSphere Application Server, which no registry serves: the platform MBeanServer
// behind a JMX RMI connector on 127.0.0.1, with the AppManagement and ApplicationManager MBeans
// that WebSphereClient looks for. Applications are only kept by name; nothing is deployed.
package standin;

import com.ibm.websphere.management.application.AppConstants;
import com.ibm.websphere.management.application.AppNotification;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

/**
 * Usage: java standin.StandInServer [port [cell node server [userName password]]]
 * (defaults: 8880, samplehost samplehost server1, no security).
 */
public class StandInServer {

    public static void main(String[] args) throws Exception {
        // 8880 is the default SOAP connector port of WebSphere, but here the same port serves the
        // RMI registry and the JMX RMI connector.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8880;
        String cell = args.length > 3 ? args[1] : "samplehost";
        String node = args.length > 3 ? args[2] : "samplehost";
        String server = args.length > 3 ? args[3] : "server1";
        String[] userAndPassword = args.length > 5 ? new String[] {args[4], args[5]} : null;

        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        String keys = ",cell=" + cell + ",node=" + node + ",process=" + server;
        ObjectName appManagementName = new ObjectName("WebSphere:type=AppManagement" + keys);
        AppManagement appManagement = new AppManagement(mbs, appManagementName, cell, node, server);
        mbs.registerMBean(appManagement, appManagementName);
        mbs.registerMBean(new ApplicationManager(mbs, appManagement), new ObjectName("WebSphere:type=ApplicationManager" + keys));

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        RMIServerSocketFactory sockets = p -> new ServerSocket(p, 0, loopback);
        LocateRegistry.createRegistry(port, null, sockets);
        Map env = new HashMap();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets);
        if (userAndPassword != null) {
            env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
                if (!(credentials instanceof String[]) || !Arrays.equals(userAndPassword, (String[]) credentials)) {
                    throw new SecurityException("Wrong user name or password");
                }
                // The empty Subject has no principals, so every login that matches is let through
                // to every MBean operation, with no administrative roles as the public server
                // checks.
                return new Subject();
            });
        }
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://127.0.0.1:" + port + "/jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbs).start();
        System.out.println("Stand-in server " + cell + "/" + node + "/" + server + " listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    public interface AppManagementMBean {
        boolean checkIfAppExists(String appName, Hashtable prefs, String session);

        void installApplication(String earPath, String appName, Hashtable prefs, String session);

        void uninstallApplication(String appName, Hashtable prefs, String session);
    }

    /**
     * Keeps the installed applications. Installs and uninstalls return at once and run one at a
     * time; each sends InProgress, then Completed or Failed.
     */
    public static class AppManagement extends NotificationBroadcasterSupport implements AppManagementMBean {
        private final Set<String> installed = Collections.synchronizedSet(new HashSet<String>());
        private final ExecutorService tasks = Executors.newSingleThreadExecutor();
        private final MBeanServer mbs;
        private final ObjectName name;
        private final ObjectName target;
        private final String server;
        private long sequence;

        AppManagement(MBeanServer mbs, ObjectName name, String cell, String node, String server) throws JMException {
            this.mbs = mbs;
            this.name = name;
            this.target = new ObjectName("WebSphere:cell=" + cell + ",node=" + node + ",server=" + server);
            this.server = server;
        }

        public boolean checkIfAppExists(String appName, Hashtable prefs, String session) {
            return installed.contains(appName);
        }

        public void installApplication(String earPath, String appName, Hashtable prefs, String session) {
            Map targets = (Map) prefs.get(AppConstants.APPDEPL_MODULE_TO_SERVER);
            run("InstallApplication", appName, () -> {
                if (!new File(earPath).isFile()) {
                    return "EAR file " + earPath + " does not exist";
                }
                if (installed.contains(appName)) {
                    return "Application " + appName + " already exists";
                }
                // Each module target must equal the single server name exactly, so a cluster
                // target such as "WebSphere:cell=C,cluster=X", which the public server accepts,
                // fails the task here.
                for (Object module : targets == null ? Collections.emptySet() : targets.entrySet()) {
                    if (!target.equals(new ObjectName((String) ((Map.Entry) module).getValue()))) {
                        return "Module " + module + " names another server than " + target;
                    }
                }
                installed.add(appName);
                return null;
            });
        }

        public void uninstallApplication(String appName, Hashtable prefs, String session) {
            run("UninstallApplication", appName, () -> {
                if (!installed.remove(appName)) {
                    return "Application " + appName + " is not installed";
                }
                ObjectName application = applicationName(appName);
                if (mbs.isRegistered(application)) {
                    mbs.unregisterMBean(application);
                }
                return null;
            });
        }

        ObjectName applicationName(String appName) throws JMException {
            // The Application MBean name carries only the type, name and process keys, fewer than
            // the public server puts in its names.
            return new ObjectName("WebSphere:type=Application,name=" + appName + ",process=" + server);
        }

        /**
         * Runs the task after the call has returned; it gives null when done, else the error.
         */
        private void run(String taskName, String appName, Callable<String> task) {
            tasks.execute(() -> {
                send(taskName, "InProgress", appName);
                String error;
                try {
                    error = task.call();
                } catch (Exception e) {
                    error = e.toString();
                }
                send(taskName, error == null ? "Completed" : "Failed", error == null ? appName : error);
            });
        }

        private synchronized void send(String taskName, String status, String message) {
            Notification notification = new Notification("websphere.admin.appmgmt", name, ++sequence, message);
            notification.setUserData(new AppNotification(taskName, status, message));
            sendNotification(notification);
        }
    }

    public interface ApplicationManagerMBean {
        void startApplication(String appName) throws JMException;
    }

    /**
     * Starts installed applications: each started one is an Application MBean.
     */
    public static class ApplicationManager implements ApplicationManagerMBean {
        private final MBeanServer mbs;
        private final AppManagement appManagement;

        ApplicationManager(MBeanServer mbs, AppManagement appManagement) {
            this.mbs = mbs;
            this.appManagement = appManagement;
        }

        public void startApplication(String appName) throws JMException {
            if (!appManagement.installed.contains(appName)) {
                throw new IllegalArgumentException("Application " + appName + " is not installed");
            }
            ObjectName application = appManagement.applicationName(appName);
            if (!mbs.isRegistered(application)) {
                mbs.registerMBean(new Application(), application);
            }
        }
    }

    public interface ApplicationMBean {
    }

    /**
     * A started application.
     */
    public static class Application implements ApplicationMBean {
    }
}
