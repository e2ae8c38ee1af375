// Stand-in for the WebSphere admin client API: calls the stand-in server's AppManagement MBean
// through an AdminClient.
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.AdminClient;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.management.JMException;
import javax.management.ObjectName;

/**
 * Checks, installs and uninstalls applications on the server.
 */
public class AppManagementProxy {

    private static final String[] NAME_PREFS_SESSION = {
        String.class.getName(), Hashtable.class.getName(), String.class.getName()};

    private final AdminClient adminClient;
    private final ObjectName appManagement;

    private AppManagementProxy(AdminClient adminClient, ObjectName appManagement) {
        this.adminClient = adminClient;
        this.appManagement = appManagement;
    }

    /**
     * Returns the proxy of the AppManagement MBean that the client's server registers.
     */
    public static AppManagementProxy getJMXProxyForClient(AdminClient adminClient) throws JMException, IOException {
        ObjectName pattern = new ObjectName("WebSphere:type=AppManagement,*");
        return new AppManagementProxy(adminClient, (ObjectName) adminClient.queryNames(pattern, null).iterator().next());
    }

    /**
     * Failures arrive as JMException or IOException, where the WebSphere AppManagement methods
     * throw AdminException.
     */
    public boolean checkIfAppExists(String appName, Hashtable prefs, String session) throws JMException, IOException {
        return ((Boolean) adminClient.invoke(appManagement, "checkIfAppExists",
            new Object[] {appName, prefs, session}, NAME_PREFS_SESSION)).booleanValue();
    }

    /**
     * Starts the install; its end is told by the MBean's notifications. The EAR is read on this
     * side, so a relative path is taken from the caller's working directory.
     */
    public void installApplication(String earPath, String appName, Hashtable prefs, String session) throws JMException, IOException {
        adminClient.invoke(appManagement, "installApplication",
            new Object[] {new File(earPath).getAbsolutePath(), appName, prefs, session},
            new String[] {String.class.getName(), String.class.getName(), Hashtable.class.getName(), String.class.getName()});
    }

    /**
     * Starts the uninstall; its end is told by the MBean's notifications.
     */
    public void uninstallApplication(String appName, Hashtable prefs, String session) throws JMException, IOException {
        adminClient.invoke(appManagement, "uninstallApplication", new Object[] {appName, prefs, session}, NAME_PREFS_SESSION);
    }
}
