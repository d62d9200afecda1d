package valvotec.library.IndicatorSeekBar;

/** Told of the moves of an {@link IndicatorSeekBar}. */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
