/*
 * Holds a list of IdentifiedName entries read from a JSON array and can convert them into a
 * GroupList2 of id and name pairs. The Object-typed contains, indexOf, lastIndexOf and remove
 * forward IdentifiedName arguments to the typed methods, and answer false or -1 for other objects.
 * size goes through count to ArrayList's size.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import app.json.JsonObjectBuilder;
import json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OptionList extends ArrayList<IdentifiedName> {
	public boolean containsItem(IdentifiedName item) {
		return super.contains(item);
	}

	@Override
	public final boolean contains(Object o) {
		return o instanceof IdentifiedName ? this.containsItem((IdentifiedName)o) : false;
	}

	public int count() {
		return super.size();
	}

	public int indexOfItem(IdentifiedName item) {
		return super.indexOf(item);
	}

	@Override
	public final int indexOf(Object o) {
		return o instanceof IdentifiedName ? this.indexOfItem((IdentifiedName)o) : -1;
	}

	/**
	 * Builds a new GroupList2 in list order. Each entry becomes a Group2 made from a fresh JSON
	 * object carrying only its id and name. The entries in this list are left unchanged.
	 */
	public final GroupList2 toIdNameList() {
		GroupList2 groups = new GroupList2();

		for(IdentifiedName it : this) {
			groups.add(new Group2((new JsonObjectBuilder())
					.putString("id", it.getId())
					.putString("name", it.getName())
					.build()));
		}

		return groups;
	}

	/** toIdNameList under the name the ticket form uses: the ticket types as a choice's options. */
	public final GroupList2 toOptions() {
		return toIdNameList();
	}

	public int lastIndexOfItem(IdentifiedName item) {
		return super.lastIndexOf(item);
	}

	@Override
	public final int lastIndexOf(Object o) {
		return o instanceof IdentifiedName ? this.lastIndexOfItem((IdentifiedName)o) : -1;
	}

	public boolean removeItem(IdentifiedName item) {
		return super.remove(item);
	}

	@Override
	public final boolean remove(Object o) {
		return o instanceof IdentifiedName ? this.removeItem((IdentifiedName)o) : false;
	}

	@Override
	public final int size() {
		return this.count();
	}

	/**
	 * An empty array gives an empty list. Otherwise the elements are read in order, and a null
	 * from getObjectAt throws NullPointerException.
	 */
	public OptionList(JSONArray notes) {
		super();
		int length = notes.length();
		if(length > 0) {
			int i = 0;

			int index;
			do {
				index = i++;
				JSONObject object = JsonHelper.INSTANCE.getObjectAt(notes, index);
				Objects.requireNonNull(object);
				this.add(new IdentifiedName(object));
			} while(i < length);

		}
	}
}
