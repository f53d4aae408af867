/*
 * Answers the session screen's feature questions from the FeatureConfig passed in, with each
 * accessor reading one boolean key and passing its own fallback value. Filters, questions,
 * category images, ratings, RSVP, search and notes fall back to true, and the rest fall back to
 * false. categoryLayout turns the category-image flag into one of two layout names. The is…Enabled
 * methods give the session tabs' names for existing flags, so a tab and its matching accessor
 * always agree.
 */
package app.sessions;

import io.aida.plato.models.FeatureConfig;

public final class FeatureFlags {

    private FeatureConfig config;

    public FeatureFlags(FeatureConfig config) {
        this.config = config;
    }

    public static final class FlagsCompanion {
        private FlagsCompanion() {
            super();
        }
    }

    static {
        new FlagsCompanion();
    }

    public final boolean allowChat() {
        return config.getBoolean("allow_chat", false);
    }

    public final boolean allowFilters() {
        return config.getBoolean("allow_filters", true);
    }

    public final boolean allowReplyToQuestions() {
        return config.getBoolean("allow_reply_to_questions", false);
    }

    public final boolean allowUpDownVoteQuestions() {
        return config.getBoolean("allow_up_down_vote_questions", false);
    }

    public final boolean allowQuestions() {
        return config.getBoolean("allow_questions", true);
    }

    /**
     * A true flag gives layout_default and a false flag gives layout_no_image.
     */
    public final String categoryLayout() {
        return config.getBoolean("show_category_image", true) ? "layout_default" : "layout_no_image";
    }

    public final boolean allowRatingsPostSession() {
        return config.getBoolean("allow_ratings_post_session", false);
    }

    public final boolean allowRatings() {
        return config.getBoolean("allow_ratings", true);
    }

    public final boolean allowRsvp() {
        return config.getBoolean("allow_rsvp", true);
    }

    public final boolean searchEnabled() {
        return config.getBoolean("search_enabled", true);
    }

    public final boolean showAttendees() {
        return config.getBoolean("show_attendees", false);
    }

    public final boolean showChat() {
        return config.getBoolean("show_chat", false);
    }

    public final boolean showPolls() {
        return config.getBoolean("show_polls", false);
    }

    public final boolean allowNotes() {
        return config.getBoolean("allow_notes", true);
    }

    // The session screen's names for its tabs' flags.
    public final boolean isChatEnabled() {
        return showChat();
    }

    /**
     * The Q&A tab follows allow_questions rather than a separate show flag, so it falls back to
     * on, while chat, polls and people fall back to off.
     */
    public final boolean isQandaEnabled() {
        return allowQuestions();
    }

    public final boolean isPollsEnabled() {
        return showPolls();
    }

    public final boolean isPeopleEnabled() {
        return showAttendees();
    }
}
