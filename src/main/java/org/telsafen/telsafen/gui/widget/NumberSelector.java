/*
 * Compound control that inflates a seek bar, a value label and increase/decrease buttons, and
 * reports value changes to one listener. The value lives in SeekBarEx as real progress, which is
 * the raw progress plus the minimum. The seek bar listener updates the label and notifies on every
 * change, while the buttons step the value by one. Construction inflates first, then wires the
 * listeners, then applies the XML min, max and value, so the initial value already reaches the
 * label.
 */
package org.telsafen.telsafen.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.common.util.Strings;

import org.telsafen.telsafen.AttrIds;
import org.telsafen.telsafen.R;

public class NumberSelector extends LinearLayoutCompat {
    private OnValueChangeListener valueListener;

    /**
     * Each attribute is applied as it is met and parsed with Integer.parseInt, so non-numeric text
     * throws during construction. A value below the minimum applied so far becomes that minimum;
     * for example, min 5 and value 3 give 5.
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.numberSelectorAttrs);
        int count = a.getIndexCount();
        SeekBarEx seekBar;
        for (int i = 0; i < count; ++i) {
            int index = a.getIndex(i);
            // 0: max, 1: min, 2: value
            if (index == 1 || index == 0 || index == 2) {
                String value = a.getString(index);
                if (!Strings.isEmptyOrWhitespace(value)) {
                    seekBar = findViewById(R.id.seekBar);
                    if (index == 1) {
                        seekBar.setMin(Integer.parseInt(value));
                    } else if (index == 0) {
                        seekBar.setMax(Integer.parseInt(value));
                    } else {
                        seekBar.setRealProgress(Integer.parseInt(value));
                    }
                }
            }
        }
        a.recycle();
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.number_selector, this);
        setupListeners();
        initAttributes(attrs);
    }

    private void onIncreaseClick(View view) {
        SeekBarEx seekBar = findViewById(R.id.seekBar);
        // If the progress really changes, the seek bar listener has already reported it with
        // fromUser false, so the listener hears the same value again here with true. At the
        // maximum nothing changes and only this call fires.
        seekBar.increaseProgress(1);
        if (valueListener != null) {
            valueListener.onValueChange(this, seekBar.getRealProgress(), true);
        }// End #valueListener
    }

    private void onDecreaseClick(View view) {
        SeekBarEx seekBar = findViewById(R.id.seekBar);
        // At the minimum the raw progress stays 0, so only this call with fromUser true fires.
        seekBar.decreaseProgress(1);
        if (valueListener != null) {
            valueListener.onValueChange(this, seekBar.getRealProgress(), true);
        }// End #valueListener
    }

    /**
     * Recurses so every descendant is toggled, not just direct children, and nested groups are set
     * after their own children.
     */
    private void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
                child.setEnabled(enabled);
            } // End if
            else if (child != null) {
                child.setEnabled(enabled);
            } // End else if
        }// End for #i
    }

    private void setupListeners() {
        SeekBarEx seekbar = findViewById(R.id.seekBar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the real value, not the raw offset progress.
                int realProgress = ((SeekBarEx) seekBar).getRealProgress();
                UvnTextView valueText = findViewById(R.id.valueText);
                valueText.setText(String.valueOf(realProgress));
                if (valueListener != null) {
                    valueListener.onValueChange(NumberSelector.this, realProgress, fromUser);
                }// End #valueListener
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.increaseButton).setOnClickListener(this::onIncreaseClick);
        findViewById(R.id.decreaseButton).setOnClickListener(this::onDecreaseClick);
    }

//region Getters & Setters

    public int getMax() {
        return ((SeekBarEx) findViewById(R.id.seekBar)).getMax();
    }

    public int getValue() {
        return ((SeekBarEx) findViewById(R.id.seekBar)).getRealProgress();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The bar and buttons are switched too, so a disabled selector ignores taps and drags.
        setChildrenEnabled(this, enabled);
    }

    /**
     * Sets the real maximum; SeekBarEx converts it to the raw range.
     */
    public void setMax(int max) {
        ((SeekBarEx) findViewById(R.id.seekBar)).setMax(max);
    }

    public void setMin(int min) {
        ((SeekBarEx) findViewById(R.id.seekBar)).setMin(min);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueListener = listener;
    }// End #setOnValueChangeListener(...)

    /**
     * Values below the minimum become the minimum.
     */
    public void setValue(int value) {
        ((SeekBarEx) findViewById(R.id.seekBar)).setRealProgress(value);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberSelector numberSelector, int value, boolean fromUser);
    }// End interface
//endregion

//region Constructors
    public NumberSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }// End #NumberSelector(...)
//endregion
}// End class
