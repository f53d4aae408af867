/*
 * Reads a profile field group from JSON: id, name, position, kind and an ItemList4 of additional
 * user fields. Position serves as the rank for the ranked base model. The field list is exposed
 * raw, filtered through getValid or getEnabled, or narrowed to the fields that have no data type
 * or that a given user has filled in.
 */
package io.aida.plato.models;

import java.util.List;

import app.collection.CollectionUtil;
import app.collection.Predicate;
import app.json.JsonHelper;
import app.util.StringUtils;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ProfileField2 extends RankedModel<ProfileField2> {
    private final String fieldId;
    private final String fieldName;
    private final int position;
    private final int kind;
    private final ItemList4 additionalFields;

    public ProfileField2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Missing keys fall back to an empty string or 0, so a group without a position ranks as
        // 0.
        this.fieldId = jsonHelper.getStringOr(json, "id", "");
        this.fieldName = jsonHelper.getStringOr(json, "name", "");
        this.position = jsonHelper.getIntOr(json, "position", 0);
        this.kind = jsonHelper.getIntOr(json, "kind", 0);
        this.additionalFields = new ItemList4(jsonHelper.getArrayOrEmpty(json, "additional_user_fields"));
    }

    public final ItemList4 getAdditionalFields() {
        return this.additionalFields.getValid();
    }

    @Override
    public int getRank() {
        return this.position;
    }

    // Fields without a data type, plus those the user has filled in.
    public final ItemList4 getFieldsForUser(final User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        // Starts from the valid fields only. A negative data type keeps the field whatever the
        // user's answer.
        List<ProfileField> list = CollectionUtil.select(getAdditionalFields(), new Predicate<ProfileField>() {
            @Override
            public boolean apply(ProfileField input) {
                Intrinsics.checkNotNullParameter(input, "input");
                return input.getDataType() < 0 || StringUtils.isNotEmpty(user.getAdditionalField(input.getId()));
            }
        });
        return new ItemList4(list);
    }

    /**
     * Mandatory fields are those getEnabled returns from the full list, not from the valid subset.
     */
    public final ItemList4 getMandatoryFields() {
        return this.additionalFields.getEnabled();
    }

    public final ItemList4 getAllFields() {
        return this.additionalFields;
    }

    public final String getName() {
        return this.fieldName;
    }

    /** The group's name and all its fields under the names the ticketing forms read. */
    public final String getFieldName() {
        return getName();
    }

    public final ItemList4 getFields() {
        return getAllFields();
    }

    public final boolean isKindOne() {
        return (this.kind == 1);
    }

    public final String getId() {
        return this.fieldId;
    }

    /**
     * Runs the full filter on each call, so the count always agrees with getFieldsForUser.
     */
    public final int countFieldsForUser(User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        return getFieldsForUser(user).size();
    }
}
