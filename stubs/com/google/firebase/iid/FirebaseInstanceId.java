package com.google.firebase.iid;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Stand-in for Firebase Instance ID (needs FirebaseApp and Play services, not usable here).
 * Generates one random token per process locally; no server is contacted.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token, generated on first use. */
    public synchronized String getToken() {
        // Never null here, unlike Firebase before its server issues a token.
        if (this.token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            this.token = sb.toString();
        }
        return this.token;
    }

    /** The token for a sender; refused without a sender id. */
    public String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        return getToken();
    }
}
