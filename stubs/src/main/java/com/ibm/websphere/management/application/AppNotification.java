// Stand-in for the WebSphere admin client API: the user data of the notifications that the
// stand-in server's AppManagement MBean sends about its install and uninstall tasks.
package com.ibm.websphere.management.application;

import java.io.Serializable;

/**
 * The state of an application management task.
 */
public class AppNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    /** InstallApplication or UninstallApplication. */
    public String taskName;

    /** InProgress, Completed or Failed. */
    public String taskStatus;

    public String message;

    public AppNotification(String taskName, String taskStatus, String message) {
        this.taskName = taskName;
        this.taskStatus = taskStatus;
        this.message = message;
    }

    public String toString() {
        return taskName + " " + taskStatus + ": " + message;
    }
}
