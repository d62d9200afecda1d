/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry here):
 * the bars of a bar chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private List<GradientColor> gradientColors = new ArrayList<>();

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** Gradients for the bars in turn; they repeat when there are more bars. */
    public void setGradientColors(List<GradientColor> gradientColors) {
        this.gradientColors = new ArrayList<>(gradientColors);
    }

    @Override
    public GradientColor getGradientColor(int index) {
        return gradientColors.isEmpty() ? null : gradientColors.get(index % gradientColors.size());
    }
}
