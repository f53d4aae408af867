/*
 * Builds an album from a JSON object: a required id, an optional title, a kind and a position that
 * default to 0, plus a cover tag list and a gallery item list built from arrays that default to
 * empty. The position serves as the album's rank for RankedModel ordering. The gallery helpers
 * either hand a lookup to GalleryItemList or copy out the items ranked at or after a given item.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

public final class Album extends RankedModel<Album> {

    @NotNull
    private final String id;

    private final String title;

    private final int kind;

    @NotNull
    private final TagList2 cover;

    @NotNull
    private final GalleryItemList galleryItems;

    private final int position;

    public Album(@NotNull JSONObject json) {
        super(json.toString());
        this.title = JsonHelper.INSTANCE.getStringOrNull(json, "title");
        this.kind = JsonHelper.INSTANCE.getIntOr(json, "kind", 0);
        this.cover = new TagList2(JsonHelper.INSTANCE.getArrayOrEmpty(json, "cover"));
        this.galleryItems = new GalleryItemList(JsonHelper.INSTANCE.getArrayOrEmpty(json, "gallery_items"));
        String id = JsonHelper.INSTANCE.getStringOrNull(json, "id");
        // Stops construction when the JSON has no id, so getId never returns null.
        Intrinsics.checkNotNull(id);
        this.id = id;
        this.position = JsonHelper.INSTANCE.getIntOr(json, "position", 0);
    }

    @NotNull
    public final TagList2 getCover() {
        return this.cover;
    }

    @NotNull
    public final GalleryItemList getGalleryItems() {
        return this.galleryItems;
    }

    public final int getKind() {
        return this.kind;
    }

    @Override
    public int getRank() {
        return this.position;
    }

    public final int indexOfGalleryItem(@NotNull GalleryItem2 galleryItem) {
        return this.galleryItems.indexOfId(galleryItem);
    }

    @NotNull
    public final GalleryItemList getGalleryItemsFrom(@NotNull GalleryItem2 galleryItem) {
        GalleryItemList galleryItemList = new GalleryItemList();
        for (GalleryItem2 iter : this.galleryItems) {
            // Keeps items by rank, not by list position: with ranks 1, 3, 2 and a given rank of 2,
            // the result holds the items of rank 3 and 2, in list order.
            if (iter.getRank() >= galleryItem.getRank()) {
                galleryItemList.add(iter);
            }
        }
        return galleryItemList;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }
}
