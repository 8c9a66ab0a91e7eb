/*
 * Identifies a scan request by its request code alone: equals and hashCode ignore the service and
 * the mutable pending flag.
 */
package com.mirorix.vipre.scan;

class ScanRequestKey {
    public final int requestCode;
    public boolean pending;
    final ScanService service; // not part of identity

    public ScanRequestKey(ScanService service, int requestCode) {
        this.service = service;
        this.requestCode = requestCode;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ScanRequestKey) {
            ScanRequestKey that = (ScanRequestKey) other;
            return this.requestCode == that.requestCode;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Computes (41 + code) * 41, so code 2 gives 1763; equal codes always give equal hashes,
        // as equals requires.
        return (41 + requestCode) * 41;
    }
}
