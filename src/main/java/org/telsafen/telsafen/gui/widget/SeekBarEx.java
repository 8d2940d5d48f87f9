/*
 * SeekBar with a minimum: the base bar runs from 0 to max minus min, and the real value is the
 * base progress plus minValue. setMin re-runs setMax, so the stored max is rebased whenever the
 * minimum changes. setRealProgress and the step helpers convert real values to base progress.
 * Example: min 10 and max 50 give a base max of 40, and a real value of 25 is stored as progress
 * 15.
 */
package org.telsafen.telsafen.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.gms.common.util.Strings;

import org.telsafen.telsafen.AttrIds;

public class SeekBarEx extends AppCompatSeekBar {
    /**
     * Set by the base constructor's setMax (100 unless the layout gives a max), so it has no
     * initializer, which would run after that and reset it.
     */
    private int maxValue;
    private int minValue = 0;

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.seekBarExAttrs);
        int count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            int index = a.getIndex(i);
            // Only index 0, the minimum, is read; the loop stops there, and a blank value leaves
            // the minimum at 0.
            if (index == 0) {
                String value = a.getString(index);
                if (!Strings.isEmptyOrWhitespace(value)) {
                    setMin(Integer.parseInt(value));
                }
                break;
            }// End if
        }// End for #i
        a.recycle();
    }

    public void decreaseProgress(int delta) {
        setRealProgress(getRealProgress() - delta);
    }

    public void increaseProgress(int delta) {
        setRealProgress(getRealProgress() + delta);
    }

    // The underlying progress is stored relative to minValue.
    public int getRealProgress() {
        return super.getProgress() + minValue;
    }

    @Override
    public synchronized void setMax(int max) {
        // The max never drops below the min: with min 10, setMax(5) stores 10 and a base max of 0.
        maxValue = Math.max(max, minValue);
        super.setMax(maxValue - minValue);
    }

    @Override
    public void setMin(int min) {
        // A negative minimum becomes 0.
        minValue = Math.max(min, 0);
        // Re-applies the stored max against the new min; for example, max 100 and min 20 give a
        // base max of 80. Base progress is not shifted, so a raw 30 reads as 30 with min 0 and as
        // 50 after setMin(20).
        setMax(maxValue);
    }

    public void setRealProgress(int progress) {
        // Below the minimum, the base progress is 0, which reads back as the minimum; values above
        // the max are clamped by the base bar.
        if (progress < minValue) {
            super.setProgress(0);
        } else {
            super.setProgress(progress - minValue);
        }
    }

    public SeekBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

}
