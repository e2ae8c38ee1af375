package com.adventnet.adaptors.clients.websphere;

import com.adventnet.adaptors.Protocol;
import com.adventnet.adaptors.clients.AbstractClient;
import com.adventnet.adaptors.clients.HeartBeatEvent;
import com.adventnet.adaptors.clients.HeartBeatListener;
import com.adventnet.adaptors.clients.JMXConverter;
import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;
import com.adventnet.utilities.logging.Log;
import com.adventnet.utilities.logging.LogFactory;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * This is class used to communicate with WebSphere. 
 * Using this class you can install, start and uninstall applications in WebSphere.
 *
 */
public class WebSphereClient extends AbstractClient {

    /**
     * Protocol identifier for this client. It is separate from the SOAP or RMI connector type
     * chosen at connect time.
     */
    public static final String PROTOCOL="WS50";

    public static final String CLASS_NAME="com.adventnet.adaptors.clients.websphere.WebSphereClient";

    /**
     * Key to specify that the client should use SOAP.
     */
    public static final String CONNECTOR_TYPE_SOAP = "SOAP";

    /**
     * Key to specify that the client should use RMI.
     */
    public static final String CONNECTOR_TYPE_RMI="RMI";

    /**
     * Specifies the WebSphere Home.
     */
    private String webSphereHome = null;

    /**
     * Specifies the type of the connector which is to be used.
     */
    private String connectorType = null;

    /**
     * Host address of WebSphereServer.
     */
    private String connectorHost = null;

    /**
     * Port number of WebSphereServer.
     */
    private int connectorPort = 8880; //Default port

    /**
     * User name for WebSphereServer.
     */
    private String userName = null;

    /**
     * Password for WebSphereServer.
     */
    private String password = null;

    /**
     * Unique identifier of mbeanserver.
     */
    private String mbeanServerID = "";

    /**
     * MBeanServer object.
     */
    protected MBeanServer mbeanserver = null;

    /**
     * Object of AdminClient.
     */
    protected Object adminClient = null;

    /**
     * Proxy object of AppManagement.
     */
    protected Object appManagement = null;

    /**
     * One loader shared by every instance. Jars added through any client stay visible to all of
     * them, and WebSphere and JMX classes are always resolved through it rather than through this
     * class's own loader.
     */
    private static JarLoader classLoader = null;
    protected static Log log = null;

    static {
        try {
            // The log and the loader are both built in this one block. If LogFactory throws, the
            // trace is printed and classLoader stays null, so any later use of it fails.
            WebSphereClient.log = LogFactory.getInstance("WS-CLIENT","wsclient.log");
            WebSphereClient.classLoader = new JarLoader(new Vector());
        } catch ( InstantiationException ie ) {
            ie.printStackTrace();
        }
    }

    /**
     * Subclasses use this to load classes that must come from the WebSphere jars, so their types
     * match those the AdminClient expects.
     */
    protected JarLoader getClassLoader(){
        return classLoader;
    }

    public String getWebSphereHome() {
        return webSphereHome;
    }
    /**
     * Sets the Websphere Home i.e the location where the Application Server is present.
     * @param wasHome Websphere Home location
     * @exception Exception if WAS home is not proper.
     */
    public void setWebSphereHome(String wasHome) throws Exception {
        webSphereHome = wasHome;
        Vector jarVect = getReqWSJarVect(wasHome);
        int size = jarVect.size();
        for(int i=0; i<size; i++ ) {
            classLoader.addJar((String)jarVect.elementAt(i));
        }

        // j2ee.jar is tried under lib first, then directly under the home. If it is in neither
        // place it is skipped without error. javax.ejb.EJBException is named as the class to load
        // from it.
        String j2eeJarLoc = wasHome + "/lib/j2ee.jar";
        if ( new File(j2eeJarLoc).exists() ) {
            classLoader.loadJar(j2eeJarLoc,"javax.ejb.EJBException");
        } else if ( new File(wasHome+"/j2ee.jar").exists() ) {
            classLoader.loadJar(wasHome+"/j2ee.jar","javax.ejb.EJBException");
        }
        // The listener's class bytes are handed to the shared loader so the class is defined
        // there. Its NotificationListener type then matches the one the AdminClient's
        // addNotificationListener is looked up with.
        InputStream is = getClass().getResourceAsStream("/com/adventnet/adaptors/clients/websphere/DeploymentNotificationListener.class");
        classLoader.addClass(is,"com.adventnet.adaptors.clients.websphere.DeploymentNotificationListener");
    }

