/*
 * Holds a list of ImageTitleItem entries, either empty or read from a JSON array. The Object-typed
 * contains, indexOf, lastIndexOf and remove forward ImageTitleItem arguments to the typed methods,
 * and return false or -1 for any other object. size goes through count to ArrayList's size.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteList3 extends ArrayList<ImageTitleItem> {
	public boolean containsNote(ImageTitleItem note) {
		return super.contains(note);
	}

	@Override
	public final boolean contains(Object o) {
		return o instanceof ImageTitleItem ? this.containsNote((ImageTitleItem)o) : false;
	}

	public int count() {
		return super.size();
	}

	public int indexOfNote(ImageTitleItem note) {
		return super.indexOf(note);
	}

	@Override
	public final int indexOf(Object o) {
		return o instanceof ImageTitleItem ? this.indexOfNote((ImageTitleItem)o) : -1;
	}

	public int lastIndexOfNote(ImageTitleItem note) {
		return super.lastIndexOf(note);
	}

	@Override
	public final int lastIndexOf(Object o) {
		return o instanceof ImageTitleItem ? this.lastIndexOfNote((ImageTitleItem)o) : -1;
	}

	public boolean removeNote(ImageTitleItem note) {
		return super.remove(note);
	}

	@Override
	public final boolean remove(Object o) {
		return o instanceof ImageTitleItem ? this.removeNote((ImageTitleItem)o) : false;
	}

	@Override
	public final int size() {
		return this.count();
	}

	public NoteList3() {
	}

	/**
	 * An empty array skips the loop. Otherwise each element becomes an ImageTitleItem in array
	 * order, and a null from getObjectAt throws NullPointerException.
	 */
	public NoteList3(JSONArray notes) {
		super();
		int length = notes.length();
		if(length > 0) {
			int i = 0;

			int index;
			do {
				index = i++;
				JSONObject object = JsonHelper.INSTANCE.getObjectAt(notes, index);
				Objects.requireNonNull(object);
				this.add(new ImageTitleItem(object));
			} while(i < length);

		}
	}
}
