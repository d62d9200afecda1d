package app.formatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Writes a chart axis value as a whole number followed by the given suffix (ActivityAnalyzeFragment
 * passes "" for plain activity counts).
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
