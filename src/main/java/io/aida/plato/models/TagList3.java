/*
 * Turns a JSON array into Tags, one per element in array order. The Object-typed overrides turn
 * away non-Tag arguments and pass the rest to the Tag-typed methods, which use ArrayList's own
 * code.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ArrayList of Tag built from a JSON array (hashtag search results). The Object-typed methods accept only Tag.
 */
public final class TagList3 extends ArrayList<Tag> {
  public boolean containsTag(Tag tag) {
    return super.contains(tag);
  }
  
  @Override
  public final boolean contains(Object value) {
    // A null or non-Tag value gives false here instead of a cast failure; indexOf and lastIndexOf
    // give -1 the same way.
    return !(value instanceof Tag) ? false : containsTag((Tag)value);
  }
  
  public int count() {
    return super.size();
  }
  
  public int indexOfTag(Tag tag) {
    return super.indexOf(tag);
  }
  
  public int lastIndexOfTag(Tag tag) {
    return super.lastIndexOf(tag);
  }
  
  public boolean removeTag(Tag tag) {
    return super.remove(tag);
  }
  
  @Override
  public final int indexOf(Object value) {
    return !(value instanceof Tag) ? -1 : indexOfTag((Tag)value);
  }
  
  @Override
  public final int lastIndexOf(Object value) {
    return !(value instanceof Tag) ? -1 : lastIndexOfTag((Tag)value);
  }
  
  @Override
  public final boolean remove(Object value) {
    return !(value instanceof Tag) ? false : removeTag((Tag)value);
  }
  
  @Override
  public final int size() {
    // count() reads super.size(), so this override does not loop back into itself.
    return count();
  }
  
  public TagList3(JSONArray tags) {
    Intrinsics.checkNotNullParameter(tags, "tags");
    int i = tags.length();
    // An empty array skips the loop and leaves the list empty.
    if (i > 0) {
      int j = 0;
      while (true) {
        int k = j + 1;
        JSONObject tagJson = Json.INSTANCE.getObjectAt(tags, j);
        // A null from getObjectAt makes this throw, ending construction instead of adding a null
        // Tag.
        Intrinsics.checkNotNull(tagJson);
        Tag tag = new Tag(tagJson);
        add(tag);
        // With length 3, j takes 0, 1 and 2; the loop stops when k reaches 3.
        if (k < i) {
          j = k;
          continue;
        } 
        break;
      } 
    } 
  }
}
