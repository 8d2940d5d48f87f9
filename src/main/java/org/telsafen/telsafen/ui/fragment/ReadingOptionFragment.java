/*
 * Shows a popover of reading display options and forwards each change to a Listener: background
 * color, text color scheme, font size, bold, first prayer, continuous scrolling and scroll speed.
 * Hosts call the setters before display to pass initial values. onViewCreated builds the controls
 * and adapters, reading showFirstPrayer and showScrollOptions, so disableFirstPrayer and
 * disableScrollOptions must be called before the view exists. onSetup loads font size, bold and
 * first prayer from the current user's settings. onResume pushes the setter values into the
 * controls. The background seek bar indexes into the keys of Liturgy.themeModes, and moving it can
 * relabel the black-white text color entry when the theme mode changes.
 */
package org.telsafen.telsafen.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.adapter.MapEntryAdapter;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.NumberSelector;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.UserSetting;

public class ReadingOptionFragment extends PopoverFragment {

    public interface Listener {
        void onScrollContinuousChanged(boolean scrollContinuous);

        void onFirstPrayerChanged(Liturgy.PrayerType firstPrayerType);

        void onFontSizeChanged(int fontSize);

        void onBackgroundColorChanged(String color, boolean save);

        void onBoldChanged(boolean bold);

        void onTextColorSchemeChanged(String textColorScheme);

        void onScrollSpeedChanged(int scrollSpeed);
    }

    /**
     * Stays 0 until setFontSize is called; onResume writes it into the selector.
     */
    private int fontSize;
    private boolean scrollContinuous;
    private Listener listener;
    private String textColorScheme;

    private MapEntryAdapter<String, String> textColorAdapter;

    private Spinner firstPrayerSpinner;
    private Spinner textColorSpinner;
    private NumberSelector fontSizeSelector;
    private SwitchCompat boldSwitch;
    private SwitchCompat scrollContinuitySwitch;
    private NumberSelector scrollSpeedSelector;
    private SeekBar backgroundColorBar;

    private int scrollSpeed;

    private MapEntryAdapter<Liturgy.PrayerType, String> firstPrayerAdapter;

    private boolean showFirstPrayer = true;
    private boolean showScrollOptions = true;
    /**
     * While true, first-prayer spinner selections are not reported, so selections made by
     * setSelection or by the initial layout do not look like user changes. The first touch on the
     * spinner sets it to false.
     */
    private boolean firstPrayerUntouched;

    /**
     * Built from the key set of Liturgy.themeModes in its iteration order. The seek bar progress
     * is an index into this list.
     */
    private ArrayList<String> backgroundColorKeys;
    /**
     * Remembers the last applied theme mode so the text color adapter is touched only when the
     * mode actually changes.
     */
    private String currentThemeMode;
    private String defaultBackgroundColor;

    public ReadingOptionFragment() {
        scrollContinuous = false;
        firstPrayerUntouched = true;
        backgroundColorKeys = null;
        currentThemeMode = null;
        defaultBackgroundColor = "#fbf1c7";
        textColorScheme = "colorful";
    }

    private void onFontSizeSelected(NumberSelector selector, int value, boolean fromUser) {
        notifyFontSize(value, fromUser);
    }

