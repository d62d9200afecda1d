package valvotec.library.IndicatorSeekBar;

/** The state of an {@link IndicatorSeekBar} while it is being moved. */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
