/*
 * A list of Challenge objects built in order from a JSON array, one Challenge per element.
 */
package io.aida.plato.models;

import app.feed.ComparableArrayList;
import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChallengeList extends ComparableArrayList<Challenge> {
  public ChallengeList() {}
  
  /**
   * Returns a new ChallengeList that already holds every element of this one, in the same order.
   */
  @Override
  public ComparableArrayList<Challenge> copyEmpty() {
    ChallengeList challengeList = new ChallengeList();
    challengeList.addAll(this);
    return challengeList;
  }
  
  /**
   * An empty array leaves the list empty. Otherwise index j runs from 0 to length−1, and an
   * element for which getObjectAt returns null fails the null check.
   */
  public ChallengeList(JSONArray challenges) {
    Intrinsics.checkNotNullParameter(challenges, "challenges");
    int i = challenges.length();
    if (i > 0) {
      int j = 0;
      while (true) {
        int k = j + 1;
        JSONObject challenge = Json.INSTANCE.getObjectAt(challenges, j);
        Intrinsics.checkNotNull(challenge);
        add(new Challenge(challenge));
        if (k < i) {
          j = k;
          continue;
        } 
        break;
      } 
    } 
  }
}
