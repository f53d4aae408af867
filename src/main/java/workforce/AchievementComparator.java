/*
 * Orders items by their JobField position using Kotlin's compareValues, which puts a null position
 * before any other.
 */
package workforce;

import io.aida.plato.models.JobField;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class AchievementComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T t1, T t2) {
      return ComparisonsKt.compareValues(((JobField)t1).getPosition(), ((JobField)t2).getPosition());
   }
}
