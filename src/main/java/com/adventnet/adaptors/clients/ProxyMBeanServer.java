/*
 * Forwards the read, write and invoke calls of the MBeanServer interface to the object given to
 * the constructor, finding each method by name and parameter types at run time. Each forwarding
 * method goes through call(), which invokes the public method of the same name on the held object
 * and unwraps what that method throws. The forwarding method then rethrows the checked exceptions
 * its own signature declares and passes everything else through undeclared(). The held object is
 * the only state; after dispose() clears it, a forwarded call fails with NullPointerException from
 * call(). The remaining interface methods throw through unsupported().
 */
package com.adventnet.adaptors.clients;

import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;

/**
 * An MBeanServer over a WebSphere AdminClient. The AdminClient's classes are not visible to this
 * class's loader, so each call is made by reflection. An exception from the server reaches the
 * caller as it was thrown where the method declares it, and otherwise as an unchecked exception.
 * The calls that are not forwarded throw UnsupportedOperationException.
 */
public class ProxyMBeanServer implements MBeanServer {

    /**
     * Held as Object and reached only by reflection, so no AdminClient type appears in this class;
     * set by the constructor and cleared by dispose().
     */
    private Object adminClient;

    /**
     * @param adminClient the connected AdminClient.
     */
    public ProxyMBeanServer(Object adminClient) {
        this.adminClient = adminClient;
    }

    /**
     * Lets go of the AdminClient; no call can be made after this.
     */
    public void dispose() {
        // Only the reference is dropped and nothing is called on the held object. A later
        // forwarded call gets a NullPointerException from call(), which undeclared() passes on
        // unchanged.
        adminClient = null;
    }

