// Stand-in for the WebSphere admin client API: connects with the JDK's JMX RMI connector to the
// stand-in server (standin.StandInServer), whatever connector type is asked for.
package com.ibm.websphere.management;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Makes AdminClients.
 */
public class AdminClientFactory {

    /**
     * Connects to the server that the properties name. Throws when the connector type is missing,
     * no server answers, or the server refuses the credentials.
     */
    public static AdminClient createAdminClient(Properties props) throws IOException {
        String type = props.getProperty(AdminClient.CONNECTOR_TYPE);
        if (!AdminClient.CONNECTOR_TYPE_SOAP.equals(type) && !AdminClient.CONNECTOR_TYPE_RMI.equals(type)) {
            // A missing or unknown type fails here with an unchecked IllegalArgumentException,
            // which is outside the IOException this method declares.
            throw new IllegalArgumentException("No valid connector type given: " + type);
        }
        Map env = new HashMap();
        // Notifications and results are read with this loader, so their classes are the ones
        // that the caller's classes were defined against.
        env.put(JMXConnectorFactory.DEFAULT_CLASS_LOADER, AdminClientFactory.class.getClassLoader());
        // Only the user name and password pair is read from the properties and sent as a String[]
        // credential; no SSL or trust store property is looked at.
        if (Boolean.parseBoolean(props.getProperty(AdminClient.CONNECTOR_SECURITY_ENABLED))) {
            env.put(JMXConnector.CREDENTIALS, new String[] {
                props.getProperty(AdminClient.USERNAME), props.getProperty(AdminClient.PASSWORD)});
        }
        // Both SOAP and RMI requests end up on the JDK's JMX RMI connector, looked up in an RMI
        // registry at host:port under jmxrmi, while the public factory speaks the protocol that
        // was asked for to the server's own connector of that type.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"
            + props.getProperty(AdminClient.CONNECTOR_HOST) + ":" + props.getProperty(AdminClient.CONNECTOR_PORT) + "/jmxrmi");
        return new ConnectedAdminClient(JMXConnectorFactory.connect(url, env).getMBeanServerConnection());
    }

    /**
     * The AdminClient over one JMX connection.
     */
    public static class ConnectedAdminClient implements AdminClient {
        private final MBeanServerConnection connection;

        ConnectedAdminClient(MBeanServerConnection connection) {
            this.connection = connection;
        }

        public Object getAttribute(ObjectName name, String attribute) throws JMException, IOException {
            return connection.getAttribute(name, attribute);
        }

        public AttributeList getAttributes(ObjectName name, String[] attributes) throws JMException, IOException {
            return connection.getAttributes(name, attributes);
        }

        public void setAttribute(ObjectName name, Attribute attribute) throws JMException, IOException {
            connection.setAttribute(name, attribute);
        }

        public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws JMException, IOException {
            return connection.setAttributes(name, attributes);
        }

        public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws JMException, IOException {
            return connection.invoke(name, operation, params, signature);
        }

        public Set queryNames(ObjectName name, QueryExp query) throws IOException {
            return connection.queryNames(name, query);
        }

        public Integer getMBeanCount() throws IOException {
            return connection.getMBeanCount();
        }

        public String getDefaultDomain() throws IOException {
            return connection.getDefaultDomain();
        }

        public MBeanInfo getMBeanInfo(ObjectName name) throws JMException, IOException {
            return connection.getMBeanInfo(name);
        }

        public boolean isInstanceOf(ObjectName name, String className) throws JMException, IOException {
            return connection.isInstanceOf(name, className);
        }

        public boolean isRegistered(ObjectName name) throws IOException {
            return connection.isRegistered(name);
        }

        public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws JMException, IOException {
            connection.addNotificationListener(name, listener, filter, handback);
        }

        public void removeNotificationListener(ObjectName name, NotificationListener listener) throws JMException, IOException {
            connection.removeNotificationListener(name, listener);
        }
    }
}
