package app.agenda.filter;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import io.aida.plato.models.EventList2;
import io.aida.plato.models.SessionList;

import kotlin.jvm.internal.Intrinsics;

import spans.EventDotSpan;

import time.CalendarDate;

import app.util.DateUtils;

// Puts a dot under the calendar days that the event list matches.
public final class EventDayDecorator implements DayViewDecorator {
    final SessionList eventList;
    final EventCalendarFragment fragment;

    /**
     * Holds the list whose days get a dot and the fragment whose theme colours the dot.
     */
    EventDayDecorator(SessionList eventList, EventCalendarFragment fragment) {
        this.eventList = eventList;
        this.fragment = fragment;
    }

    @Override
    public void decorate(DayViewFacade view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The dot colour is read from the fragment's theme each time a day is decorated.
        view.a(new EventDotSpan(5.0F, EventCalendarFragment.themerOf(fragment).getSecondaryColor()));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Intrinsics.checkNotNullParameter(day, "day");
        EventList2 events = eventList;
        CalendarDate date = DateUtils.localDatefrom(day);
        // A day that localDatefrom cannot convert fails here with a NullPointerException instead
        // of being left undecorated.
        Intrinsics.checkNotNull(date);
        Intrinsics.checkNotNullExpressionValue(date, "localDatefrom(day)!!");
        return events.hasEventsOn(date);
    }
}
