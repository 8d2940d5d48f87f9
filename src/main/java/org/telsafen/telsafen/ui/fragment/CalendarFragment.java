/*
 * Shows a date picker in a popover, using MaterialCalendarView in single-selection mode. Each
 * onResume recomputes the allowed range. Bounds from setDateRange apply when both are set.
 * Otherwise, for a current user with an online range, the range runs from seven days before the
 * user's today to that many days after it, and today is highlighted when inside. Selecting a day
 * dismisses the popover and passes it to the listener as a CalendarDate.
 */
package org.telsafen.telsafen.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Date;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.DayHighlightDecorator;

public class CalendarFragment extends PopoverFragment {

    private MaterialCalendarView calendarView;
    private OnDateSelectedListener listener;
    private CalendarDate selectedDay;
    private Date minDate;
    private Date maxDate;

    private void initCalendar() {
        View view = getView();
        if (view == null) {
            return;
        }
        calendarView = view.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this::onDateChanged);
        view.findViewById(R.id.calendarCloseButton).setOnClickListener(this::onCloseClicked);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
    }

    private void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        handleDateSelected(date, selected);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Only a selection, not a deselection, closes the popover and notifies the listener.
     */
    private void handleDateSelected(CalendarDay date, boolean selected) {
        if (selected) {
            dismiss();
            if (listener != null) {
                listener.onDateSelected(new CalendarDate(date));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserDto user = MainActivity.getCurrentUser();
        // Decorators are cleared on every resume so the today highlight is never stacked.
        calendarView.removeDecorators();
        Date min = minDate;
        Date max = maxDate;
        // The user-based range replaces the bounds only when at least one explicit bound is
        // missing; a user without an online range leaves the calendar unbounded.
        if (user != null && (min == null || max == null)) {
            if (user.getOnlineDateRange() != null) {
                min = user.getToday().plusDays(-7).getDate(); // 7-day backward
                // With an online range of 30, the last allowed day is 30 days after the user's
                // today, and the first is 7 days before it.
                max = user.getToday().plusDays(user.getOnlineDateRange()).getDate();
            } else {
                min = null;
                max = null;
            }
            CalendarDate todayDate = user.getToday();
            if (todayDate != null && todayDate.isOnOrAfter(min) && todayDate.isOnOrBefore(max)) {
                calendarView.addDecorator(new DayHighlightDecorator(todayDate.toCalendarDay()));
            }
        }
        // Setting both bounds to null in the else branch removes any range left over from an
        // earlier resume.
        if (min != null && max != null) {
            MaterialCalendarView.StateBuilder rangeBuilder = calendarView.state().edit();
            rangeBuilder.setMinimumDate(new CalendarDate(min).toCalendarDay());
            rangeBuilder.setMaximumDate(new CalendarDate(max).toCalendarDay());
            rangeBuilder.commit();
        } else {
            MaterialCalendarView.StateBuilder rangeBuilder = calendarView.state().edit();
            rangeBuilder.setMinimumDate((CalendarDay) null);
            rangeBuilder.setMaximumDate((CalendarDay) null);
            rangeBuilder.commit();
        }
        // The preset day is selected and scrolled to only when it lies inside the range; otherwise
        // the selection and current month are cleared.
        if (selectedDay != null && selectedDay.isOnOrAfter(min) && selectedDay.isOnOrBefore(max)) {
            calendarView.setDateSelected(selectedDay.toCalendarDay(), true);
            calendarView.setCurrentDate(selectedDay.toCalendarDay());
        } else {
            calendarView.setDateSelected((CalendarDay) null, false);
            calendarView.setCurrentDate((CalendarDay) null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initCalendar();
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Both dates must be non-null to take effect; if either is missing, onResume uses the
     * user-based range or no range at all.
     */
    public void setDateRange(Date min, Date max) {
        minDate = min;
        maxDate = max;
    }

    public void setSelectedDate(CalendarDate selectedDay) {
        this.selectedDay = selectedDay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(CalendarDate date);
    }
}
