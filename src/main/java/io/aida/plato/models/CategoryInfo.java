/*
 * Parses a category JSON object into three lists: cover tags plus main categories and
 * sub-categories. Each list is built from an array that becomes empty when its key ('cover',
 * 'categories', 'sub_categories') is missing, so none of the getters returns null.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryInfo extends JsonModel {

    private final TagList2 cover;
    private final CategoryList5 categories;
    private final CategoryList5 subCategories;

    public CategoryInfo(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;

        helper.getStringOrNull(json, "id");

        JSONArray coverObjects = helper.getArrayOrEmpty(json, "cover");
        cover = new TagList2(coverObjects);

        JSONArray mainCategories = helper.getArrayOrEmpty(json, "categories");
        categories = new CategoryList5(mainCategories);

        // Parsed into the same list type as the main categories, but kept as a separate list.
        JSONArray subCategoryItems = helper.getArrayOrEmpty(json, "sub_categories");
        subCategories = new CategoryList5(subCategoryItems);
    }

    public final CategoryList5 getCategories() {
        return categories;
    }

    public final TagList2 getCover() {
        return cover;
    }

    public final CategoryList5 getSubCategories() {
        return subCategories;
    }
}
