/*
 * Shows a popover where the user picks a date and a prayer, and for the daytime prayer one of its
 * hours. The pick is kept in a PrayerSelection the fragment owns, and it goes to a Listener when
 * confirmed. onViewCreated finds and wires the views, then onResume sets the calendar's allowed
 * range and selected day and repaints the stored pick through restoreSelection. Three panels swap
 * with the summary layout: the calendar, the prayer list, and a daytime-hour list nested in the
 * prayer list. Opening a panel hides the summary and closing it shows the summary again.
 * selectPrayer and selectDaytimeHour call each other to clear the old highlight before marking the
 * new one, so the selection object and the two view maps must stay in step.
 */
package org.telsafen.telsafen.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.DayHighlightDecorator;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.UvnTextView;
import org.telsafen.telsafen.model.dto.PrayerSelection;
import org.telsafen.telsafen.model.dto.UserDto;

public class PrayerSelectionFragment extends PopoverFragment {

    public interface Listener {
        void onSelected(PrayerSelection prayerSelection);
    }

    private static final int BROWN_TEXT_COLOR = Color.parseColor("#B5945C");
    private static final int RED_TEXT_COLOR = Color.parseColor("#C02323");
    private static final int HOUR_SELECTED_TEXT_COLOR = Color.parseColor("#BE000D");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#E4C93F");
    /**
     * Shared by every instance because it is static. The radii array holds x/y pairs in the order
     * top-left, top-right, bottom-right, bottom-left, so only the two bottom corners get a radius
     * of 7 px.
     */
    private static final GradientDrawable HIGHLIGHT_BACKGROUND = new GradientDrawable();

    static {
        HIGHLIGHT_BACKGROUND.setCornerRadii(new float[]{0, 0, 0, 0, 7, 7, 7, 7});
        HIGHLIGHT_BACKGROUND.setColor(HIGHLIGHT_COLOR);
    }

    private ConstraintLayout selectionLayout;
    private UvnTextView dayText;
    private UvnTextView weekdayText;
    private UvnTextView monthYearText;
    private UvnTextView prayerText;
    private ConstraintLayout calendarContainer;
    private MaterialCalendarView calendarView;
    private FrameLayout prayerSelContainer;
    private ConstraintLayout prayerListLayout;
    private LinearLayout daytimeHourListLayout;
    private UvnTextView eveningPrayerLabel;

    /**
     * Final and owned by this fragment: setSelection copies into it, and confirmSelection hands
     * this same object to the listener.
     */
    private final PrayerSelection selection = new PrayerSelection();

    private Listener listener;
    private Date startDate;
    private Date endDate;
    private String eveningSuffix;

    /**
     * Keys are PrayerType strings, preset with null so bindPrayerViews stores only views whose tag
     * is one of these keys. A key with no bound view stays null, which selectPrayer treats as a
     * no-op.
     */
    private final HashMap<String, TextView> prayerViews = new HashMap<String, TextView>() {{
        put(Liturgy.PrayerType.OFFICE_READING.toString(), null);
        put(Liturgy.PrayerType.MORNING.toString(), null);
        put(Liturgy.PrayerType.DAYTIME.toString(), null);
        put(Liturgy.PrayerType.EVENING.toString(), null);
        put(Liturgy.PrayerType.NIGHT.toString(), null);
    }};

    /**
     * Same scheme as prayerViews, for the three daytime hours.
     */
    private final HashMap<String, TextView> daytimeHourViews = new HashMap<String, TextView>() {{
        put(Liturgy.DaytimeHour.DAYTIME_3.toString(), null);
        put(Liturgy.DaytimeHour.DAYTIME_6.toString(), null);
        put(Liturgy.DaytimeHour.DAYTIME_9.toString(), null);
    }};

