// Stand-in for the WebSphere admin client API: the keys of the preferences Hashtable that
// WebSphereClient hands to the application management calls.
package com.ibm.websphere.management.application;

/**
 * Preference keys of the application management calls.
 */
public interface AppConstants {

    /** The caller's java.util.Locale. */
    String APPDEPL_LOCALE = "locale";

    /** A Hashtable from "module+descriptor" to its target, "WebSphere:cell=C,node=N,server=S". */
    String APPDEPL_MODULE_TO_SERVER = "moduleToServer";
}
