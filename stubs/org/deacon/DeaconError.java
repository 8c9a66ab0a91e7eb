package org.deacon;

/**
 * Stand-in for the Deacon push client library (not served by any registry): an error reported to
 * observers.
 */
public class DeaconError {
    private final String message;
    private final Throwable error;
    private final DeaconErrorType type;

    public DeaconError(String message, Throwable error, DeaconErrorType type) {
        this.message = message;
        this.error = error;
        this.type = type;
    }

    /** The message. */
    public String a() {
        return this.message;
    }

    /** The cause (never null). */
    public Throwable b() {
        return this.error;
    }

    /** The kind of error. */
    public DeaconErrorType c() {
        return this.type;
    }
}
