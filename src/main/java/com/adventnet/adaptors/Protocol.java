package com.adventnet.adaptors;

/**
 * The protocols by which a client reaches an adaptor, as reported in its heartbeat events.
 */
public final class Protocol {

    /**
     * Java RMI.
     */
    public static final String RMI = "RMI";

    /**
     * Holds constants only, so it is never instantiated.
     */
    private Protocol() {
    }
}
