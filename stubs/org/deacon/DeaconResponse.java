package org.deacon;

/**
 * Stand-in for the Deacon push client library (not served by any registry): one pushed message.
 */
public class DeaconResponse {
    private final String channel;
    private final int id;
    private final String payload;

    public DeaconResponse(String channel, int id, String payload) {
        this.channel = channel;
        this.id = id;
        this.payload = payload;
    }

    /** The payload. */
    public String a() {
        return this.payload;
    }

    /** The channel. */
    public String b() {
        return this.channel;
    }

    /** The message id. */
    public int c() {
        return this.id;
    }
}
