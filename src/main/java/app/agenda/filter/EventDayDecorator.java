/*
 * Marks each calendar day that has at least one event with a small dot in the theme's secondary
 * colour. The calendar widget asks shouldDecorate for each day, which converts the day to a
 * LocalDate and asks the session list, and decorate then styles the matching days.
 */
package app.agenda.filter;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import io.aida.plato.models.AgendaModel;
import io.aida.plato.models.SessionList;

import kotlin.jvm.internal.Intrinsics;

import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.threeten.bp.LocalDate;

import app.util.DateUtils;

// Puts a dot under the calendar days that the event list matches.
public final class EventDayDecorator implements DayViewDecorator {
    final SessionList eventList;
    final EventCalendarFragment fragment;

    EventDayDecorator(SessionList eventList, EventCalendarFragment fragment) {
        this.eventList = eventList;
        this.fragment = fragment;
    }

    @Override
    public void decorate(DayViewFacade view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // DotSpan with radius 5, whose colour is read from the fragment's theme each time a day is
        // decorated.
        view.addSpan(new DotSpan(5.0F, EventCalendarFragment.themerOf(fragment).getSecondaryColor()));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Intrinsics.checkNotNullParameter(day, "day");
        AgendaModel events = eventList;
        LocalDate date = DateUtils.toLocalDate(day);
        Intrinsics.checkNotNull(date);
        Intrinsics.checkNotNullExpressionValue(date, "localDatefrom(day)!!");
        // A day that cannot be converted fails the null check above with a NullPointerException
        // instead of being skipped.
        return events.hasEventsOn(date);
    }
}
