/*
 * Reads two poll settings from a feature's JSON config and builds the form items that edit them. A
 * null config is replaced by an empty one, so both getters fall back to their defaults: false for
 * allow_all_users and "after_voting" for view_results. buildSettings takes each item's current
 * value from those getters and gives view_results three choices, each an id/name group.
 */
package app.polls2;

import app.forms.FormItem;
import app.forms.FormItemList;
import app.json.JsonObjectBuilder;
import io.aida.plato.models.Group2;
import io.aida.plato.models.GroupList2;
import io.aida.plato.models.JsonConfig;
import java.util.List;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PollsConfig {
    private JsonConfig settings;

    public PollsConfig(JsonConfig settings) {
        this.settings = settings == null ? new JsonConfig(new JSONObject()) : settings;
    }

    public final FormItemList buildSettings() {
        List groups = CollectionsKt.listOf(new Group2[]{new Group2(new JsonObjectBuilder()
                .putString("id", "always")
                .putString("name", "Always")
                .build()), new Group2(new JsonObjectBuilder()
                .putString("id", "after_voting")
                .putString("name", "After Voting")
                .build()), new Group2(new JsonObjectBuilder()
                .putString("id", "after_poll_closed")
                .putString("name", "After Poll Closed")
                .build())});
        FormItem[] itemArray = new FormItem[2];
        FormItem.FormItemType itemValue = FormItem.TYPES;
        // The boolean is stored as its string form, e.g. "false" when the key is absent.
        FormItem allowAllUsers = new FormItem("allow_all_users", "Allow Users", itemValue.BOOLEAN(), false, 0, new GroupList2(), -1L, -1L, String.valueOf(isAllowAllUsers()), null, null, null, null, false, 15872, null);
        // Takes the three groups above as its options; its value is the chosen id, such as
        // "after_voting".
        FormItem viewResults = new FormItem("view_results", "View Results", itemValue.PASSWORD(), false, 0, new GroupList2(groups), -1L, -1L, getViewResults(), null, null, null, null, false, 15872, null);
        itemArray[0] = allowAllUsers;
        itemArray[1] = viewResults;
        return new FormItemList(CollectionsKt.listOf(itemArray));
    }

    public final boolean isAllowAllUsers() {
        // The constructor never leaves settings null, so this check cannot fail.
        Intrinsics.checkNotNull(this.settings);
        return this.settings.getBoolean("allow_all_users", false);
    }

    public final String getViewResults() {
        Intrinsics.checkNotNull(this.settings);
        return this.settings.getString("view_results", "after_voting");
    }
}
