/*
 * Reads slides from a JSON array into a ComparableArrayList in array order. An empty array gives
 * an empty list.
 */
package io.aida.plato.models;

import java.util.Objects;

import json.JsonHelper;
import app.feed.ComparableArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SlideList extends ComparableArrayList<Slide> {
	/**
	 * Returns a new empty SlideList, so an empty copy keeps this type rather than the base list
	 * type.
	 */
	@Override
	public ComparableArrayList<Slide> copyEmpty() {
		SlideList clonedList = new SlideList();
		return clonedList;
	}

	public SlideList() {
	}

	public SlideList(JSONArray slides) {
		super();
		int length = slides.length();
		if(length > 0) {
			int i = 0;

			int index;
			do {
				index = i++;
				JSONObject object = JsonHelper.INSTANCE.getObjectAt(slides, index);
				Objects.requireNonNull(object);
				this.add(new Slide(object));
			} while(i < length);

		}
	}
}
