/*
 * A reducer that sums poll-option votes; Poll.tallyVotes seeds it with 0 to compute the total.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.collection.Reducer;

public final class VoteCounter extends Reducer<PollOption, Integer> {
  VoteCounter() {}
  
  @Override
  public Integer reduce(PollOption input, Integer reduced) {
    Intrinsics.checkNotNullParameter(input, "input");
    // Adds this option's votes to the running total, e.g. a total of 7 and 5 votes give 12.
    return Integer.valueOf(input.getVotes() + reduced.intValue());
  }
}
