package app.music.controls;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.DragLockSeekBar;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * List item for one equalizer band slider. It holds the band's range, its current value and the
 * listener that the slider uses.
 */
public class FreqSliderItem extends AbstractItem<FreqSliderItem.ViewHolder> {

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
        setIdentifier(bandId);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_freq_slider;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * The centre frequency of the equalizer band that the slider drives.
     */
    public String bandLabel() {
        int milliHertz = ((EqBandListener) changeListener).fragment.equalizer.getCenterFreq((short) bandId);
        int hertz = milliHertz / 1000;
        return hertz >= 1000 ? (hertz / 1000) + " kHz" : hertz + " Hz";
    }

    public class ViewHolder extends FastAdapter.ViewHolder<FreqSliderItem>  {

        public final TextView bandLabel;
        public final DragLockSeekBar freqSlider;

        public ViewHolder(View itemView) {
            super(itemView);

            bandLabel = (TextView) itemView.findViewById(R.id.bandFreq);
            freqSlider = (DragLockSeekBar) itemView.findViewById(R.id.freqSlider);
        }

        /**
         * The slider runs from 0 to max - min, so progress is the level above the band's minimum.
         * The listener is set last, so filling the row sends nothing to the equalizer.
         */
        @Override
        public void bindView(FreqSliderItem item, List<?> payloads) {
            bandLabel.setText(item.bandLabel());
            freqSlider.setOnSeekBarChangeListener(null);
            freqSlider.setMax(item.maxValue - item.minValue);
            freqSlider.setProgress(item.currentValue - item.minValue);
            freqSlider.setOnSeekBarChangeListener(item.changeListener);
        }

        @Override
        public void unbindView(FreqSliderItem item) {
            // Keeps the level the user set, for when the row is bound again.
            item.currentValue = item.minValue + freqSlider.getProgress();
            freqSlider.setOnSeekBarChangeListener(null);
        }

    }
}
