package com.mirorix.vipre.hotspot;

/**
 * Kind of a scanned hotspot; a lower rank sorts first: known networks, then open, then secured
 * ones.
 */
public enum HotspotCategory {
	KNOWN(0),
	OPEN(1),
	SECURE(2);

	/**
	 * Sort key only; lower ranks come first, so keep the values distinct.
	 */
	private final int rank;

	HotspotCategory(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}
}
