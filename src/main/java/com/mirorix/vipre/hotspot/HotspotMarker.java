/*
 * Empty package-private class with no members.
 */
package com.mirorix.vipre.hotspot;

class HotspotMarker {

}
