package org.deacon;

/**
 * Stand-in for the Deacon push client library (not served by any registry): kinds of push errors.
 */
public enum DeaconErrorType {
    ConnectionError,
    UnknownHostError,
    TimeoutPermanent
}