    /**
     * Gets the connector type.
     */
    public String getConnectorType() {
        return connectorType;
    }
    /**
     * Sets the connector type.
     */
    public void setConnectorType(String connectorType) {
        this.connectorType = connectorType;
    }
    /**
     * Gets the WebSphereServer host address.
     */
    public String getConnectorHost() {
        return connectorHost;
    }
    /**
     * Sets the WebSphereServer host address.
     */
    public void setConnectorHost(String connectorHost) {
        this.connectorHost = connectorHost;
    }
    /**
     * Gets the port number of WebSphereServer.
     */
    public int getConnectorPort() {
        return connectorPort;
    }
    /**
     * Sets the port number of WebSphereServer.
     */
    public void setConnectorPort(int connectorPort) {
        this.connectorPort = connectorPort;
    }
    /**
     * Gets the user name.
     */
    public String getUserName() {
        return userName;
    }
    /**
     * Sets the user name.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    /**
     * Gets the password.
     */
    public String getPassword() {
        return password;
    }
    /**
     * Sets the password.
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Returns the full path of each required WebSphere jar, in the order it is checked. It stops
     * with an Exception at the first jar that cannot be found. Backslashes are turned into slashes
     * first, so a Windows home such as C:\WAS gives paths like C:/WAS/lib/admin.jar.
     */
    private Vector getReqWSJarVect(String wasHome) throws Exception {
        Vector jarsVect = new Vector(16);
        wasHome = wasHome.replace('\\','/');

        validateAndAddJarLocation(wasHome,"/lib/","jmxc.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","admin.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","wasjmx.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","wsexception.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/java/jre/lib/ext/","log.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/java/jre/lib/ext/","mail.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","ras.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","wssec.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","sas.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","soap.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","utils.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","ffdc.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","jmxx.jar",jarsVect);
        validateAndAddJarLocation(wasHome,"/lib/","jflt.jar",jarsVect);
        // j2ee.jar is not added here; setWebSphereHome loads it separately.
        return jarsVect;
    }

    /**
     * Looks for a jar first at wasHome+relPath and then directly under wasHome, and adds the first
     * path that exists. For wasHome "/opt/was" and "admin.jar", it tries /opt/was/lib/admin.jar
     * and then /opt/was/admin.jar (with the platform separator). If neither exists, it throws an
     * Exception naming both places.
     */
    private void validateAndAddJarLocation(String wasHome, String relPath,
                    String jarName,Vector jarsVect) throws Exception {
        String pathInWS = wasHome+relPath;
        String currLoc = wasHome + File.separator;
        if(new File(pathInWS + jarName).exists()) {
            jarsVect.addElement(wasHome+relPath+jarName);
            return;
        }
        else if(new File(currLoc + jarName).exists()) {
            jarsVect.addElement(wasHome+File.separator+jarName);
            return;
        }
        else {
            throw new Exception("The file "+jarName+" is not present under "+pathInWS+" or "+currLoc+" directory");
        }
    }

    /**
     * Calls the AdminClient by reflection. The parameter types are loaded from the shared loader,
     * so the arguments must be instances built from that loader's classes, such as an ObjectName
     * from JMXConverter.
     */
    private void addNotificationListener(Object objectName,Object listener,
                                         Object filter,Object handback) throws Exception {
        Method meth = adminClient.getClass().getMethod("addNotificationListener",
                    new Class[]{classLoader.loadClass("javax.management.ObjectName"),
                                classLoader.loadClass("javax.management.NotificationListener"),
                                classLoader.loadClass("javax.management.NotificationFilter"),
                                Object.class});
        meth.invoke(adminClient,new Object[]{objectName,listener,filter,handback});
    }

    /**
     * Same reflective lookup as addNotificationListener. The listener passed must be the same
     * object that was registered.
     */
    private  void removeNotificationListener(Object objectName,Object listener) throws Exception {
        Method meth = adminClient.getClass().getMethod("removeNotificationListener",
                                  new Class[]{classLoader.loadClass("javax.management.ObjectName"),
                                              classLoader.loadClass("javax.management.NotificationListener")});
        meth.invoke(adminClient,new Object[]{objectName,listener});
    }

