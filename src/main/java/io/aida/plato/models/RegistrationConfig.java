/*
 * Reads a field's registration settings from JSON: a mandatory flag and a visible flag, both false
 * when absent. The full JSON is also passed as text to BaseModel.
 */
package io.aida.plato.models;

import json.JsonHelper;
import org.json.JSONObject;

public final class RegistrationConfig extends BaseModel {
	private final boolean mandatory;
	private final boolean visible;

	public final boolean isMandatory() {
		return this.mandatory;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public RegistrationConfig(JSONObject json) {

		super(json.toString());
		this.mandatory = JsonHelper.INSTANCE.getBooleanOr(json, "mandatory", false);
		this.visible = JsonHelper.INSTANCE.getBooleanOr(json, "visible", false);
	}
}
