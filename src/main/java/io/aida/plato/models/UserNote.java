/*
 * A note about a user parsed from JSON, with text, tags and a numeric category, and shown by the
 * user's id. The three category codes 1, 2 and 3 are exposed both as public constants and through
 * Companion getters backed by private statics set in the static block.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.json.JsonHelper;

public final class UserNote extends IdentifiedModel {
    public static final UserNote.Companion Companion = new UserNote.Companion();

    private final User2 user;
    private final String notes;
    private final NoteList3 tags;
    private final int category;
    private static final int CATEGORY_ONE;
    private static final int CATEGORY_TWO;
    private static final int CATEGORY_THREE;
    public static final int categoryOne = 1, categoryTwo = 2, categoryThree = 3; // the Kotlin callers' names of the three codes

    public UserNote(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        // A missing user object is replaced by an empty JSONObject, so a User2 is always built.
        this.user = new User2(JsonHelper.INSTANCE.getObjectOr(jsonObject, "user", new JSONObject()));
        this.notes = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "notes");
        this.tags = new NoteList3(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "tags"));
        // A missing category falls back to 1, the same code as categoryOne.
        this.category = JsonHelper.INSTANCE.getIntOr(jsonObject, "category", 1);
    }

    public final User2 getUser() {
        return this.user;
    }

    public final int getCategory() {
        return this.category;
    }

    public final String getNotes() {
        return this.notes;
    }

    public final NoteList3 getTags() {
        return this.tags;
    }

    @Override
    public String getDisplayText() {
        // Display text is the note author's id, not the note text.
        return this.user.getId();
    }

    static {
        CATEGORY_ONE = 1;
        CATEGORY_TWO = 2;
        CATEGORY_THREE = 3;
    }

    public static final class Companion {
        public final int getCategoryThree() {
            return UserNote.CATEGORY_THREE;
        }

        public final int getCategoryOne() {
            return UserNote.CATEGORY_ONE;
        }

        public final int getCategoryTwo() {
            return UserNote.CATEGORY_TWO;
        }

        private Companion() {
        }
    }
}
