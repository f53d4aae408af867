/*
 * Holds a list of IdentifiedTitle entries read from a JSON array. The Object-typed contains,
 * indexOf, lastIndexOf and remove pass IdentifiedTitle arguments on to the typed methods, and
 * answer false or -1 for any other object. size goes through count to ArrayList's own size.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DranenexList2 extends ArrayList<IdentifiedTitle> {
	public boolean containsDranenex(IdentifiedTitle dranenex) {
		return super.contains(dranenex);
	}

	@Override
	public final boolean contains(Object o) {
		return o instanceof IdentifiedTitle ? this.containsDranenex((IdentifiedTitle)o) : false;
	}

	public int count() {
		return super.size();
	}

	public int indexOfDranenex(IdentifiedTitle dranenex) {
		return super.indexOf(dranenex);
	}

	@Override
	public final int indexOf(Object o) {
		return o instanceof IdentifiedTitle ? this.indexOfDranenex((IdentifiedTitle)o) : -1;
	}

	public int lastIndexOfDranenex(IdentifiedTitle dranenex) {
		return super.lastIndexOf(dranenex);
	}

	@Override
	public final int lastIndexOf(Object o) {
		return o instanceof IdentifiedTitle ? this.lastIndexOfDranenex((IdentifiedTitle)o) : -1;
	}

	public boolean removeDranenex(IdentifiedTitle dranenex) {
		return super.remove(dranenex);
	}

	@Override
	public final boolean remove(Object o) {
		return o instanceof IdentifiedTitle ? this.removeDranenex((IdentifiedTitle)o) : false;
	}

	@Override
	public final int size() {
		return this.count();
	}

	public DranenexList2() {
	}

	/**
	 * The do-while runs only when the array is non-empty, so an empty array gives an empty list.
	 * Elements are added in array order, and a null from getObjectAt makes requireNonNull throw
	 * NullPointerException.
	 */
	public DranenexList2(JSONArray pictionaries) {
		super();
		int length = pictionaries.length();
		if(length > 0) {
			int i = 0;

			int index;
			do {
				index = i++;
				JSONObject object = JsonHelper.INSTANCE.getObjectAt(pictionaries, index);
				Objects.requireNonNull(object);
				this.add(new IdentifiedTitle(object));
			} while(i < length);

		}
	}
}
