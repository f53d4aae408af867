/*
 * Reads a session from JSON: a required id, an optional title, a closed flag that defaults to
 * false, and a time. Sessions order newest first.
 */
package io.aida.plato.models;

import java.util.Date;
import java.util.Objects;

import json.JsonHelper;
import org.json.JSONObject;

public final class Session3 extends BaseModel implements Comparable<Session3> {
	private final String id;
	private final String title;
	private final boolean closed;
	private final Date time;

	/**
	 * An earlier time compares greater, so sorting puts the latest session first. Equal times,
	 * checked with Objects.equals, give 0.
	 */
	@Override
	public int compareTo(Session3 other) {
		return Objects.equals(this.time, other.time)?0:(this.time.before(other.time)?1:-1);
	}

	public final Date getTime() {
		return this.time;
	}

	public final boolean isClosed() {
		return this.closed;
	}

	public final String getId() {
		return this.id;
	}

	public final String getTitle() {
		return this.title;
	}

	public Session3(JSONObject json) {

		super(json.toString());
		String id = JsonHelper.INSTANCE.getStringOrNull(json, "id");
		Objects.requireNonNull(id);
		this.id = id;
		this.title = JsonHelper.INSTANCE.getStringOrNull(json, "title");
		this.closed = JsonHelper.INSTANCE.getBooleanOr(json, "is_closed", false);
		this.time = JsonHelper.INSTANCE.getEpochDate(json, "time");
	}
}
