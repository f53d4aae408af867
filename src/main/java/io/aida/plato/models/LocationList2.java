/*
 * Builds a list of beacons from a JSON array, one per element in array order, and narrows the
 * Object-typed lookups so that only Beacon values can match. contains, indexOf, lastIndexOf and
 * remove delegate to ArrayList for a Beacon and return false or -1 for any other type. size goes
 * through count.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class LocationList2 extends java.util.ArrayList<io.aida.plato.models.Beacon> {
  public LocationList2(org.json.JSONArray locations) {
    super();
    Intrinsics.checkNotNullParameter(locations, "locations");

    int size = locations.length();

    if (0 < size) {
      int i = 0;

      do {
        int index = i;

        i++;

        org.json.JSONObject s = JsonHelper.INSTANCE.getObjectAt(locations, index);

        // A null entry in the array throws here, so one bad element stops the whole list from
        // being built.
        Intrinsics.checkNotNull(s);

        add(new io.aida.plato.models.Beacon(s));
      } while (i < size);
    }
  }

  public boolean containsLocation(io.aida.plato.models.Beacon element) {
    return super.contains(element);
  }

  @Override()
  public final boolean contains(java.lang.Object element) {
    return element instanceof io.aida.plato.models.Beacon ? containsLocation((io.aida.plato.models.Beacon)element) : false;
  }

  public int count() {
    return super.size();
  }

  public int indexOfLocation(io.aida.plato.models.Beacon element) {
    return super.indexOf(element);
  }

  @Override()
  public final int indexOf(java.lang.Object element) {
    return element instanceof io.aida.plato.models.Beacon ? indexOfLocation((io.aida.plato.models.Beacon)element) : -1;
  }

  @Override()
  public final int lastIndexOf(java.lang.Object element) {
    return element instanceof io.aida.plato.models.Beacon ? lastIndexOfLocation((io.aida.plato.models.Beacon)element) : -1;
  }

  public int lastIndexOfLocation(io.aida.plato.models.Beacon element) {
    return super.lastIndexOf(element);
  }

  @Override()
  public final boolean remove(java.lang.Object element) {
    return element instanceof io.aida.plato.models.Beacon ? removeLocation((io.aida.plato.models.Beacon)element) : false;
  }

  public boolean removeLocation(io.aida.plato.models.Beacon element) {
    return super.remove(element);
  }

  @Override()
  public final int size() {
    return count();
  }
}
