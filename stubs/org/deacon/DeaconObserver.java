package org.deacon;

/**
 * Stand-in for the Deacon push client library (not served by any registry): receives push events.
 */
public interface DeaconObserver {
    /** Channel info: the server's last message id on the channel. */
    void a(String channel, int lastMessageId);

    /** A pushed message. */
    void a(DeaconResponse response);

    /** State change. */
    void a(boolean running, boolean connected);

    /** An error. */
    void a(DeaconError error);

    /** The connection was lost. */
    void b(DeaconError error);
}
