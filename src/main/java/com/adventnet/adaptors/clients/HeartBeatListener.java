package com.adventnet.adaptors.clients;

import java.util.EventListener;

/**
 * Receives the heartbeat events of a client it is added to.
 */
public interface HeartBeatListener extends EventListener {

    /**
     * Called at each heartbeat of the client.
     * @param event the client's state at this beat.
     */
    void handleHeartBeat(HeartBeatEvent event);
}
