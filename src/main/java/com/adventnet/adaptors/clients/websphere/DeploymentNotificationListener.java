package com.adventnet.adaptors.clients.websphere;

import com.ibm.websphere.management.application.AppNotification;

import java.util.Date;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * This class is provided as a convenience for getting information about installing
 * applications.  It listens for the notifications from the application installer
 * and stores the resulting message or error of the install or uninstall task.
 * 
 * Usage:
 *  // create notification listener
 *  DeploymentNotificationListener notificationListener = new DeploymentNotificationListener();
 *
 *  // register notification listener for installer events
 *  ObjectName installer = new ObjectName(installerObjectName);
 *  conn.addNotificationListener(installer, notificationListener, null, null);
 * 
 *  // start the install 
 * 
 * while (notificationListener.isRunning()) {
 *     // Sleep for a while, but check the status of 
 *     // notificationListener.isRunning() often.
 *     Thread.sleep(1000);
 * }
 * 
 */

public class DeploymentNotificationListener implements NotificationListener {

	/**
	 * Starts true, so isRunning() reports running before any notification arrives.
	 */
	private volatile boolean isRunning = true;
	private volatile String errorStr;
	private volatile String message = null;

	public String getMessage() {
		return message;
	}

	public boolean isRunning() {
		return this.isRunning;
	}

	public String getError() {
		return this.errorStr;
	}

	/**
	 * Call this before reusing the listener for another install, otherwise isRunning() still
	 * returns false from the previous task.
	 */
	public void reset() {
		this.isRunning = true;
		this.message = null;
		this.errorStr = null;
	}

	/**
	 * Only install and uninstall tasks change state; any other task name, or a status other than
	 * Completed, Failed or InProgress, leaves the fields as they were. The user data is cast to
	 * AppNotification without a check.
	 */
	public void handleNotification(Notification ntfyObj, Object handback) {
		AppNotification ev = (AppNotification) ntfyObj.getUserData();

		if (ev.taskName.equals("InstallApplication")
				|| ev.taskName.equals("UninstallApplication")) {
			// Completed and Failed both end the wait loop, so callers must check getError() to
			// tell success from failure. A success leaves errorStr as it was, and a failure leaves
			// message as it was.
			if (ev.taskStatus.equals("Completed")) {
				this.message = ev.message;
				this.isRunning = false;
			} else if (ev.taskStatus.equals("Failed")) {
				System.out.println("Installation of the application failed");
				this.errorStr = ev.message;
				this.isRunning = false;
			} else if (ev.taskStatus.equals("InProgress")) {
				this.isRunning = true;
			}
		}

	}

	private void printNotification(Notification ntfyObj) {
		System.out
				.println("------------------------------------------------------");
		System.out.println("* Notification received at "
				+ new Date().toString());
		System.out.println("* type      = " + ntfyObj.getType());
		System.out.println("* message   = " + ntfyObj.getMessage());
		System.out.println("* source    = " + ntfyObj.getSource());
		System.out.println("* seqNum    = "
				+ Long.toString(ntfyObj.getSequenceNumber()));
		System.out.println("* timeStamp = "
				+ new Date(ntfyObj.getTimeStamp()));
		System.out.println("* userData  = " + ntfyObj.getUserData());
		System.out
				.println("------------------------------------------------------");
	}
}
