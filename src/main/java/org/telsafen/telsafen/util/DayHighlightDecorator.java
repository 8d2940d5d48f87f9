/*
 * MaterialCalendarView asks shouldDecorate about each day it shows and applies the spans from
 * decorate to every day accepted, so this decorator just compares each day with the one given at
 * construction.
 */
package org.telsafen.telsafen.util;

import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks one day of the calendar, today, in bold and underlined.
 */
public class DayHighlightDecorator implements DayViewDecorator {
    private final CalendarDay day;

    public DayHighlightDecorator(CalendarDay day) {
        this.day = day;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Equality of CalendarDay means the same year, month and day; a null stored day makes this
        // throw.
        return this.day.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new UnderlineSpan());
    }
}
