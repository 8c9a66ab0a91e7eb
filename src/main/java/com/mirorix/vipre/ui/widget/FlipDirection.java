package com.mirorix.vipre.ui.widget;

/**
 * Direction in which ViewFlipperHelper turns a view animator to its other side.
 */
public enum FlipDirection {
	/**
	 * LEFT_RIGHT shows the next child; RIGHT_LEFT shows the previous one.
	 */
	LEFT_RIGHT, RIGHT_LEFT
}
