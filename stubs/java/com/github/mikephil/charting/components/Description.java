/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry here):
 * the description in a chart's corner; the app only switches it off.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
