package io.aida.plato.models;

import time.DateTime;
import time.LocalDate;

/**
 * Implementations compare among themselves, so lists of them can be sorted with Collections.sort.
 */
public interface Trackable extends Comparable<Trackable> {

    BaseItem getItem();

    Venue getLocation();

    DateTime getStartTime();

    LocalDate getEndTime() ;

    DateTime getDuration();

    ModelList getTracks();

    String getDescription();

    String getTitle();

    LocalDate getProgress();
}
