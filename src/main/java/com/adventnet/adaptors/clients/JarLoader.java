package com.adventnet.adaptors.clients;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Vector;

/**
 * The class loader over a server's jars. Its parent is the bootstrap loader, so the server's
 * classes come from the jars alone and the JDK's own, such as javax.management, from the JDK.
 * A jar added again, or a class handed in again, is passed over.
 */
public class JarLoader extends URLClassLoader {

    /**
     * @param jars the paths of the jars to load from.
     */
    public JarLoader(Vector jars) {
        // A null parent is the bootstrap loader, so classes on this program's class path are not
        // seen through this loader.
        super(new URL[0], null);
        for (int i = 0; i < jars.size(); i++) {
            addJar((String) jars.elementAt(i));
        }
    }

    /**
     * Adds a jar to load classes from.
     * @param path the path of the jar.
     */
    public void addJar(String path) {
        URL url;
        try {
            url = new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            // Unchecked, since neither the constructor nor loadJar declares the checked exception.
            throw new IllegalArgumentException(path, e);
        }
        // Locked so that two threads adding one jar cannot both pass the check. toURI() makes the
        // path absolute, so the same jar gives the same URL.
        synchronized (this) {
            if (!Arrays.asList(getURLs()).contains(url)) {
                addURL(url);
            }
        }
    }

    /**
     * Adds a jar and loads a class from it.
     * @param path the path of the jar.
     * @param className the class to load.
     * @return the class.
     * @exception ClassNotFoundException if the class is found nowhere.
     */
    public Class loadJar(String path, String className) throws ClassNotFoundException {
        addJar(path);
        return loadClass(className);
    }

    /**
     * Defines a class in this loader from its bytes, unless it is defined here already.
     * @param in the class file; it is read and closed.
     * @param name the class's name.
     * @return the class.
     * @exception IOException if the class file cannot be read.
     */
    public Class addClass(InputStream in, String name) throws IOException {
        try {
            // The class's loading lock keeps a concurrent add or load of the same name from
            // defining it twice, which defineClass would reject with LinkageError.
            synchronized (getClassLoadingLock(name)) {
                Class clazz = findLoadedClass(name);
                if (clazz == null) {
                    byte[] bytes = in.readAllBytes();
                    clazz = defineClass(name, bytes, 0, bytes.length);
                }
                return clazz;
            }
        } finally {
            in.close();
        }
    }
}
