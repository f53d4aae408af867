/*
 * An ArrayList of String that can be built from a JSON array and turned back into one with
 * toJsonArray. Its Object-typed lookups accept only String arguments and otherwise answer as if
 * the value were absent. Each delegates to a typed method that calls the ArrayList version.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;

public final class StringList extends ArrayList<String> {
  public boolean containsString(String value) {
    return super.contains(value);
  }
  
  /**
   * A null or non-String argument gives false without searching.
   */
  @Override
  public final boolean contains(Object value) {
    return !(value instanceof String) ? false : containsString((String)value);
  }
  
  public int count() {
    return super.size();
  }
  
  public int indexOfString(String value) {
    return super.indexOf(value);
  }
  
  public int lastIndexOfString(String value) {
    return super.lastIndexOf(value);
  }
  
  public boolean removeString(String value) {
    return super.remove(value);
  }
  
  @Override
  public final int indexOf(Object value) {
    return !(value instanceof String) ? -1 : indexOfString((String)value);
  }
  
  /**
   * Builds a new JSONArray from the list's current contents, in order.
   */
  public final JSONArray toJsonArray() {
    return new JSONArray(this);
  }
  
  @Override
  public final int lastIndexOf(Object value) {
    return !(value instanceof String) ? -1 : lastIndexOfString((String)value);
  }
  
  @Override
  public final boolean remove(Object value) {
    return !(value instanceof String) ? false : removeString((String)value);
  }
  
  /**
   * count reads super.size(), so size does not call itself.
   */
  @Override
  public final int size() {
    return count();
  }
  
  public StringList() {}
  
  /**
   * Each index from 0 to length−1 is read with getStringAt and appended in order. An empty array
   * adds nothing, and a null result fails the check.
   */
  public StringList(JSONArray post) {
    Intrinsics.checkNotNullParameter(post, "post");
    int i = post.length();
    if (i > 0) {
      int j = 0;
      while (true) {
        int k = j + 1;
        String str = Json.INSTANCE.getStringAt(post, j);
        Intrinsics.checkNotNull(str);
        add(str);
        if (k < i) {
          j = k;
          continue;
        } 
        break;
      } 
    } 
  }
}
