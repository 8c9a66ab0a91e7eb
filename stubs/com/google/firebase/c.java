package com.google.firebase;

/**
 * Stand-in for an empty marker interface of the Firebase library (outside code).
 */
public interface c {
}
