/*
 * Holds ConnectGroupsUser entries, either built from a JSON array in array order or starting
 * empty. single returns the only entry when there is exactly one. contains, indexOf, lastIndexOf
 * and remove delegate to ArrayList for a ConnectGroupsUser and return false or -1 for any other
 * type; size goes through count.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class PostList6 extends java.util.ArrayList<io.aida.plato.models.ConnectGroupsUser> {
  public final io.aida.plato.models.ConnectGroupsUser single() {
    // Returns null both for an empty list and for a list of two or more, so null does not tell the
    // caller which case occurred.
    return size() == 1 ? get(0) : null;
  }

  public PostList6() {
    super();
  }

  public PostList6(org.json.JSONArray post) {
    super();
    Intrinsics.checkNotNullParameter(post, "post");

    int size = post.length();

    if (0 < size) {
      int i = 0;

      do {
        int index = i;

        i++;

        org.json.JSONObject s = JsonHelper.INSTANCE.getObjectAt(post, index);

        // A null element in the array throws here, and the list is not built.
        Intrinsics.checkNotNull(s);

        add(new io.aida.plato.models.ConnectGroupsUser(s));
      } while (i < size);
    }
  }

  public boolean containsPost(io.aida.plato.models.ConnectGroupsUser element) {
    return super.contains(element);
  }

  @Override()
  public final boolean contains(java.lang.Object element) {
    return element instanceof io.aida.plato.models.ConnectGroupsUser ? containsPost((io.aida.plato.models.ConnectGroupsUser)element) : false;
  }

  public int count() {
    return super.size();
  }

  public int indexOfPost(io.aida.plato.models.ConnectGroupsUser element) {
    return super.indexOf(element);
  }

  @Override()
  public final int indexOf(java.lang.Object element) {
    return element instanceof io.aida.plato.models.ConnectGroupsUser ? indexOfPost((io.aida.plato.models.ConnectGroupsUser)element) : -1;
  }

  @Override()
  public final int lastIndexOf(java.lang.Object element) {
    return element instanceof io.aida.plato.models.ConnectGroupsUser ? lastIndexOfPost((io.aida.plato.models.ConnectGroupsUser)element) : -1;
  }

  public int lastIndexOfPost(io.aida.plato.models.ConnectGroupsUser element) {
    return super.lastIndexOf(element);
  }

  @Override()
  public final boolean remove(java.lang.Object element) {
    return element instanceof io.aida.plato.models.ConnectGroupsUser ? removePost((io.aida.plato.models.ConnectGroupsUser)element) : false;
  }

  public boolean removePost(io.aida.plato.models.ConnectGroupsUser element) {
    return super.remove(element);
  }

  @Override()
  public final int size() {
    return count();
  }
}
