package app.formatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Writes a chart value as a whole-grouped number followed by the suffix given at construction
 * (an empty suffix leaves the number alone).
 */
public class SuffixValueFormatter extends ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,###,##0");
    private final String suffix;

    public SuffixValueFormatter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + suffix;
    }
}
