/*
 * Identifies a request by its id alone, so equality and hashing ignore service and enabled.
 * Example: id 1 hashes to 41 * (1 + 41) = 1722.
 */
package com.mirorix.vipre;

class RequestKey {
    final VipreRESTService service;
    public final int id;
    public boolean enabled;
    public RequestKey(VipreRESTService service, int id) {
        this.service = service;
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RequestKey && id == ((RequestKey) obj).id;
    }

    @Override
    public int hashCode() {
        int result = 41;
        result = 41 * (id + result);
        return result;
    }
}
