/*
 * Declares what an agenda entry exposes, including banner, venue, times, tracks and title text,
 * and makes entries comparable with each other. getEndTime and getProgress return a LocalDate,
 * with no time or zone, while getStartTime and getDuration return a ZonedDateTime.
 */
package io.aida.plato.models;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.LocalDate;

public interface Trackable extends Comparable<Trackable> {

    Titled getBanner();

    Venue getLocation();

    ZonedDateTime getStartTime();

    LocalDate getEndTime() ;

    ZonedDateTime getDuration();

    ModelList getTracks();

    String getTitleWithDescription();

    String getTitle();

    LocalDate getProgress();
}
