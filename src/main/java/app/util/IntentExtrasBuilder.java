/*
 * Collects intent extras in a private Bundle and copies them onto the wrapped Intent in one step.
 * Each put method writes into the Bundle and returns this, so calls can be chained. Nothing
 * reaches the Intent until applyExtras or build is called, and puts made after that are not seen
 * unless extras are applied again. putLevel stores the level through LevelBundleKt, as a JSON
 * string under the key "level".
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import app.config.OrganisationLevel;

public final class IntentExtrasBuilder {
    private final Intent intent;
    /**
     * Starts empty for each builder. Putting a key again overwrites its earlier value, as Bundle
     * does.
     */
    private final Bundle extras;

    public IntentExtrasBuilder(Intent intent) {
        this.intent = intent;
        this.extras = new Bundle();
    }

    public final void applyExtras() {
        // Intent.putExtras merges the bundle: keys the intent already has with the same name are
        // replaced, and its other extras are kept.
        this.intent.putExtras(this.extras);
    }

    public final IntentExtrasBuilder putInt(String key, int value) {
        this.extras.putInt(key, value);
        return this;
    }

    public final IntentExtrasBuilder putParcelable(String key, Parcelable value) {
        this.extras.putParcelable(key, value);
        return this;
    }

    public final IntentExtrasBuilder putSerializable(String key, Serializable value) {
        this.extras.putSerializable(key, value);
        return this;
    }

    public final IntentExtrasBuilder putString(String key, String value) {
        this.extras.putString(key, value);
        return this;
    }

    public final IntentExtrasBuilder putStringArrayList(String key, ArrayList<String> value) {
        this.extras.putStringArrayList(key, value);
        return this;
    }

    public final IntentExtrasBuilder putBoolean(String key, boolean value) {
        this.extras.putBoolean(key, value);
        return this;
    }

    public final IntentExtrasBuilder putStringArray(String key, String[] value) {
        this.extras.putStringArray(key, value);
        return this;
    }

    /**
     * The level takes the key "level", so a putString with that key and this call overwrite each
     * other, whichever runs last.
     */
    public final IntentExtrasBuilder putLevel(OrganisationLevel level) {
        LevelBundleKt.putLevel(this.extras, level);
        return this;
    }

    /** The login screens' names for putLevel and applyExtras. */
    public final IntentExtrasBuilder withLevel(OrganisationLevel level) {
        return putLevel(level);
    }

    /**
     * Does exactly what applyExtras does.
     */
    public final void build() {
        applyExtras();
    }
}