    /**
     * getMethod looks on the held object's runtime class, so the method must be public and its
     * parameter classes must be the very classes in types, such as this class's ObjectName. A
     * missing method or denied access comes out as a checked NoSuchMethodException or
     * IllegalAccessException, which the callers wrap. When the target itself throws, reflection
     * wraps the throwable in InvocationTargetException; the catch rethrows the target's own
     * throwable so callers can test its real type.
     */
    private Object call(String method, Class[] types, Object[] args) throws Exception {
        try {
            return adminClient.getClass().getMethod(method, types).invoke(adminClient, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            // Errors go up as they are; any Exception, checked or not, goes back to the calling
            // method, which sorts it.
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw (Exception) cause;
        }
    }

    /**
     * A RuntimeException such as RuntimeMBeanException reaches the caller unchanged. A checked
     * exception the interface method does not declare, for example an IOException, is wrapped in
     * UndeclaredThrowableException, whose message is the wrapped exception's toString(), so the
     * original text stays visible.
     */
    private static RuntimeException undeclared(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new UndeclaredThrowableException(e, e.toString());
    }

    /**
     * Builds the text "<method> operation not supported", for example "createMBean operation not
     * supported".
     */
    private static UnsupportedOperationException unsupported(String method) {
        return new UnsupportedOperationException(method + " operation not supported");
    }

    /**
     * Gets an attribute of an MBean.
     */
    public Object getAttribute(ObjectName name, String attribute)
            throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
        // This multi-catch must come before catch (Exception): it lets the four declared types
        // through unchanged, and without it they would be wrapped by undeclared(). For example, an
        // InstanceNotFoundException thrown by the held object's getAttribute reaches the caller as
        // itself.
        try {
            return call("getAttribute", new Class[]{ObjectName.class, String.class}, new Object[]{name, attribute});
        } catch (MBeanException | AttributeNotFoundException | InstanceNotFoundException | ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Gets several attributes of an MBean.
     */
    public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException, ReflectionException {
        try {
            // String[].class must match the held method's parameter type exactly for getMethod to
            // find it. The result is cast, so a returned object that is not an AttributeList fails
            // with ClassCastException, which undeclared() passes on.
            return (AttributeList) call("getAttributes", new Class[]{ObjectName.class, String[].class}, new Object[]{name, attributes});
        } catch (InstanceNotFoundException | ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Sets an attribute of an MBean.
     */
    public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
            AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        try {
            // The held method's return value is dropped; only its exceptions matter here.
            call("setAttribute", new Class[]{ObjectName.class, Attribute.class}, new Object[]{name, attribute});
        } catch (InstanceNotFoundException | AttributeNotFoundException | InvalidAttributeValueException
                 | MBeanException | ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Sets several attributes of an MBean.
     */
    public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException, ReflectionException {
        try {
            // The held object's AttributeList is returned as it is, without being compared with
            // the list passed in.
            return (AttributeList) call("setAttributes", new Class[]{ObjectName.class, AttributeList.class}, new Object[]{name, attributes});
        } catch (InstanceNotFoundException | ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Invokes an operation of an MBean.
     */
    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException {
        try {
            // params and signature are two single elements of the argument array, so
            // Object[].class and String[].class are named as parameter types instead of being
            // spread out as varargs.
            return call("invoke", new Class[]{ObjectName.class, String.class, Object[].class, String[].class},
                        new Object[]{name, operationName, params, signature});
        } catch (InstanceNotFoundException | MBeanException | ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Gets the names of the MBeans that match.
     */
    public Set queryNames(ObjectName name, QueryExp query) {
        try {
            // queryNames declares no checked exception, so any checked exception from the held
            // object reaches the caller wrapped in UndeclaredThrowableException.
            return (Set) call("queryNames", new Class[]{ObjectName.class, QueryExp.class}, new Object[]{name, query});
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Gets the number of MBeans.
     */
    public Integer getMBeanCount() {
        try {
            // Empty type and argument arrays select the held object's no-argument method.
            return (Integer) call("getMBeanCount", new Class[0], new Object[0]);
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Gets the default domain.
     */
    public String getDefaultDomain() {
        try {
            return (String) call("getDefaultDomain", new Class[0], new Object[0]);
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Gets the management information of an MBean.
     */
    public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        try {
            return (MBeanInfo) call("getMBeanInfo", new Class[]{ObjectName.class}, new Object[]{name});
        } catch (InstanceNotFoundException | IntrospectionException | ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Tells whether an MBean is an instance of a class.
     */
    public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException {
        try {
            // The Boolean returned through reflection is unboxed here.
            return ((Boolean) call("isInstanceOf", new Class[]{ObjectName.class, String.class}, new Object[]{name, className})).booleanValue();
        } catch (InstanceNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /**
     * Tells whether an MBean is registered.
     */
    public boolean isRegistered(ObjectName name) {
        try {
            return ((Boolean) call("isRegistered", new Class[]{ObjectName.class}, new Object[]{name})).booleanValue();
        } catch (Exception e) {
            throw undeclared(e);
        }
    }

    /** Not supported. */
    public ObjectInstance createMBean(String className, ObjectName name) {
        // Each refused method leaves out the checked exceptions of the interface's signature,
        // which an implementing method may do. It throws before touching the held object, so it
        // behaves the same after dispose().
        throw unsupported("createMBean");
    }

    /** Not supported. */
    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) {
        throw unsupported("createMBean");
    }

    /** Not supported. */
    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature) {
        throw unsupported("createMBean");
    }

    /** Not supported. */
    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature) {
        throw unsupported("createMBean");
    }

    /** Not supported. */
    public ObjectInstance registerMBean(Object object, ObjectName name) {
        throw unsupported("registerMBean");
    }

    /** Not supported. */
    public void unregisterMBean(ObjectName name) {
        throw unsupported("unregisterMBean");
    }

    /** Not supported. */
    public ObjectInstance getObjectInstance(ObjectName name) {
        throw unsupported("getObjectInstance");
    }

    /** Not supported. */
    public Set queryMBeans(ObjectName name, QueryExp query) {
        throw unsupported("queryMBeans");
    }

    /** Not supported. */
    public String[] getDomains() {
        throw unsupported("getDomains");
    }

    /** Not supported. */
    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) {
        throw unsupported("addNotificationListener");
    }

    /** Not supported. */
    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) {
        throw unsupported("addNotificationListener");
    }

    /** Not supported. */
    public void removeNotificationListener(ObjectName name, ObjectName listener) {
        throw unsupported("removeNotificationListener");
    }

    /** Not supported. */
    public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) {
        throw unsupported("removeNotificationListener");
    }

    /** Not supported. */
    public void removeNotificationListener(ObjectName name, NotificationListener listener) {
        throw unsupported("removeNotificationListener");
    }

    /** Not supported. */
    public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) {
        throw unsupported("removeNotificationListener");
    }

    /** Not supported. */
    public Object instantiate(String className) {
        throw unsupported("instantiate");
    }

    /** Not supported. */
    public Object instantiate(String className, ObjectName loaderName) {
        throw unsupported("instantiate");
    }

    /** Not supported. */
    public Object instantiate(String className, Object[] params, String[] signature) {
        throw unsupported("instantiate");
    }

    /** Not supported. */
    public Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature) {
        throw unsupported("instantiate");
    }

    /** Not supported. */
    public ObjectInputStream deserialize(ObjectName name, byte[] data) {
        throw unsupported("deserialize");
    }

    /** Not supported. */
    public ObjectInputStream deserialize(String className, byte[] data) {
        throw unsupported("deserialize");
    }

    /** Not supported. */
    public ObjectInputStream deserialize(String className, ObjectName loaderName, byte[] data) {
        throw unsupported("deserialize");
    }

    /** Not supported. */
    public ClassLoader getClassLoaderFor(ObjectName mbeanName) {
        throw unsupported("getClassLoaderFor");
    }

    /** Not supported. */
    public ClassLoader getClassLoader(ObjectName loaderName) {
        throw unsupported("getClassLoader");
    }

    /** Not supported. */
    public ClassLoaderRepository getClassLoaderRepository() {
        throw unsupported("getClassLoaderRepository");
    }
}
