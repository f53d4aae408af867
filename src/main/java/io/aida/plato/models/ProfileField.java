/*
 * Describes one user profile field read from JSON: its id, name, numeric data type, flags,
 * options, dependencies, numeric config and registration config. The type predicates map each data
 * type code to a kind, and the multi, single and range checks group those kinds. matchesValues and
 * dependsOn read the dependency list to decide how this field relates to the values of other
 * fields. getDisplayValue turns a user's stored value into text using the option names.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;
import app.json.Json;
import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;

public final class ProfileField extends JsonModel {
  private final int dataType;
  private final io.aida.plato.models.ItemList2 dependencies;
  private final java.lang.String fieldId;
  private final java.lang.String fieldName;
  private final boolean mandatory;
  private final io.aida.plato.models.NumberRange config;
  private final io.aida.plato.models.RegistrationConfig registrationConfig;
  private final boolean userEditable;
  private final io.aida.plato.models.GroupList2 userFieldOptions;
  private final boolean visible;

  /**
   * True when there are no dependencies; otherwise every dependency's value must equal the map
   * entry under its field id. With dependency field a and value x, the map {a: x} gives true and
   * {a: y} gives false. A missing a reads as null, which fails unless the dependency value is also
   * null.
   */
  public final boolean matchesValues(java.util.HashMap<java.lang.String, java.lang.String> value) {
    Intrinsics.checkNotNullParameter(value, "value");

    if (!hasDependencies()) {
      return true;
    } else {
      java.util.Iterator<io.aida.plato.models.DependentValue> localIterator = dependencies.iterator();
      while (localIterator.hasNext()) {
        io.aida.plato.models.DependentValue it = localIterator.next();
        if (!Intrinsics.areEqual(it.getValue(), value.get(it.getDependentOnFieldId())))
          return false;
      }
      return true;
    }
  }

  public ProfileField(org.json.JSONObject json) {
    super(json.toString());
    Intrinsics.checkNotNullParameter(json, "json");
    JsonHelper localJsonHelper = JsonHelper.INSTANCE;
    java.lang.String id = localJsonHelper.getStringOrNull(json, "id");
    Intrinsics.checkNotNull(id);
    fieldId = id;

    java.lang.String name = localJsonHelper.getStringOrNull(json, "name");
    Intrinsics.checkNotNull(name);
    fieldName = name;

    // A missing data_type becomes 0, which no type predicate accepts.
    dataType = localJsonHelper.getIntOr(json, "data_type", 0);
    mandatory = localJsonHelper.getBooleanOr(json, "mandatory", false);
    // user_editable and visible default to true, and mandatory defaults to false.
    userEditable = localJsonHelper.getBooleanOr(json, "user_editable", true);
    userFieldOptions = new io.aida.plato.models.GroupList2(localJsonHelper.getArrayOrEmpty(json, "additional_user_field_options"));
    dependencies = new io.aida.plato.models.ItemList2(localJsonHelper.getArrayOrEmpty(json, "dependencies"));
    // A missing config or registration_config becomes an empty object, so both wrappers are always
    // created.
    config = new io.aida.plato.models.NumberRange(((Json)localJsonHelper).getObjectOr(json, "config", new org.json.JSONObject()));
    visible = localJsonHelper.getBooleanOr(json, "visible", true);
    registrationConfig = new io.aida.plato.models.RegistrationConfig(localJsonHelper.getObjectOr(json, "registration_config", new org.json.JSONObject()));
  }

  /**
   * Text and location values are shown as typed. Select and tag-list values map each
   * id to its option name. Any other type returns the stored value unchanged.
   */
  public final java.lang.String getDisplayValue(io.aida.plato.models.User2 user) {
    Intrinsics.checkNotNullParameter(user, "user");
    java.lang.String value = user.getAdditionalField(fieldId);

    if (!isText() && !isLocation()) {
      if (isSelectType() || isTagList()) {
        // the stored value is a comma separated list of option ids
        java.lang.Iterable localIterable = StringsKt.split(value, new java.lang.String[]{","}, false, 0);

        Collection destination$iv$iv;
        Iterator iterator;

        destination$iv$iv = new ArrayList(CollectionsKt.collectionSizeOrDefault(localIterable, 10));

        iterator = localIterable.iterator();

        while (iterator.hasNext()) {
          java.lang.String id = (java.lang.String)iterator.next();

          // Each id becomes its option name, and the stored order is kept.
          destination$iv$iv.add(userFieldOptions.getNameById(id));
        }

        // The limit of -1 means no truncation, so the "..." marker is never added; "a,b" becomes
        // the name of a, then ", ", then the name of b.
        return CollectionsKt.joinToString(destination$iv$iv, ", ", "", "", -1, "...", IdentityTransform.INSTANCE);
      } else {
        return value;
      }
    } else {
      return value;
    }
  }

  public final io.aida.plato.models.GroupList2 getUserFieldOptions() {
    return userFieldOptions;
  }

  public final int getDataType() {
    return dataType;
  }

  public final java.lang.String getAdditionalFieldKey() {
    // With field id 42 this gives "additional_fields.42".
    return Intrinsics.stringPlus("additional_fields.", fieldId);
  }

  public final java.lang.String getFieldName() {
    return fieldName;
  }

  public final io.aida.plato.models.RegistrationConfig getRegistrationConfig() {
    return registrationConfig;
  }

  public final java.lang.String getId() {
    return fieldId;
  }

  public final boolean hasDependencies() {
    return !dependencies.isEmpty();
  }

  /**
   * True when any dependency names the given field's id; false when there are no dependencies.
   */
  public final boolean dependsOn(io.aida.plato.models.ProfileField field) {
    Intrinsics.checkNotNullParameter(field, "field");
    if (hasDependencies()) {
      Iterator<io.aida.plato.models.DependentValue> iterator = dependencies.iterator();
      while (iterator.hasNext()) {
        io.aida.plato.models.DependentValue dependency = iterator.next();
        if (Intrinsics.areEqual(dependency.getDependentOnFieldId(), field.fieldId))
          return true;
      }
    }
    return false;
  }

  public final boolean isTagList() {
    return dataType == 10;
  }

  public final boolean isCheckbox() {
    return dataType == 5;
  }

  public final boolean isRadio() {
    return dataType == 6;
  }

  public final boolean isDropdown() {
    return dataType == 7;
  }

  public final boolean isMandatory() {
    return mandatory;
  }

  /**
   * Taken from the registration config's mandatory flag, not from this field's own mandatory flag.
   */
  public final boolean isRegistrationEnabled() {
    return registrationConfig.isMandatory();
  }

  public final boolean isSelectType() {
    return dataType == 2;
  }

  public final boolean isLocation() {
    return dataType == 9;
  }

  public final boolean isNumber() {
    return dataType == 3;
  }

  public final boolean isText() {
    return dataType == 1;
  }

  public final boolean isDate() {
    return dataType == 8;
  }

  /**
   * The kinds the profile editor (ProfileEditFragment) draws, on the same codes: select, checkbox
   * and tag list values are comma-joined option ids (multi select); radio and dropdown values are
   * one option id (single select); a number is a slider between the config's min and max. Time
   * (4), file (11) and photo (12) use the codes the list above leaves free.
   */
  public final boolean isMultiSelect() {
    // Select (2), checkbox (5) and tag list (10) count as multi select.
    return isSelectType() || isCheckbox() || isTagList();
  }

  public final boolean isSingleSelect() {
    // Radio (6) and dropdown (7) count as single select.
    return isRadio() || isDropdown();
  }

  /**
   * Only number (3) counts as a range.
   */
  public final boolean isRange() {
    return isNumber();
  }

  public final boolean isTime() {
    return dataType == 4;
  }

  public final boolean isFile() {
    return dataType == 11;
  }

  public final boolean isPhoto() {
    return dataType == 12;
  }

  public final boolean isUserEditable() {
    return userEditable;
  }

  public final boolean isVisible() {
    return visible;
  }

  public final long getConfigStart() {
    return config.getMax();
  }

  public final long getConfigEnd() {
    return config.getMin();
  }
}