    /**
     * Although reached from the prayer selection button, this opens the whole prayer list, not
     * just the evening entry. It first relabels the evening entry, adding the suffix after a space
     * when the suffix is non-empty: title "A" and suffix "B" give "A B".
     */
    private void showEveningPrayer() {

        String prayerName = Liturgy.prayerTitles.get(Liturgy.PrayerType.EVENING.getValue());
        String text;

        if (!TextUtils.isEmpty(eveningSuffix)) {
            text = prayerName + " " + eveningSuffix;
        } else {
            text = prayerName;
        }

        eveningPrayerLabel.setText(text);

        prayerSelContainer.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.GONE);

    }

    private void hidePrayerSelection() {
        // Collapsing the hour list here makes the next opening of the prayer list start collapsed.
        daytimeHourListLayout.setVisibility(View.GONE);
        prayerSelContainer.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.VISIBLE);
    }

    private void onPrayerClicked(@NonNull View prayerView) {

        // While the hour list is open, any tap only collapses it and selects nothing.
        if (daytimeHourListLayout.getVisibility() == View.VISIBLE) {
            daytimeHourListLayout.setVisibility(View.GONE);
        } else if (Liturgy.PrayerType.DAYTIME.matchesName(prayerView.getTag().toString())) {
            daytimeHourListLayout.setVisibility(View.VISIBLE);
        } else {
            selectPrayer((TextView) prayerView, true);
            prayerSelContainer.setVisibility(View.GONE);
            selectionLayout.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings("unused")
    private void confirmSelection() {
        // Dismisses before notifying; the listener receives the fragment's own selection object,
        // not a copy.
        dismiss();
        if (listener != null) {
            listener.onSelected(selection);
        }
    }

    @SuppressWarnings("all")
    private void bindPrayerViews() {
        // Bind views with prayers
        View.OnClickListener onPrayerClickListener = v ->
                onPrayerClicked(v);
        // Only direct children that are TextViews with a tag are wired; untagged children get no
        // click listener.
        for (int i = 0, count = prayerListLayout.getChildCount(); i < count; ++i) {
            final View prayerView = prayerListLayout.getChildAt(i);
            if (prayerView instanceof TextView && prayerView.getTag() != null) {
                TextView prayerTextView = (TextView) prayerView;
                prayerTextView.setOnClickListener(onPrayerClickListener);
                String code = prayerTextView.getTag().toString();
                if (prayerViews.containsKey(code)) {
                    prayerViews.put(code, prayerTextView);
                }
            }
        }

        // Bind views with daytime hours
        View.OnClickListener onDaytimeHourClickListener = v ->
                onDaytimeHourClick(v);
        // Unlike the prayer loop, this loop applies no type or tag filter and wires every child of
        // the hour list.
        for (int i = 0, count = daytimeHourListLayout.getChildCount(); i < count; ++i) {
            final View hourView = daytimeHourListLayout.getChildAt(i);
            hourView.setOnClickListener(onDaytimeHourClickListener);
            String code = hourView.getTag().toString();
            if (daytimeHourViews.containsKey(code)) {
                daytimeHourViews.put(code, (TextView) hourView);
            }
        }
    }

    private void restoreSelection() {
        // A missing date defaults to a new CalendarDate, so showDate always receives a non-null
        // value.
        if (selection.getDate() == null) {
            selection.setDate(new CalendarDate());
        }
        showDate(selection.getDate());
        if (selection.getPrayerCode() != null && prayerViews.containsKey(selection.getPrayerCode().toString())) {
            // A daytime pick with a known hour is restored through selectDaytimeHour, which also
            // selects the daytime prayer. Any other known prayer goes through selectPrayer.
            if (Liturgy.PrayerType.DAYTIME.equals(selection.getPrayerCode())
                    && selection.getDaytimeHourCode() != null
                    && daytimeHourViews.containsKey(selection.getDaytimeHourCode().toString())) {
                selectDaytimeHour(daytimeHourViews.get(selection.getDaytimeHourCode().toString()), true);
            } else {
                selectPrayer(prayerViews.get(selection.getPrayerCode().toString()), true);
            }
        }
    }

    /**
     * When selecting, selectPrayer runs first and clears the old hour. Example: switching from
     * hour 6 to hour 9 unhighlights 6 and nulls the hour code inside selectPrayer, then highlights
     * 9 and stores its code. Deselecting only resets colors and the hour code, and leaves the
     * prayer code as it is.
     */
    private void selectDaytimeHour(@Nullable TextView daytimeHourTextView, boolean selected) {

        if (daytimeHourTextView == null) {
            return;
        }

        if (selected) {
            selectPrayer(prayerViews.get(Liturgy.PrayerType.DAYTIME.toString()), true);
            if (selection.getDaytimeHourCode() != null) {
                selectDaytimeHour(daytimeHourViews.get(selection.getDaytimeHourCode().toString()), false);
            }
            // Different type of background used for different type of corner in same color
            if (TextUtils.equals(Liturgy.DaytimeHour.DAYTIME_9.toString(), daytimeHourTextView.getTag().toString())) {
                daytimeHourTextView.setBackground(HIGHLIGHT_BACKGROUND);
            } else {
                daytimeHourTextView.setBackgroundColor(HIGHLIGHT_COLOR);
            }
            daytimeHourTextView.setTextColor(HOUR_SELECTED_TEXT_COLOR);
            selection.setDaytimeHourCode(daytimeHourTextView.getTag().toString());
            // Update prayer description
            String description = String.format(Locale.US, "%s_%s",
                    selection.getPrayerCode().getValue(), selection.getDaytimeHourCode().getValue());
            prayerText.setText(Liturgy.prayerTitles.get(description));
        } else {
            daytimeHourTextView.setBackground(null);
            daytimeHourTextView.setTextColor(Color.WHITE);
            selection.setDaytimeHourCode((Liturgy.DaytimeHour) null);
        }

    }

    /**
     * Selecting first unhighlights the previously selected prayer view and clears any chosen hour,
     * then marks this view red and stores its tag as the prayer code. Deselecting only restores
     * the brown text and leaves the stored code, because every caller is about to overwrite it.
     */
    private void selectPrayer(@Nullable TextView prayerTextView, boolean selected) {

        if (prayerTextView == null) {
            return;
        }

        if (selected) {

            if (selection.getPrayerCode() != null) {
                selectPrayer(prayerViews.get(selection.getPrayerCode().toString()), false);
            }

            if (selection.getDaytimeHourCode() != null) {
                selectDaytimeHour(daytimeHourViews.get(selection.getDaytimeHourCode().toString()), false);
            }

            prayerTextView.setTextColor(RED_TEXT_COLOR);
            selection.setPrayerCode(prayerTextView.getTag().toString());
            String text = Liturgy.prayerTitles.get(selection.getPrayerCode().getValue());

            if (Liturgy.PrayerType.EVENING.equals(selection.getPrayerCode())
                    && !TextUtils.isEmpty(eveningSuffix)) {
                // Only the evening prayer gets the suffix, separated by a space and only when the
                // suffix is non-empty.
                text += " " + eveningSuffix;
            }

            prayerText.setText(text);

        } else {
            prayerTextView.setBackground(null);
            prayerTextView.setTextColor(BROWN_TEXT_COLOR);
        }

    }

    private void showDate(@NonNull CalendarDate date) {

        // The day is zero-padded to two digits, e.g. 5 gives "05". Locale.US keeps the digits
        // Western whatever the device locale.
        dayText.setText(String.format(Locale.US, "%02d", date.getDayOfMonth()));
        monthYearText.setText(String.format(Locale.US, "tháng %d, năm %d", date.getMonth(), date.getYear()));
        weekdayText.setText(date.getWeekdayName());

        // Sunday is shown in the red info color and every other weekday in brown.
        if (date.getDayOfWeek() == Calendar.SUNDAY) {
            weekdayText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                    R.color.info_red_text_color));
        } else {
            weekdayText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                    R.color.brown_text_color));
        }

    }

    private void initViews() {

        // getView is only non-null once onCreateView has returned, which is why this runs from
        // onViewCreated.
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        selectionLayout = rootView.findViewById(R.id.selectionContainer);
        dayText = rootView.findViewById(R.id.selDayText);
        weekdayText = rootView.findViewById(R.id.selWeekdayText);
        monthYearText = rootView.findViewById(R.id.selMonthYearText);
        prayerText = rootView.findViewById(R.id.selPrayerText);
        calendarContainer = rootView.findViewById(R.id.calendarContainer);
        calendarView = rootView.findViewById(R.id.calendarView);
        prayerSelContainer = rootView.findViewById(R.id.prayerSelContainer);
        prayerListLayout = rootView.findViewById(R.id.prayerSelList);
        daytimeHourListLayout = rootView.findViewById(R.id.daytimeHourSelList);
        eveningPrayerLabel = rootView.findViewById(R.id.eveningPrayerText);

        rootView.findViewById(R.id.calendarButton).setOnClickListener(this::onCalendarButtonClick);
        calendarView.setOnDateChangedListener(this::onDateChanged);
        rootView.findViewById(R.id.calendarCloseButton).setOnClickListener(this::onCalendarCloseClick);
        rootView.findViewById(R.id.prayerSelButton).setOnClickListener(this::onPrayerSelButtonClick);
        prayerSelContainer.setOnClickListener(this::onPrayerSelContainerClick);

        // Needs prayerListLayout and daytimeHourListLayout to be assigned above first.
        bindPrayerViews();

        rootView.findViewById(R.id.prayerSelCloseButton).setOnClickListener(this::onPrayerSelCloseClick);
        rootView.findViewById(R.id.prayerViewButton).setOnClickListener(this::onPrayerViewButtonClick);
        rootView.findViewById(R.id.currentPrayerButton).setOnClickListener(this::onCurrentPrayerButtonClick);

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);

    }

    @SuppressWarnings("all")
    private void onCalendarButtonClick(View calendarButton) {
        showCalendar();
    }

    @SuppressWarnings("all")
    private void onDateChanged(MaterialCalendarView widget, CalendarDay calendarDay, boolean selected) {
        applyDate(calendarDay, selected);
    }

    @SuppressWarnings("all")
    private void onCalendarCloseClick(View calendarCloseButton) {
        hideCalendar();
    }

    @SuppressWarnings("all")
    private void onPrayerSelButtonClick(View prayerSelButton) {
        showEveningPrayer();
    }

    @SuppressWarnings("all")
    private void onPrayerSelContainerClick(View prayerSelContainer) {
        // A tap on the panel backdrop first collapses an open hour list; a second tap closes the
        // prayer panel.
        if (daytimeHourListLayout.getVisibility() == View.VISIBLE) {
            daytimeHourListLayout.setVisibility(View.GONE);
        } else {
            hidePrayerSelection();
        }
    }

    @SuppressWarnings("all")
    private void onPrayerSelCloseClick(View prayerSelCloseButton) {
        hidePrayerSelection();
    }

    @SuppressWarnings("all")
    private void onPrayerViewButtonClick(View prayerViewButton) {
        confirmSelection();
    }

    @SuppressWarnings("all")
    private void onCurrentPrayerButtonClick(View currentPrayerButton) {
        selectCurrentPrayer();
    }

    private void showCalendar() {
        calendarContainer.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.GONE);
    }

    private void hideCalendar() {
        calendarContainer.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.VISIBLE);
    }

    private void selectCurrentPrayer() {
        dismiss();
        if (listener != null) {
            // Passing null instead of the selection tells the listener the user asked for the
            // current prayer rather than a specific pick.
            listener.onSelected(null);
        }
    }

    private void applyDate(@Nullable CalendarDay calendarDay, boolean selected) {
        // Deselection events are ignored, so the stored date stays until another day is picked.
        if (selected) {
            selection.setDate(new CalendarDate(calendarDay));
            showDate(selection.getDate());
            hideCalendar();
        }
    }

    @SuppressWarnings("unused")
    private void onDaytimeHourClick(View view) {
        selectDaytimeHour((TextView) view, true);
        daytimeHourListLayout.setVisibility(View.GONE);
        prayerSelContainer.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only read in onResume. The user-derived range replaces these values when a current user
     * exists and either of them is null.
     */
    public void setDateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setEveningSuffix(String eveningSuffix) {
        this.eveningSuffix = eveningSuffix;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        Date startDate, endDate;
        UserDto user = MainActivity.getCurrentUser();

        // Decorators are cleared on every resume so the today highlight does not stack up.
        calendarView.removeDecorators();

        if (user != null && (this.startDate == null || this.endDate == null)) {
            if (user.getOnlineDateRange() != null) {
                // Dates from a week before today are available for selection
                startDate = user.getToday().plusDays(-7).getDate();

                endDate = user.getToday().plusDays(user.getOnlineDateRange()).getDate();

            } else {
                startDate = null;
                endDate = null;
            }

            CalendarDate todayDate = user.getToday();

            // Today is highlighted only when it lies inside the computed range.
            if (todayDate != null && todayDate.isOnOrAfter(startDate) && todayDate.isOnOrBefore(endDate)) {
                calendarView.addDecorator(new DayHighlightDecorator(todayDate.toCalendarDay()));
            }
        } else {
            startDate = this.startDate;
            endDate = this.endDate;
        }

        // If either bound is null, both limits are removed and the calendar is unbounded.
        if (startDate != null && endDate != null) {
            calendarView.state().edit()
                    .setMinimumDate(new CalendarDate(startDate).toCalendarDay())
                    .setMaximumDate(new CalendarDate(endDate).toCalendarDay())
                    .commit();
        } else {
            calendarView.state().edit()
                    .setMinimumDate((CalendarDay) null)
                    .setMaximumDate((CalendarDay) null)
                    .commit();
        }

        CalendarDate selectedDate = selection.getDate();
        // The calendar marks the stored date only when it falls within the range; otherwise the
        // calendar's selection and current date are cleared.
        if (selectedDate != null && selectedDate.isOnOrAfter(startDate) && selectedDate.isOnOrBefore(endDate)) {
            calendarView.setDateSelected(selectedDate.toCalendarDay(), true);
            calendarView.setCurrentDate(selectedDate.toCalendarDay());
        } else {
            calendarView.setDateSelected((CalendarDay) null, false);
            calendarView.setCurrentDate((CalendarDay) null);
        }

        // Runs last so the summary text and highlights match the selection after the calendar is
        // set up.
        restoreSelection();
    }

    public void setSelection(PrayerSelection selection) {
        // Copies into the owned object through PrayerSelection.copyData instead of keeping the
        // caller's reference.
        PrayerSelection.copyData(selection, this.selection);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prayer_selection, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener stops callbacks from reaching the host after destruction.
        listener = null;
    }

}
