// Stand-in for the WebSphere admin client API: only the members that WebSphereClient and
// ProxyMBeanServer call, written from those callers.
package com.ibm.websphere.management;

import java.io.IOException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * A connection to the server's MBeans, made by {@link AdminClientFactory}.
 */
public interface AdminClient {

    String CONNECTOR_HOST = "host";
    String CONNECTOR_PORT = "port";
    String CONNECTOR_TYPE = "type";
    String CONNECTOR_TYPE_SOAP = "SOAP";
    String CONNECTOR_TYPE_RMI = "RMI";
    String CONNECTOR_SECURITY_ENABLED = "securityEnabled";
    String USERNAME = "username";
    String PASSWORD = "password";

    /**
     * Every method here declares JMException and IOException, while the public WebSphere
     * AdminClient reports connection failures with its own ConnectorException.
     */
    Object getAttribute(ObjectName name, String attribute) throws JMException, IOException;

    AttributeList getAttributes(ObjectName name, String[] attributes) throws JMException, IOException;

    void setAttribute(ObjectName name, Attribute attribute) throws JMException, IOException;

    AttributeList setAttributes(ObjectName name, AttributeList attributes) throws JMException, IOException;

    Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws JMException, IOException;

    Set queryNames(ObjectName name, QueryExp query) throws IOException;

    Integer getMBeanCount() throws IOException;

    String getDefaultDomain() throws IOException;

    MBeanInfo getMBeanInfo(ObjectName name) throws JMException, IOException;

    boolean isInstanceOf(ObjectName name, String className) throws JMException, IOException;

    boolean isRegistered(ObjectName name) throws IOException;

    void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws JMException, IOException;

    void removeNotificationListener(ObjectName name, NotificationListener listener) throws JMException, IOException;
}