    /**
     * Not Supported.
     * @throws UnsupportedOperationException at all times.
     */
    public void addNotificationListener(ObjectName objectName, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException{
        // The public JMX listener overloads are always refused. Listeners are attached only inside
        // installApplication and uninstallApplication, through the private reflective overloads.
        throw new UnsupportedOperationException("addNotificationListener operation not supported");
    }

    /**
     * Not Supported.
     * @throws UnsupportedOperationException at all times.
     */
    public void addNotificationListener(ObjectName objectName, ObjectName listenerName, NotificationFilter notificationFilter, Object handback) throws InstanceNotFoundException{
        throw new UnsupportedOperationException("addNotificationListener operation not supported");
    }

    /**
     * This is used to connect to the remote WebSphere.
     * @param host Host address of the WebSphereServer.
     * @param port Port number of the WebSphereServer.
     * @param info An Object. This should be an instance of java.util.Map
     */
    public void connect(String host,int port,Object info) throws ConnectException {
        connectorHost=host;
        connectorPort=port;
        this.host=host; this.port=port;
        adaptorInfo = info;
        try {
            if ( info instanceof Map ) {
                Map map = (Map)info;
                // The home is set first so the jars are loaded before the AdminClient class is
                // needed.
                if (map.get("WebSphereHome") != null)
                    setWebSphereHome((String)map.get("WebSphereHome"));
                if (map.get("ConnectorType") != null)
                    setConnectorType((String)map.get("ConnectorType"));
                if (map.get("UserName") != null)
                    setUserName((String)map.get("UserName"));
                if (map.get("Password") != null)
                    setPassword((String)map.get("Password"));
            }
            createAdminClient();
            // Reset before the query so a failed or null lookup never leaves the ID of an earlier
            // connection. It stays null when the attribute comes back null.
            mbeanServerID = null;
            Object serverId = getAttribute(new ObjectName("JMImplementation:type=MBeanServerDelegate"),"MBeanServerId");
            if( serverId != null ) {
                mbeanServerID = (String) serverId;
            }
        } catch (Exception e) {
                // Failures from reflective calls arrive wrapped. The cause is unwrapped so the
                // ConnectException carries the WebSphere message and not just the wrapper.
                if(e instanceof InvocationTargetException) {
                    Throwable targetEx = ((InvocationTargetException)e).getTargetException();
                    throw new ConnectException(targetEx.toString());
                }
                throw new ConnectException(e.toString());
            }
        }

        /**
         * Builds the AdminClient, the proxy MBeanServer and the AppManagement proxy. All three
         * come from the shared loader, and the property keys are read from AdminClient's own
         * constants. connectorType must be set before this runs. A value other than "SOAP" or
         * "RMI" leaves the connector-type property unset.
         */
        private void createAdminClient() throws Exception {
            Properties connectProps = new Properties();
            Class acClazz = classLoader.loadClass("com.ibm.websphere.management.AdminClient");

            String connHost = (String) acClazz.getField("CONNECTOR_HOST").get(null);
            String connPort = (String) acClazz.getField("CONNECTOR_PORT").get(null);
            String connType = (String) acClazz.getField("CONNECTOR_TYPE").get(null);
            String soapConnType = (String) acClazz.getField("CONNECTOR_TYPE_SOAP").get(null);
            String rmiConnType = (String) acClazz.getField("CONNECTOR_TYPE_RMI").get(null);
            connectProps.setProperty(connHost,connectorHost);
            connectProps.setProperty(connPort,String.valueOf(connectorPort));
            if(connectorType.equals(CONNECTOR_TYPE_SOAP)){
                connectProps.setProperty(connType,soapConnType);
            } else if(connectorType.equals(CONNECTOR_TYPE_RMI)) {
                connectProps.setProperty(connType,rmiConnType);
            }
            // Security properties are sent only when both user name and password are present. A
            // user name without a password connects without security.
            if(userName != null && password != null){
                String securityEnabled =(String) acClazz.getField("CONNECTOR_SECURITY_ENABLED").get(null);
                String userNameKey = (String) acClazz.getField("USERNAME").get(null);
                String passwordKey = (String) acClazz.getField("PASSWORD").get(null);
                connectProps.setProperty(securityEnabled,"true");
                connectProps.setProperty(userNameKey,userName);
                connectProps.setProperty(passwordKey,password);
            }
            Class acfClazz = classLoader.loadClass("com.ibm.websphere.management.AdminClientFactory");
            Method meth = acfClazz.getMethod("createAdminClient",new Class[]{Properties.class});
            adminClient = meth.invoke(acfClazz,new Object[]{connectProps});
            // All MBeanServer calls in this class go through this proxy. Until connect succeeds,
            // mbeanserver is null and those calls fail.
            mbeanserver = new ProxyMBeanServer(adminClient);
            acfClazz = classLoader.loadClass("com.ibm.websphere.management.application.AppManagementProxy");
            meth = acfClazz.getMethod("getJMXProxyForClient",new Class[]{acClazz});
            // appManagement is the proxy used by checkIfAppExists, installApplication and
            // uninstallApplication. Those methods need a successful connect first.
            appManagement = meth.invoke(acfClazz,new Object[]{adminClient});
        }

        /**
         * This is used to check whether an appllication already exists in WebSphereServer.
         * @param appName Application name.
         */
        public boolean checkIfAppExists(String appName) throws Exception {
            Hashtable hash = new Hashtable();
            Class clazz = classLoader.loadClass("com.ibm.websphere.management.application.AppConstants");
            String str = (String) clazz.getField("APPDEPL_LOCALE").get(null);
            hash.put(str,Locale.getDefault());
            Method meth = appManagement.getClass().getMethod("checkIfAppExists",new Class[]{String.class,
                                Hashtable.class,
                                String.class});
            return ((Boolean)meth.invoke(appManagement,new Object[]{ appName,hash,null})).booleanValue();
        }

        /**
         * This is used to install an appllication in WebSphereServer.
         * @param appName Application name.
         * @param appPath Application path.
         * @param moduleToServer Information about the location of the nodes, servers and clusters.
         *        in the WebSphereServer
         * @param cellName WebSphere cell name.
         * @param nodeName WebSphere node name.
         * @param serverName WebSphere server name.
         * @exception Exception if there is any failure in installing the application.
         */
        public void installApplication(String appName,String appPath,Hashtable moduleToServer,
                                       String cellName,String nodeName,String serverName) 
                            throws Exception {
            Object listener = null;
            Object objName = null;
            try {
                Hashtable hash = new Hashtable();
                Class clazz = classLoader.loadClass("com.ibm.websphere.management.application.AppConstants");
                String str = (String) clazz.getField("APPDEPL_LOCALE").get(null);
                hash.put(str,Locale.getDefault());
                // moduleToServer maps each module entry to its target, as in the
                // "Depend1.jar+META-INF/ejb-jar.xml" keys in main.
                str  = (String) clazz.getField("APPDEPL_MODULE_TO_SERVER").get(null);
                hash.put(str, moduleToServer);
                Set set = queryNames(new ObjectName("*:*,type=AppManagement,node="+nodeName+",cell="+cellName+","+"process="+serverName),null);
                if(set.isEmpty()) {
                    throw new Exception("Unable to find AppManagement MBean ");
                }
                ObjectName amObjName = (ObjectName)set.iterator().next();
                // The query returns a javax.management.ObjectName from this class's loader. It is
                // converted to the WebSphere loader's ObjectName type so the reflective
                // addNotificationListener accepts it.
                objName = JMXConverter.createObjectName(classLoader,amObjName);
                
                clazz = classLoader.loadClass("com.adventnet.adaptors.clients.websphere.DeploymentNotificationListener");
                Method isRunningMethod = clazz.getMethod("isRunning",new Class[]{});
                listener = clazz.newInstance();
                // The listener is registered before installApplication is invoked, so
                // notifications sent while the install runs are not missed.
                addNotificationListener(objName,listener,null,null);
                Method meth = appManagement.getClass().getMethod("installApplication",new Class[]{String.class,
                                                   String.class,
                                                    Hashtable.class,
                                                    String.class});
                System.out.println("Starting installation for "+appName);
                meth.invoke(appManagement,new Object[]{appPath,appName,hash,null});
                // There is no timeout. The loop ends only when the listener's isRunning returns
                // false.
                while(((Boolean)isRunningMethod.invoke(listener,new Object[]{} )).booleanValue()) {
                    System.out.print(".");
                    Thread.sleep(1000);
                }
                System.out.println();
                String error = (String)clazz.getMethod("getError",new Class[]{}).invoke(listener,new Object[]{});
                if(error != null) {
                    throw new Exception("Unable to install the application "+appName+". "+error);
                }
                System.out.println("Finished installing "+appName);
            } finally {
                if(listener != null) {
                    removeNotificationListener(objName,listener);
                }
            }
        }

        /**
         * This is used to start an application in the WebSphereServer.
         * @param appName Application name.
         * @param cellName WebSphere cell name.
         * @param nodeName WebSphere node name.
         * @param serverName WebSphere server name.
         * @exception Exception if there is any failure in starting the application.
         */
        public void startApplication(String appName,String cellName,String nodeName,String serverName) 
                            throws Exception {
            String objNameStr = "*:*,type=ApplicationManager,cell="+cellName+",node="+nodeName+",process="+serverName;
            ObjectName name = new ObjectName(objNameStr);
            Set set = queryNames(name,null);
            if(!set.isEmpty()) {
                ObjectName appManagerObjName = (ObjectName)set.iterator().next();
                System.out.println("Starting application "+appName);
                // This goes through this class's invoke, which throws when the call fails.
                invoke(appManagerObjName,"startApplication",new Object[]{appName},new String[]{String.class.getName()});
                System.out.println("Application started "+appName);
            }
            else {
                throw new Exception("Unable to start the application "+appName+". No ApplicationManagerMBean found. ");
            }    
        }

        /**
         * This is used to un-install an appllication in WebSphereServer.
         * @param appName Application name.
         * @param cellName WebSphere cell name.
         * @param nodeName WebSphere node name.
         * @param serverName WebSphere server name.
         * @exception Exception if there is any failure in un-installing the application.
         */
        public void uninstallApplication(String appName,String cellName,String nodeName,String serverName) throws Exception {
            Object objName = null;
            Object listener = null;
            try {
                Hashtable hash = new Hashtable();
                Class clazz = classLoader.loadClass("com.ibm.websphere.management.application.AppConstants");
                String str = (String) clazz.getField("APPDEPL_LOCALE").get(null);
                hash.put(str,Locale.getDefault());
                Set set = queryNames(new ObjectName("*:*,type=AppManagement,node="+nodeName+",cell="+cellName+","+"process="+serverName),null);
                if(set.isEmpty()) {    
                    throw new Exception("Unable to find AppManagement MBean ");
                }
                ObjectName amObjName = (ObjectName)set.iterator().next();
                objName = JMXConverter.createObjectName(classLoader,amObjName);
                clazz = classLoader.loadClass("com.adventnet.adaptors.clients.websphere.DeploymentNotificationListener");
                Method isRunningMethod = clazz.getMethod("isRunning",new Class[]{});
                listener = clazz.newInstance();
                addNotificationListener(objName,listener,null,null);
                Method meth = appManagement.getClass().getMethod("uninstallApplication",new Class[]{String.class,
                                                    Hashtable.class,
                                                    String.class});
                System.out.println("Uninstalling application "+appName);
                meth.invoke(appManagement,new Object[]{appName,hash,null});
                while(((Boolean)isRunningMethod.invoke(listener,new Object[]{} )).booleanValue()) {
                    System.out.print(".");
                    Thread.sleep(1000);
                }
                System.out.println();
                String error = (String)clazz.getMethod("getError",new Class[]{}).invoke(listener,new Object[]{});
                if(error != null) {
                    throw new Exception("Unable to uninstall the application "+appName+". "+error);
                }
                System.out.println("Finished uninstalling "+appName);
            } finally {
               if(listener != null) {
                   removeNotificationListener(objName,listener);
               }
            }
        }
        
        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInstance createMBean(String className, ObjectName objectName) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
            throw new UnsupportedOperationException("createMBean operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInstance createMBean(String className, ObjectName objectName, ObjectName loaderName) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException  {
            throw new UnsupportedOperationException("createMBean operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInstance createMBean(String className, ObjectName objectName, ObjectName loaderName, Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
            throw new UnsupportedOperationException("createMBean operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInstance createMBean(String className, ObjectName objectName, Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
            throw new UnsupportedOperationException("createMBean operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInputStream deserialize(String className,ObjectName objectName,byte[] bytes) throws InstanceNotFoundException, OperationsException, ReflectionException {
            throw new UnsupportedOperationException("deserialize operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInputStream deserialize(String className, byte[] bytes) throws OperationsException, ReflectionException  {
            throw new UnsupportedOperationException("deserialize operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInputStream deserialize(ObjectName objectName, byte[] bytes) throws InstanceNotFoundException, OperationsException {
            throw new UnsupportedOperationException("deserialize operation not supported");
        }

        /**
         * This is used to disconnect from the WebSphereServer.
         */
        public void disconnect() {
            if (mbeanserver != null) {
                ((ProxyMBeanServer)mbeanserver).dispose();
            }
            // appManagement is cleared along with mbeanserver, so the install, uninstall and check
            // methods need a new connect after this.
            mbeanserver = null;
            appManagement = null;
        }

        /**
         * This is used to get the value of an attribute of a managed resource.
         * @param objectName The object name of the MBean within which the attribute is to be retrieved.
         * @param attributeName The identifier of the attribute to be retrieved.
         * @return Object
         * @exception MBeanException Wraps a java.lang.Exception thrown by the MBean's getter.
         * @exception AttributeNotFoundException 
         * @exception InstanceNotFoundException 
         * @exception ReflectionException Wraps a java.lang.Exception thrown while trying to invoke the getter.
         */
        public Object getAttribute(ObjectName objectName,String attributeName) throws MBeanException,AttributeNotFoundException,InstanceNotFoundException,ReflectionException {
            // connect also uses this to read the MBeanServerId.
            return mbeanserver.getAttribute(objectName,attributeName);
        }

        /**
         * This is used to get the values of several attributes of a managed resource.
         * @param objectName The object name of the MBean within which the attributes are to  be retrieved.
         * @param attributeNames A list of the attributes to be retrieved.
         * @return AttributeList.
         * @exception InstanceNotFoundException 
         * @exception ReflectionException
         */
        public AttributeList getAttributes(ObjectName objectName,String[] attributeNames) throws InstanceNotFoundException,ReflectionException {
            return mbeanserver.getAttributes(objectName,attributeNames);
        }

        /**
         * This is used to get the default domain with this the name of a resource managed by the MBean is used as a prefix.
         * @return String.
         */
        public String getDefaultDomain() {
            return mbeanserver.getDefaultDomain();
        }

        /**
         * This is used to get the number of MBeans registered in the MBeanServer.
         * @return Integer.
         */
        public Integer getMBeanCount() {
            return mbeanserver.getMBeanCount();
        }

        /**
         * This is used to get the management information for an MBean contained in the MBeanServer.
         * @param objectName The object name of the MBean for which management information is to be retrieved.
         * @return MBeanInfo.
         * @exception InstanceNotFoundException
         * @exception IntrospectionException 
         * @exception ReflectionException
         */
        public MBeanInfo getMBeanInfo(ObjectName objectName) throws InstanceNotFoundException,IntrospectionException,ReflectionException {
            return mbeanserver.getMBeanInfo(objectName);
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInstance getObjectInstance(ObjectName objectName) throws InstanceNotFoundException {
            throw new UnsupportedOperationException("getObjectInstance operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public Object instantiate(String className) throws ReflectionException, MBeanException {
            throw new UnsupportedOperationException("instantiate operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public Object instantiate(String className, ObjectName objectName)  throws ReflectionException, MBeanException, InstanceNotFoundException {
            throw new UnsupportedOperationException("instantiate operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public Object instantiate(String className, ObjectName objectName, Object[] params, String[] signature)  throws ReflectionException, MBeanException, InstanceNotFoundException {
            throw new UnsupportedOperationException("instantiate operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public Object instantiate(String className, Object[] params, String[] signature) throws ReflectionException, MBeanException  {
            throw new UnsupportedOperationException("instantiate operation not supported");
        }

        /**
         * This is used to invoke an operation on an MBean.
         * @param objectName The object name of the MBean on which the method is to be invoked.
         * @param operationName The name of the operation to be invoked.
         * @param params An array containing the parameters to be set when the operation is invoked
         * @param signature An array containing the signature of the operation
         * @return Object
         * @exception InstanceNotFoundException 
         * @exception MBeanException Wraps a java.lang.Exception thrown by the MBean's invoked method.
         * @exception ReflectionException Wraps a java.lang.Exception thrown while trying to invoke the method.
         */
        public Object invoke(ObjectName objectName, String operationName,Object[] params, String[] signature) 
                throws InstanceNotFoundException,MBeanException,ReflectionException {
                try {
                    return mbeanserver.invoke(objectName,operationName,params,signature);
                } catch(Exception e) {
                    System.out.println("WebSphereClient : Exception in invoke "+e);
                    if(e instanceof InvocationTargetException) {
                        System.out.println("The InvocationTargetException "+e);
                    }
                    throw e;
                }
        }

        /**
         * This is used to check whether the MBeanserver is connected with 
         * the WebSphere or not.
         * @return Boolean.
         * @exception NoRouteToHostException
         */
        public Boolean isConnectedWithAdaptor() throws NoRouteToHostException {
            // Any cheap remote call counts as a probe here. Success means the connection is live.
            // Any exception is logged and reported as false, never thrown.
            try {
                if (mbeanserver != null) {
                    mbeanserver.getMBeanCount();
                    // A null mbeanserver means never connected, or disconnected, and falls through
                    // to false.
                    return new Boolean(true);
                }
            } catch (Exception e) {
                WebSphereClient.log.warn("",e);
            }
            return new Boolean(false);
        }

        /**
         * This is used to check whether or not the MBean specified by a given
         * object name is an instance of the given class. 
         * @param objectName The name of the MBean. 
         * @param className The name of the class.
         * @return boolean.
         * @exception InstanceNotFoundException 
         */
        public boolean isInstanceOf(ObjectName objectName,String className) throws InstanceNotFoundException {
            return mbeanserver.isInstanceOf(objectName,className);
        }

        /**
         * This is used to check whether the MBeanserver has an MBean with the specified object name is already registered.
         * @return boolean.
         */
        public boolean isRegistered(ObjectName objectName) {
            return mbeanserver.isRegistered(objectName);
        }

        /**
         * Gets MBean controlled by the MBeanServer.
         * @param pattern The object name pattern identifying the MBeans to be retrieved.
         * @param query The query expression to be applied for selecting MBeans 
         * @return Set  Set of ObjectInstances for the selected MBeans.
         */
        public Set queryMBeans(ObjectName pattern, QueryExp query) {
            // Builds ObjectInstances from the names with one getMBeanInfo call per name. Names
            // whose info is null or cannot be read are left out, so the result can be smaller than
            // the name set. A null name set gives an empty set.
            Set names = queryNames(pattern,query);
            if(names == null) {
                return new HashSet(0);
            }
            Set mbeans = new HashSet(names.size());
            Object [] namesarr = names.toArray(); 
            ObjectName oname = null;
            for (int k=0;k<namesarr.length;k++) {
                oname = (ObjectName)namesarr[k];
                MBeanInfo mbeaninfo = null;
                try {
                    mbeaninfo = getMBeanInfo(oname);
                    if (mbeaninfo == null) {
                        continue;
                    }
                } catch (Exception e) {
                    WebSphereClient.log.warn("queryMBeans: "+e.toString());
                    continue;
                }
                mbeans.add(new ObjectInstance(oname,mbeaninfo.getClassName()));
            }
            return mbeans;
        }

        /**
         * Gets the names of MBeans controlled by the MBeanServer.
         * @param name The object name pattern identifying the MBeans to be retrieved.
         * @param query The query expression to be applied for selecting MBeans .
         * @return Set of ObjectName.
         */
        public Set queryNames(ObjectName name,QueryExp query) {
            // installApplication, uninstallApplication, startApplication and queryMBeans all
            // depend on this for their lookups.
            return mbeanserver.queryNames(name,query);
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public ObjectInstance registerMBean(Object resource, ObjectName objectName)  throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
            throw new UnsupportedOperationException("registerMBean operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public void removeNotificationListener(ObjectName objectName, NotificationListener l) throws InstanceNotFoundException,ListenerNotFoundException {
            throw new UnsupportedOperationException("removeNotificationListener operation not supported");
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public void removeNotificationListener(ObjectName objectName,ObjectName l)  throws InstanceNotFoundException,ListenerNotFoundException {
            throw new UnsupportedOperationException("removeNotificationListener operation not supported");
        }
        /**
         * This method is used to send heartbeat to listeners.
         */
        protected void sendHeartBeatEvent() {
            // Protocol.RMI is always reported in the event, whatever connector type is in use.
            HeartBeatEvent heartbeatevent = new HeartBeatEvent(this,host,port,
                                                               Protocol.RMI,
                                                               isSubAgentAlive,
                                                               mbeanServerID);
            // The list is locked while it is walked, so listeners added or removed meanwhile
            // cannot disturb the loop. Each handler runs while the lock is held.
            synchronized(listeners){
                int size = listeners.size();
                for( int i=0;i<size;i++ ){
                    HeartBeatListener listener= (HeartBeatListener)listeners.get(i);
                    listener.handleHeartBeat(heartbeatevent); 
                }
            }
        }

        /**
         * This is used to set the value of a specific attribute of a named MBean.
         * @param objectName The object name of the MBean within which the attribute is to be set.
         * @param attribute The identification of the attribute to be set and the new value.
         * @exception InstanceNotFoundException 
         * @exception AttributeNotFoundException 
         * @exception InvalidAttributeValueException 
         * @exception MBeanException Wraps a java.lang.Exception thrown by the MBean's setter
         * @exception ReflectionException Wraps a java.lang.Exception thrown while trying to invoke the setter
         */
        public void setAttribute(ObjectName objectName, Attribute attribute) 
                        throws InstanceNotFoundException,AttributeNotFoundException,InvalidAttributeValueException,MBeanException,ReflectionException {
            mbeanserver.setAttribute(objectName,attribute);
        }

        /**
         * This is used to set the values of an number of attributes of a named MBean.
         * @param objectName The object name of the MBean within which the attributes are to be set.
         * @param attributeList A list of attributes: The identifications of the attributes to be 
         * set. and the  new values for the attributes to be set.
         * @return AttributeList of the attributes that were set, with their new values.
         * @exception InstanceNotFoundException 
         * @exception ReflectionException 
         */
        public AttributeList setAttributes(ObjectName objectName,AttributeList attributeList) throws InstanceNotFoundException,ReflectionException {
            return mbeanserver.setAttributes(objectName,attributeList);
        }

        /**
         * Not Supported.
         * @throws UnsupportedOperationException at all times.
         */
        public void unregisterMBean(ObjectName objectName)  throws InstanceNotFoundException,MBeanRegistrationException {
            throw new UnsupportedOperationException("unregisterMBean operation not supported");
        }
        
        /**
         * This is an utility method for some basic testing.
         */
        public static void main( String args[] ) throws Exception {
            if(args.length < 4 ) {
                System.out.println("Usage java WebSphereClient <host> <port> <connectorType> <wasHome>");
                return;
            }
            String host = args[0];
            int port = Integer.parseInt(args[1] );
            String connType = args[2];
            String wasHome = args[3];
            String cellName = "samplehost";
            String nodeName = "samplehost";
            String serverName = "server1";
            WebSphereClient client = new WebSphereClient();
            Hashtable hash = new Hashtable();
            hash.put("WebSphereHome",wasHome);
            hash.put("ConnectorType",connType);
            client.connect(host,port,hash);          
            System.out.println("MBeanCount = "+client.getMBeanCount());
            String appName = "Something1";
            boolean appExists = client.checkIfAppExists(appName);
            if(appExists) {
                client.uninstallApplication(appName,cellName,nodeName,serverName);
                System.out.println("After uninstalling Something");
            }
            Hashtable modToServer = new Hashtable();
            // Each key names a module and its deployment descriptor joined by "+". Each value
            // names the target cell, node and server.
            modToServer.put("Depend1.jar+META-INF/ejb-jar.xml","WebSphere:cell=samplehost,node=samplehost,server=server1");
            modToServer.put("Depend2.jar+META-INF/ejb-jar.xml","WebSphere:cell=samplehost,node=samplehost,server=server1");
            modToServer.put("WebApp1.war+WEB-INF/web.xml","WebSphere:cell=samplehost,node=samplehost,server=server1");
            modToServer.put("WebApp2.war+WEB-INF/web.xml","WebSphere:cell=samplehost,node=samplehost,server=server1");
            client.installApplication(appName,"C:/Allow2Web/JS/TestResource/ears/ws50/Something.ear",modToServer,cellName,nodeName,serverName);
            System.out.println("After installing "+appName);
            client.startApplication(appName,cellName,nodeName,serverName);
        }   
}
