/*
 * Holds a list of FieldFilter entries read from a JSON array, which is the only way to build it.
 * The Object-typed contains, indexOf, lastIndexOf and remove forward FieldFilter arguments to the
 * typed methods, and return false or -1 for other objects. size goes through count to ArrayList's
 * size.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationList6 extends ArrayList<FieldFilter> {
	public boolean containsLocation(FieldFilter location) {
		return super.contains(location);
	}

	@Override
	public final boolean contains(Object o) {
		return o instanceof FieldFilter ? this.containsLocation((FieldFilter)o) : false;
	}

	public int count() {
		return super.size();
	}

	public int indexOfLocation(FieldFilter location) {
		return super.indexOf(location);
	}

	@Override
	public final int indexOf(Object o) {
		return o instanceof FieldFilter ? this.indexOfLocation((FieldFilter)o) : -1;
	}

	public int lastIndexOfLocation(FieldFilter location) {
		return super.lastIndexOf(location);
	}

	@Override
	public final int lastIndexOf(Object o) {
		return o instanceof FieldFilter ? this.lastIndexOfLocation((FieldFilter)o) : -1;
	}

	public boolean removeLocation(FieldFilter location) {
		return super.remove(location);
	}

	@Override
	public final boolean remove(Object o) {
		return o instanceof FieldFilter ? this.removeLocation((FieldFilter)o) : false;
	}

	@Override
	public final int size() {
		return this.count();
	}

	/**
	 * An empty array skips the do-while and leaves the list empty. Otherwise the elements are
	 * added in order, and a null from getObjectAt throws NullPointerException.
	 */
	public LocationList6(JSONArray locations) {
		super();
		int length = locations.length();
		if(length > 0) {
			int i = 0;

			int index;
			do {
				index = i++;
				JSONObject object = JsonHelper.INSTANCE.getObjectAt(locations, index);
				Objects.requireNonNull(object);
				this.add(new FieldFilter(object));
			} while(i < length);

		}
	}
}
