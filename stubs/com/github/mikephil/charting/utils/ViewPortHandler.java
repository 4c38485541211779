/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.utils;

/**
 * Describes the drawing area of a chart; handed to value formatters. Holds nothing here.
 */
public class ViewPortHandler {
}
