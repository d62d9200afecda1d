/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry here):
 * ready-made colour palettes for data sets.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * These five palettes hold other RGB values than MPAndroidChart's palettes of the same names,
     * so charts are coloured differently than with the library; getHoloBlue matches it.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(180, 220, 140), Color.rgb(250, 240, 150), Color.rgb(250, 200, 140),
            Color.rgb(160, 210, 240), Color.rgb(250, 150, 150)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(220, 60, 120), Color.rgb(250, 150, 20), Color.rgb(245, 215, 40),
            Color.rgb(100, 180, 90), Color.rgb(40, 130, 200)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 60), Color.rgb(240, 110, 30), Color.rgb(250, 200, 0),
            Color.rgb(60, 160, 60), Color.rgb(30, 90, 180)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(205, 230, 235), Color.rgb(150, 200, 210), Color.rgb(120, 170, 185),
            Color.rgb(90, 130, 150), Color.rgb(50, 90, 110)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(120, 90, 130), Color.rgb(170, 120, 130), Color.rgb(200, 170, 140),
            Color.rgb(140, 180, 160), Color.rgb(110, 150, 190)};

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
