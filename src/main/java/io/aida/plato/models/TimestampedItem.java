package io.aida.plato.models;

import java.util.Date;

/**
 * A feed entry that pages by its timestamp.
 */
public interface TimestampedItem {
    Date getTimestamp();
}
