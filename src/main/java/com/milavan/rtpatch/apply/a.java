/*
 * Public interface that declares no members.
 */
package com.milavan.rtpatch.apply;

public interface a {
}
