/*
 * Reads feed posting and display options from a JsonConfig, falling back to an empty config when
 * none is given so that every getter returns its default. Each getter reads its key again on each
 * call instead of caching it. The two group getters build a new GroupList from a JSON array every
 * time.
 */
package app.feed2;

import io.aida.plato.models.JsonConfig;

import org.json.JSONObject;

public final class PostConfig {
    private JsonConfig settings;

    public PostConfig(JsonConfig settings) {
        // With an empty object the defaults apply: text and image posting on, video, audio and
        // private messages off, and comments, likes, share and profile card shown.
        if (settings == null) {
            this.settings = new JsonConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public final boolean canPost() {
        // Audio posting is not part of this check, so a config that allows only audio makes
        // canPost false.
        return this.isPostImage() || this.isPostText() || this.isPostPrivateMessage() || this.isPostVideo();
    }

    public final GroupList getAllowPostingTo() {
        // GroupList rejects a null array, so this succeeds only if getArray returns an array for
        // the key.
        return new GroupList(this.settings.getArray("allow_posting_to"));
    }

    public final boolean isShowComments() {
        return this.settings.getBoolean("show_comments", true);
    }

    public final GroupList getGroupsAsFilters() {
        return new GroupList(this.settings.getArray("groups_as_filters"));
    }

    public final boolean isShowLikes() {
        return this.settings.getBoolean("show_likes", true);
    }

    public final int getMaxVideoLength() {
        return this.settings.getInt("max_video_length", 30);
    }

    public final boolean isPostAudio() {
        return this.settings.getBoolean("post_audio", false);
    }

    public final boolean isPostImage() {
        return this.settings.getBoolean("post_image", true);
    }

    public final boolean isPostPrivateMessage() {
        return this.settings.getBoolean("post_private_message", false);
    }

    public final boolean isPostText() {
        return this.settings.getBoolean("post_text", true);
    }

    public final boolean isPostVideo() {
        return this.settings.getBoolean("post_video", false);
    }

    public final boolean isPostVideoFromGallery() {
        return this.settings.getBoolean("post_video_from_gallery", false);
    }

    public final boolean isShowShare() {
        return this.settings.getBoolean("show_share", true);
    }

    public final boolean isShowProfileCard() {
        return this.settings.getBoolean("show_profile_card", true);
    }


}
