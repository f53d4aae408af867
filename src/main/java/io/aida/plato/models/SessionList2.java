/*
 * An ArrayList of Session built from a JSON array, whose Object-typed lookup methods are
 * overridden to accept only Session arguments. Each override checks the type, then delegates to a
 * typed method that calls the ArrayList version.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionList2 extends ArrayList<Session> {
  public boolean containsItem(Session session) {
    return super.contains(session);
  }
  
  /**
   * A non-Session argument, null included, returns false without searching.
   */
  @Override
  public final boolean contains(Object value) {
    return !(value instanceof Session) ? false : containsItem((Session)value);
  }
  
  public int count() {
    return super.size();
  }
  
  public int indexOfItem(Session session) {
    return super.indexOf(session);
  }
  
  public int lastIndexOfItem(Session session) {
    return super.lastIndexOf(session);
  }
  
  public boolean removeItem(Session session) {
    return super.remove(session);
  }
  
  /**
   * A non-Session argument, null included, gives -1, the same answer as for an absent element.
   */
  @Override
  public final int indexOf(Object value) {
    return !(value instanceof Session) ? -1 : indexOfItem((Session)value);
  }
  
  @Override
  public final int lastIndexOf(Object value) {
    return !(value instanceof Session) ? -1 : lastIndexOfItem((Session)value);
  }
  
  @Override
  public final boolean remove(Object value) {
    return !(value instanceof Session) ? false : removeItem((Session)value);
  }
  
  /**
   * Delegates to count, which reads super.size(), so size does not call itself.
   */
  @Override
  public final int size() {
    return count();
  }
  
  /**
   * Each array element becomes one Session, in array order. An empty array leaves the list empty,
   * and an element for which getObjectAt returns null fails the null check.
   */
  public SessionList2(JSONArray list) {
    Intrinsics.checkNotNullParameter(list, "list");
    int i = list.length();
    if (i > 0) {
      int j = 0;
      while (true) {
        int k = j + 1;
        JSONObject item = Json.INSTANCE.getObjectAt(list, j);
        Intrinsics.checkNotNull(item);
        Session session = new Session(item);
        add(session);
        if (k < i) {
          j = k;
          continue;
        } 
        break;
      } 
    } 
  }
}
