/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.animation;

/**
 * Easing curves for chart animations. The stand-in does not animate.
 */
public class Easing {

	/** Easing options. */
	public enum EasingOption {
		EaseInOutQuart
	}
}
