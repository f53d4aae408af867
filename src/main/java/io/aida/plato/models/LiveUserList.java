/*
 * Keeps hand raises, one per user id through upsert, and narrows the Object-typed list lookups so
 * that only HandRaise values can match. contains, indexOf, lastIndexOf and remove delegate to
 * ArrayList for a HandRaise and return false or -1 for anything else. size goes through count to
 * ArrayList's size. withUsers copies out the entries that have a user.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

public final class LiveUserList extends ArrayList<io.aida.plato.models.HandRaise> {
  /**
   * Finds the first entry whose user id equals the new entry's and replaces it in place; otherwise
   * it appends. An entry with no user has the key null, so it matches a new entry whose user is
   * also missing or has a null id.
   */
  public final void upsert(io.aida.plato.models.HandRaise sessionLiveUser) {
    Intrinsics.checkNotNullParameter(sessionLiveUser, "sessionLiveUser");
    int index = -1;

    java.util.Iterator iterator = iterator();

    int i = 0;

    while (true) {
      if (!iterator.hasNext()) {
        break;
      }

      java.lang.Object element = iterator.next();
      java.lang.String str = null;
      java.lang.String user = ((io.aida.plato.models.HandRaise) element).getUser() == null ? null : ((io.aida.plato.models.HandRaise) element).getUser().getId();

      if (sessionLiveUser.getUser() != null) {
        str = sessionLiveUser.getUser().getId();
      }

      if (Intrinsics.areEqual(user, str)) {
        index = i;
        break;
      }

      i++;
    }

    if (index != -1) {
      set(index, sessionLiveUser);
    } else {
      add(sessionLiveUser);
    }
  }

  public LiveUserList() {
    super();
  }

  /**
   * Copies the given elements in order; unlike upsert, it does not deduplicate.
   */
  public LiveUserList(java.util.Collection<io.aida.plato.models.HandRaise> collection) {
    super();
    Intrinsics.checkNotNullParameter(collection, "collection");
    addAll(collection);
  }

  @Override()
  public final boolean contains(java.lang.Object object) {
    return object instanceof io.aida.plato.models.HandRaise ? containsUser((io.aida.plato.models.HandRaise)object) : false;
  }

  public boolean containsUser(io.aida.plato.models.HandRaise element) {
    return super.contains(element);
  }

  public int count() {
    return super.size();
  }

  public int indexOfUser(io.aida.plato.models.HandRaise element) {
    return super.indexOf(element);
  }

  @Override()
  public final int indexOf(java.lang.Object object) {
    return object instanceof io.aida.plato.models.HandRaise ? indexOfUser((io.aida.plato.models.HandRaise)object) : -1;
  }

  @Override()
  public final int lastIndexOf(java.lang.Object object) {
    return object instanceof io.aida.plato.models.HandRaise ? lastIndexOfUser((io.aida.plato.models.HandRaise)object) : -1;
  }

  public int lastIndexOfUser(io.aida.plato.models.HandRaise element) {
    return super.lastIndexOf(element);
  }

  @Override()
  public final boolean remove(java.lang.Object object) {
    return object instanceof io.aida.plato.models.HandRaise ? removeUser((io.aida.plato.models.HandRaise)object) : false;
  }

  public boolean removeUser(io.aida.plato.models.HandRaise element) {
    return super.remove(element);
  }

  /**
   * Returns a new list in the same order; this list is not changed.
   */
  public final io.aida.plato.models.LiveUserList withUsers() {
    java.util.Collection destination$iv = new java.util.ArrayList();

    for (java.lang.Object element$iv : this) {
      io.aida.plato.models.HandRaise it = (io.aida.plato.models.HandRaise)element$iv;

      if (it.getUser() != null) {
        destination$iv.add(element$iv);
      }
    }

    return new io.aida.plato.models.LiveUserList(destination$iv);
  }

  @Override()
  public final int size() {
    return count();
  }
}
