/*
 * Wraps the showcase items of a JSON object in a SortedPostList and picks the one that fits a
 * given level, using each item's standing for exact matches and its rank for the fallback.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

public final class Showcase extends JsonModel {

    private final SortedPostList showcaseItems;

    public Showcase(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        this.showcaseItems = new SortedPostList(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "showcase_items"));
    }

    // Without a level, the first item that has no standing; otherwise the item whose standing
    // matches the level, falling back to the last item ranked below it (or the first item).
    @Nullable
    public final ShowcaseItem findShowcaseItem(@Nullable LevelItem level) {
        // An empty list yields null whatever the level.
        if (this.showcaseItems.size() == 0) {
            return null;
        }

        if (level == null) {
            for (Object aShowcaseItem : this.showcaseItems) {
                ShowcaseItem showcaseItem = (ShowcaseItem) aShowcaseItem;
                if (showcaseItem.getStanding() == null) {
                    return showcaseItem;
                }
            }

            // Null when every item has a standing.
            return null;
        } else {
            // Default when nothing matches and no item ranks below the level.
            ShowcaseItem iRet = this.showcaseItems.get(0);

            for (ShowcaseItem showcaseItem : this.showcaseItems) {
                String levelId = level.getId();
                LevelItem standing = showcaseItem.getStanding();
                if (Intrinsics.areEqual(levelId, standing == null ? null : standing.getId())) {
                    return showcaseItem;
                }
                // Each lower-ranked item overwrites the fallback, so the last one in list order
                // wins: ranks 0, 10, 20 with a level of rank 15 and no matching standing give the
                // item of rank 10.
                if (level.getRank() > showcaseItem.getRank()) {
                    iRet = showcaseItem;
                }
            }

            return iRet;
        }
    }
}
