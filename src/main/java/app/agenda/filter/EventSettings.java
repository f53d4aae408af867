package app.agenda.filter;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class EventSettings {

    /**
     * The feature config containing the settings.
     */
    private FeatureConfig settings;

    /**
     * Creates the settings; a null config falls back to an empty one.
     *
     * @param settings The feature config containing the settings.
     */
    public EventSettings(FeatureConfig settings) {
        // Replacing null with an empty config keeps the field non-null, so every accessor below
        // can call getBoolean without a null check.
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public final boolean allowQuestions() {
        return settings.getBoolean("allow_questions", true);
    }

    public final boolean allowRatings() {
        return settings.getBoolean("allow_ratings", true);
    }

    public final boolean allowRsvp() {
        return settings.getBoolean("allow_rsvp", true);
    }

    /**
     * This is the only setting here that passes false rather than true as its second argument.
     */
    public final boolean showRsvps() {
        return settings.getBoolean("show_rsvps", false);
    }

    public final boolean showSpeakers() {
        return settings.getBoolean("show_speakers", true);
    }

    public final boolean showTime() {
        return settings.getBoolean("show_time", true);
    }

    public final boolean allowNotes() {
        return settings.getBoolean("allow_notes", true);
    }

}
