/*
 * Declares one method that produces a string from a preference store, an Android Context and an
 * organisation level.
 */
package io.aida.plato.models;

import android.content.Context;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;

public interface Renderer {
    String render(PreferenceStore store, Context context, OrganisationLevel level);
}
