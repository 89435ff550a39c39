package app.music.controls;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.DragLockSeekBar;

import i.i.a.b;

/**
 * List item for one equalizer band slider. It holds the band's range, its current value and the
 * listener that the slider uses.
 */
public class FreqSliderItem extends i.i.a.r.a<FreqSliderItem.ViewHolder> {

    public final int bandId;
    public final int minValue;
    public final int maxValue;
    public int currentValue;
    public final SeekBar.OnSeekBarChangeListener changeListener;

    /**
     * currentValue is the only mutable field, while the bounds and listener stay fixed. The range
     * is not checked against currentValue here.
     */
    public FreqSliderItem(int bandId, int minValue, int maxValue, int currentValue, SeekBar.OnSeekBarChangeListener changeListener) {
        this.bandId = bandId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentValue = currentValue;
        this.changeListener = changeListener;
        a = bandId;
    }

    @Override
    public int c() {
        return R.layout.item_freq_slider;
    }

    @Override
    public int b() {
        return 0;
    }

    public class ViewHolder extends b.b_2<FreqSliderItem>  {

        public final TextView bandLabel;
        public final DragLockSeekBar freqSlider;

        public ViewHolder(View itemView) {
            super(itemView);

            bandLabel = (TextView) itemView.findViewById(R.id.bandFreq);
            freqSlider = (DragLockSeekBar) itemView.findViewById(R.id.freqSlider);
        }

    }
}
