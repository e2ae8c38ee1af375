package com.adventnet.adaptors.clients;

import javax.management.ObjectName;

/**
 * Carries JMX objects across class loaders.
 */
public class JMXConverter {

    /**
     * Makes the same name as an instance of the loader's own javax.management.ObjectName class.
     * @param loader the loader whose ObjectName class is wanted.
     * @param name the name to carry.
     * @return the name, of the loader's ObjectName class.
     * @exception Exception if the loader's ObjectName cannot be loaded or made.
     */
    public static Object createObjectName(ClassLoader loader, ObjectName name) throws Exception {
        // Only the canonical string crosses loaders, so the copy's key properties come out sorted,
        // e.g. d:b=2,a=1 becomes d:a=1,b=2.
        return loader.loadClass("javax.management.ObjectName")
                     .getConstructor(new Class[]{String.class})
                     .newInstance(new Object[]{name.getCanonicalName()});
    }
}