    private boolean onFirstPrayerTouch(View view, MotionEvent e) {
        firstPrayerUntouched = false;
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // Handle a touch event for the first prayer selection spinner
            view.performClick();
        }
        // Returning false lets the spinner handle the touch normally; this listener only records
        // that the user touched it.
        return false;
    }

    private void onBoldChanged(CompoundButton button, boolean isChecked) {
        if (listener != null) {
            listener.onBoldChanged(isChecked);
        }
    }

    private void onScrollContinuityChanged(CompoundButton button, boolean isChecked) {
        if (listener != null) {
            listener.onScrollContinuousChanged(isChecked);
        }
    }

    private void onScrollSpeedSelected(NumberSelector selector, int value, boolean fromUser) {
        notifyScrollSpeed(value, fromUser);
    }

    /**
     * A position at or past the end of the key list, or a null key list, is ignored. The
     * relabeling below happens even when notify is false, so the adapter follows silent seek bar
     * changes too.
     */
    private void onBackgroundColorChanged(int position, boolean save, boolean notify) {
        if (backgroundColorKeys != null && position < backgroundColorKeys.size()) {
            String color = backgroundColorKeys.get(position);
            if (textColorAdapter != null) {
                // Update default text colors
                String mode = Liturgy.themeModes.get(color);
                // A color with no mapped mode, or the same mode as before, leaves the adapter
                // alone. Light mode puts the black label with the black-white scheme, and dark
                // mode puts the white label.
                if (mode != null && !mode.equals(currentThemeMode)) {
                    if ("light".equals(mode)) {
                        textColorAdapter.put(getString(R.string.label_reading_content_text_color_black), "black-white");
                    } else if ("dark".equals(mode)) {
                        textColorAdapter.put(getString(R.string.label_reading_content_text_color_white), "black-white");
                    }
                    textColorAdapter.notifyDataSetChanged();
                    // Update current theme mode
                    currentThemeMode = mode;
                }
            }
            // notify only controls the callback. save tells the listener whether this is a final
            // choice (true on touch release) or an intermediate drag step (false).
            if (listener != null && notify) {
                listener.onBackgroundColorChanged(color, save);
            }
        }
    }

    private void notifyFontSize(int newValue, boolean fromUser) {
        // Values with fromUser false are dropped, so programmatic setValue calls are not echoed
        // back to the listener.
        if (listener != null && fromUser) {
            listener.onFontSizeChanged(newValue);
        }
    }

    private void notifyScrollSpeed(int newValue, boolean fromUser) {
        if (listener != null && fromUser) {
            listener.onScrollSpeedChanged(newValue);
        }
    }

    private void onTextColorSchemeSelected(int i) {
        // The scheme sent is the adapter key at the chosen position; out-of-range positions or a
        // missing listener send nothing.
        if (textColorAdapter != null && i < textColorAdapter.getCount() && listener != null) {
            String scheme = textColorAdapter.getKeyAt(i);
            listener.onTextColorSchemeChanged(scheme);
        }
    }

    private void initViews() {

        LinearLayout firstPrayerContainer, scrollContainer;
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        firstPrayerContainer = rootView.findViewById(R.id.firstPrayerContainer);
        scrollContainer = rootView.findViewById(R.id.scrollContainer);

        backgroundColorBar = rootView.findViewById(R.id.backgroundColorSeekBar);
        textColorSpinner = rootView.findViewById(R.id.textColorSchemeSpinner);
        firstPrayerSpinner = rootView.findViewById(R.id.firstPrayerSpinner);

        fontSizeSelector = rootView.findViewById(R.id.fontSizeSelector);
        boldSwitch = rootView.findViewById(R.id.boldSwitch);
        scrollContinuitySwitch = rootView.findViewById(R.id.scrollContinuitySwitch);
        scrollSpeedSelector = rootView.findViewById(R.id.scrollSpeedSelector);

        backgroundColorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, the listener is notified only for user moves, and with save
                // false; the final notification with save true comes from onStopTrackingTouch.
                onBackgroundColorChanged(progress, false, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Empty
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onBackgroundColorChanged(seekBar.getProgress(), true, true);
            }
        });

        textColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onTextColorSchemeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Empty
            }

        });

        fontSizeSelector.setOnValueChangeListener((numberSelector, value, fromUser) -> onFontSizeSelected(numberSelector, value, fromUser));

        // Reset on every view creation so a recreated spinner again ignores its initial selection.
        firstPrayerUntouched = true;
        if (showFirstPrayer) {
            firstPrayerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {

                    if (listener == null || firstPrayerUntouched) {
                        return;
                    }

                    // Position 0 maps to OFFICE_READING and every other position to MORNING,
                    // whatever entries the adapter holds.
                    if (position == 0) {
                        listener.onFirstPrayerChanged(Liturgy.PrayerType.OFFICE_READING);
                    } else {
                        listener.onFirstPrayerChanged(Liturgy.PrayerType.MORNING);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Empty
                }

            });

            firstPrayerSpinner.setOnTouchListener((v, e) -> onFirstPrayerTouch(v, e));
        }

        boldSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBoldChanged(buttonView, isChecked));

        if (showFirstPrayer) {
            firstPrayerContainer.setVisibility(View.VISIBLE);
            // The adapter is reused across view recreation and rebuilt only when missing or empty.
            if (firstPrayerAdapter == null || firstPrayerAdapter.isEmpty()) {
                firstPrayerAdapter = new MapEntryAdapter<>(Liturgy.prayerTitlesByType);
            }
            firstPrayerSpinner.setAdapter(firstPrayerAdapter);
        } else {
            firstPrayerContainer.setVisibility(View.GONE);
        }

        backgroundColorKeys = new ArrayList<>(Liturgy.themeModes.keySet());
        // The maximum is size minus 1 so each step picks exactly one key; e.g. 4 colors give
        // progress 0 to 3.
        backgroundColorBar.setMax(backgroundColorKeys.size() - 1);

        // The three schemes are added in the order colorful, monochrome, black-white, and only
        // when the adapter is missing or empty.
        if (textColorAdapter == null || textColorAdapter.isEmpty()) {
            textColorAdapter = new MapEntryAdapter<>();
            textColorAdapter.add(getString(R.string.label_reading_content_text_color_colorful), "colorful");
            textColorAdapter.add(getString(R.string.label_reading_content_text_color_monochrome), "monochrome");
            textColorAdapter.add(getString(R.string.label_reading_content_text_color_black), "black-white");
        }
        textColorSpinner.setAdapter(textColorAdapter);

        if (showScrollOptions) {
            scrollContinuitySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onScrollContinuityChanged(buttonView, isChecked));
            scrollSpeedSelector.setOnValueChangeListener((numberSelector, value, fromUser) -> onScrollSpeedSelected(numberSelector, value, fromUser));
            // Scroll speed is limited to 5..300 and font size to 10..100.
            scrollSpeedSelector.setMin(5);
            scrollSpeedSelector.setMax(300);
            scrollContainer.setVisibility(View.VISIBLE);
        } else {
            scrollContainer.setVisibility(View.GONE);
        }

        fontSizeSelector.setMin(10);
        fontSizeSelector.setMax(100);

    }

    @Override
    protected void onSetup() {

        // Defaults used when there is no current user or no user settings: size 17, first spinner
        // entry, bold on.
        int fontSize = 17;
        int firstPrayerIndex = 0;
        boolean bold = true;
        UserDto userDto = MainActivity.getCurrentUser();

        if (userDto != null) {
            UserSetting userSetting = MainActivity.getCurrentUser().getUserSettings();
            if (userSetting != null) {
                if (showFirstPrayer) {
                    // firstPrayerAdapter exists only when showFirstPrayer is set, hence the guard.
                    // A negative index, when the setting is not among the adapter keys, leaves the
                    // spinner unchanged.
                    firstPrayerIndex = firstPrayerAdapter.indexOfKey(userSetting.getFirstPrayer());
                }
                fontSize = userSetting.getFontSize();
                bold = userSetting.isBold();
            }
        }

        fontSizeSelector.setValue(fontSize);
        boldSwitch.setChecked(bold);
        if (showFirstPrayer && firstPrayerIndex >= 0) {
            firstPrayerSpinner.setSelection(firstPrayerIndex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        int position;

        fontSizeSelector.setValue(fontSize);
        scrollContinuitySwitch.setChecked(scrollContinuous);
        scrollSpeedSelector.setValue(scrollSpeed);

        position = 0;
        if (backgroundColorKeys != null && backgroundColorKeys.size() > 0) {
            // A default color not found among the keys falls back to position 0.
            position = backgroundColorKeys.indexOf(defaultBackgroundColor);
            if (position < 0) {
                position = 0;
            }
        }
        backgroundColorBar.setProgress(position);

        position = 0;
        if (textColorAdapter != null && textColorAdapter.getCount() > 0) {
            // The scheme is applied only when it is found in the adapter; otherwise the spinner
            // keeps its current item.
            position = textColorAdapter.indexOfKey(textColorScheme);
            if (position >= 0) {
                textColorSpinner.setSelection(position);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reading_option, container, false);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setScrollContinuous(boolean scrollContinuous) {
        this.scrollContinuous = scrollContinuous;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public void setDefaultBackgroundColor(String backgroundColor) {
        this.defaultBackgroundColor = backgroundColor;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setTextColorScheme(String textColorScheme) {
        this.textColorScheme = textColorScheme;
    }

    public void disableScrollOptions() {
        // Must be called before the view is created; initViews reads this flag once.
        showScrollOptions = false;
    }

    public void disableFirstPrayer() {
        // Must be called before the view is created. It also makes onSetup skip the first-prayer
        // lookup.
        showFirstPrayer = false;
    }

}
