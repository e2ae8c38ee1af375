package com.adventnet.adaptors.clients;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.util.Vector;

/**
 * The base of the clients that connect to an adaptor. While at least one HeartBeatListener is
 * added, a daemon thread beats at once and then every HEARTBEAT_INTERVAL milliseconds: each beat
 * sets isSubAgentAlive from isConnectedWithAdaptor() and calls sendHeartBeatEvent().
 */
public abstract class AbstractClient {

    /**
     * Milliseconds between two heartbeats.
     */
    public static final long HEARTBEAT_INTERVAL = 5000;

    /**
     * Host the client connected to.
     */
    protected String host = null;

    /**
     * Port the client connected to.
     */
    protected int port;

    /**
     * Whether the adaptor answered at the last heartbeat.
     */
    protected boolean isSubAgentAlive = false;

    /**
     * The HeartBeatListeners added; lock it to walk it.
     */
    protected Vector listeners = new Vector();

    /**
     * The information the client was connected with.
     */
    protected Object adaptorInfo = null;

    /**
     * Non-null exactly while listeners is non-empty, and read or written only under the listeners
     * lock. beat() ends once this field no longer names its own thread.
     */
    private Thread heartBeat = null;

    /**
     * Connects to the adaptor.
     * @param host Host address of the adaptor.
     * @param port Port number of the adaptor.
     * @param info Information the client needs to connect.
     * @exception ConnectException if the client cannot connect.
     */
    public abstract void connect(String host, int port, Object info) throws ConnectException;

    /**
     * Disconnects from the adaptor.
     */
    public abstract void disconnect();

    /**
     * Tells whether the adaptor answers.
     */
    public abstract Boolean isConnectedWithAdaptor() throws NoRouteToHostException;

    /**
     * Sends a HeartBeatEvent to each listener.
     */
    protected abstract void sendHeartBeatEvent();

    /**
     * Adds a listener of the heartbeat, and starts the heartbeat if it is the first.
     * @param listener the listener.
     */
    public void addHeartBeatListener(HeartBeatListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            if (heartBeat == null) {
                // Only the first listener starts a thread. After the last one is removed, the next
                // add starts a new thread.
                heartBeat = new Thread(this::beat, "HeartBeat-" + getClass().getName());
                // Daemon, so a running heartbeat does not keep the JVM from exiting.
                heartBeat.setDaemon(true);
                heartBeat.start();
            }
        }
    }

    /**
     * Removes a listener of the heartbeat, and stops the heartbeat if it was the last.
     * @param listener the listener.
     */
    public void removeHeartBeatListener(HeartBeatListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            if (listeners.isEmpty() && heartBeat != null) {
                // The interrupt wakes the sleep at once. Clearing the field also stops a beat that
                // is between sleeps, since beat() checks it each round.
                heartBeat.interrupt();
                heartBeat = null;
            }
        }
    }

    private void beat() {
        Thread self = Thread.currentThread();
        while (true) {
            synchronized (listeners) {
                // An old thread left over from a remove followed by an add sees a different field
                // and ends, instead of beating beside the new one.
                if (heartBeat != self) {
                    return;
                }
            }
            try {
                isSubAgentAlive = isConnectedWithAdaptor().booleanValue();
            } catch (NoRouteToHostException e) {
                isSubAgentAlive = false;
            }
            sendHeartBeatEvent();
            try {
                Thread.sleep(HEARTBEAT_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
