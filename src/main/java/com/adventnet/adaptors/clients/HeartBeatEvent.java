package com.adventnet.adaptors.clients;

import java.util.EventObject;

/**
 * The state of a client's connection at one heartbeat.
 */
public class HeartBeatEvent extends EventObject {

    /**
     * All fields are final, so an event is a fixed picture of one beat; each beat makes a new
     * event.
     */
    private final String host;
    private final int port;
    private final String protocol;
    private final boolean subAgentAlive;
    /**
     * Read once at connect, so it is the same in every event from one connection.
     */
    private final String mbeanServerId;

    /**
     * @param source the client that beats.
     * @param host the host the client connected to.
     * @param port the port the client connected to.
     * @param protocol the protocol, one of the constants of Protocol.
     * @param subAgentAlive whether the server answered at this beat.
     * @param mbeanServerId the MBeanServerId read when the client connected.
     */
    public HeartBeatEvent(Object source, String host, int port, String protocol,
                          boolean subAgentAlive, String mbeanServerId) {
        // EventObject throws IllegalArgumentException on a null source.
        super(source);
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.subAgentAlive = subAgentAlive;
        this.mbeanServerId = mbeanServerId;
    }

    /**
     * Gets the host the client connected to.
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets the port the client connected to.
     */
    public int getPort() {
        return port;
    }

    /**
     * Gets the protocol.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Tells whether the server answered at this beat.
     */
    public boolean isSubAgentAlive() {
        return subAgentAlive;
    }

    /**
     * Gets the MBeanServerId read when the client connected.
     */
    public String getMBeanServerId() {
        return mbeanServerId;
    }
}
