/*
 * A sortable list of Trackable sessions that the agenda filters and groups by day. The collection
 * constructor sorts its contents. Every filterBy method except filterByDate and filterByMonth
 * returns a new list built through that constructor, so those results come back sorted. The date
 * and month filters instead add matches one by one to an empty list, in this list's order. Days
 * come from each event's endTime (getDays, getDayIndex, filterByDate, hasEventsOn), while month
 * matching, currentEventDate and upcomingDate use startTime.
 */
package io.aida.plato.models

import app.collection.CollectionUtil
import app.collection.Predicate
import app.util.DateUtils
import app.util.StringUtils
import java.util.Collections
import java.util.Locale

open class AgendaModel<T : Trackable> : ArrayList<T> {

    constructor(collection : Collection<T>) : super(collection) {
        // Sorts by the elements' natural ordering. The no-arg constructor skips this, so a list
        // filled by add keeps insertion order.
        Collections.sort(this)
    }

    constructor(){
    }

    fun copy() : AgendaModel<T> {
        return AgendaModel(this)
    }

    fun filterByCategories(categories : ObjectList<*>) : AgendaModel<T> {
        val sessions = CollectionUtil.select(this, CategoryFilter<T>(categories))
        return AgendaModel<T>(sessions)
    }

    fun filterByLocations( locations : LocationList5) : AgendaModel<T> {
        val sessions = CollectionUtil.select(this, LocationFilter(locations))
        return AgendaModel<T>(sessions)
    }

    open fun filterByTracks(tracks : ModelList) : AgendaModel<T> {

        val select = CollectionUtil.select(this, TrackFilter(tracks))
        return AgendaModel<T>(select)

    }

    fun filterBySearchText( searchText : String) : AgendaModel<T> {

        val sessions = CollectionUtil.select(this, SearchTextFilter(searchText))
        return AgendaModel<T>(sessions)
    }

    /**
     * Matches on endTime, not startTime, so each event is listed only under the day it ends.
     */
    fun filterByDate( selectedDate : org.threeten.bp.LocalDate) : AgendaModel<T> {
        val result = AgendaModel<T>()
        for(event in this){
            if(selectedDate == event.endTime){
                result.add(event)
            }
        }
        return result
    }
    /**
     * Compares formatted strings, so selectedMonth must be exactly what
     * DateUtils.formatMonthYearDateTime yields for an event's startTime. Results are typed
     * Trackable rather than T.
     */
    open fun filterByMonth(selectedMonth : String) : AgendaModel<Trackable> {
        val result = AgendaModel<Trackable>()
        for(event in this){
            if(selectedMonth == DateUtils.formatMonthYearDateTime(event.startTime)){
                result.add(event)
            }
        }
        return result
    }

    /**
     * Linear scan using equals. Returns the first matching index, or -1 for an empty list or no
     * match.
     */
    fun positionOf(firstEvent : Trackable) : Int {

        val n = size
        if(n > 0) {
            var i : Int? = 0
            do {
                if(get(i!!) == firstEvent){
                    return i
                }
                i = i?.inc()
            } while(i!! < n)
        }
        return -1
    }

    open fun getLocations(): LocationList5 {
        val s = LocationList5()
        for (e in this) {
            val  locOption = e.location
            // Skips a null location or one with an empty title, and adds each remaining location
            // once, as judged by contains.
            if(locOption != null && StringUtils.isNotEmpty(locOption.title) && s.contains(locOption).not()){
                s.add(locOption)
            }
        }
        return s
    }

    /**
     * Throws IndexOutOfBoundsException when dateIndex is outside the days from getDays.
     */
    fun getDay(dateIndex : Int) : org.threeten.bp.LocalDate {
        return getDays()[dateIndex]
    }

    // position of the event's day within getDays(), or -1
    fun getDayIndex(index : Int) : Int {
        val t = this[index]
        val days = getDays()
        val lastIndex = days.size - 1
        var i = 0
        // With no days the loop is skipped, and i - 1 gives -1.
        if(lastIndex >= 0)
        {
            while(true)
            {
                // i runs one ahead of the day checked. With three days, i = 1, 2, 3 compares
                // days[0], days[1] and days[2]. After days[2] misses, i = 3 exceeds lastIndex 2
                // and -1 is returned.
                ++i
                if(t.endTime == days[i - 1])
                    break
                if(i > lastIndex)
                {
                    return -1
                }
            }
        }
        return i - 1
    }

    val currentEventDate: org.threeten.bp.LocalDate
        get() {
            val currentDate = org.threeten.bp.LocalDate.now()
            for(e in this){
                // Takes the first event in list order that starts after midnight today in the
                // system zone. Returns that start's date as seen in the event's own zone; if none
                // qualifies, today is returned.
                if (e.startTime.isAfter(org.threeten.bp.ZonedDateTime.of(currentDate.atStartOfDay(), org.threeten.bp.ZoneId.systemDefault()))){
                    return org.threeten.bp.LocalDate.of(e.startTime.getYear(), e.startTime.getMonthValue(), e.startTime.getDayOfMonth())
                }
            }
        return currentDate
        }


    val upcomingDate : org.threeten.bp.LocalDate
        get(){
            val currentDate = org.threeten.bp.LocalDate.now()
            for(e in this){
                // Compares against the current instant, so an event earlier today is skipped. With
                // no later event, the fallback is tomorrow.
                if(e.startTime.isAfter(org.threeten.bp.ZonedDateTime.now())){
                    return org.threeten.bp.LocalDate.of(e.startTime.getYear(),e.startTime.getMonthValue(),e.startTime.getDayOfMonth())
                }

            }
            return currentDate.plusDays(1)
        }

    fun getDays (): ArrayList<org.threeten.bp.LocalDate>{
        val dayList = ArrayList<org.threeten.bp.LocalDate>()
        for (event in this) {
            val day = event.endTime
            // Keeps each endTime date once, then sorts ascending. getDay and getDayIndex index
            // into this list.
            if (dayList.contains(day).not()) {
                dayList.add(day)
            }
        }
        dayList.sort()
        return dayList
    }

    fun hasEventsOn(date: org.threeten.bp.LocalDate): Boolean {
        return this.filterByDate(date).size > 0
    }

    class TrackFilter<T : Trackable>(private val tracks: ModelList) : Predicate<T>() {
        override fun apply(input: T): Boolean {
            for (track in tracks) {
                // True as soon as any filter track is among the event's tracks. An empty filter
                // list matches nothing, and a null event tracks list throws through !!.
                if (input.tracks!!.contains(track)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * The comparison is case-insensitive in the default locale.
     */
    class SearchTextFilter<T : Trackable>(private val searchText: String) : Predicate<T>() {
        override fun apply(input: T): Boolean {
            // An empty searchText matches every event. A null title-with-description throws
            // through !!.
            return input.getTitleWithDescription()!!.lowercase(Locale.getDefault()).contains(searchText.lowercase(Locale.getDefault()))
        }
    }

    internal class LocationFilter<T : Trackable>(private val locations: LocationList5) : Predicate<T>() {
        override fun apply(input: T): Boolean {
            return locations.contains(input.location)
        }
    }

    internal class CategoryFilter<T : Trackable>(private val categories: ObjectList<*>) : Predicate<T>() {
        override fun apply(input: T): Boolean {
            // Matches on the event's banner, tested by contains against the given categories.
            return categories.contains(input.banner)
        }
    }


}
