/*
 * Turns a field definition into text, using either a standard registration field or a custom
 * profile field; the registration field takes priority when both are given. getDisplayValue gives
 * the field's label or name, and resolveFor gives that field's value for a particular user. Both
 * return an empty string when neither field is set.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NameResolver {
    private final RegistrationField profileField;
    private final ProfileField customField;

    public NameResolver(@Nullable RegistrationField profileField, @Nullable ProfileField customField) {
        this.profileField = profileField;
        this.customField = customField;
    }

    @NotNull
    public final String getDisplayValue() {
        if(profileField != null) {
            return profileField.getLabel();
        } else if(customField != null) {
            return customField.getFieldName();
        }

        return "";
    }

    @NotNull
    public final String resolveFor(@NotNull User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        String displayValue = "";
        if(profileField != null) {
            RegistrationField field = profileField;
            String temp;
            // The flags are tested in this fixed order, and the first true one decides. A null
            // user value gives "": for example, an email field for a user with no email returns ""
            // without consulting customField.
            if(field.isExternalId()) {
                temp = user.getExternalId();
                return temp != null ? temp : displayValue;
            }
            if(field.isFirstName()) {
                temp = user.getFirstName();
                return temp != null ? temp : displayValue;
            }
            if(field.isLastName()) {
                temp = user.getLastName();
                return temp != null ? temp : displayValue;
            }
            if(field.isPhone()) {
                temp = user.getPhone();
                return temp != null ? temp : displayValue;
            }
            if(field.isEmail()) {
                temp = user.getEmail();
                return temp != null ? temp : displayValue;
            }
            if(field.isDesignation()) {
                temp = user.getDesignation();
                return temp != null ? temp : displayValue;
            }
            if(field.isCompany()) {
                temp = user.getCompany();
                return temp != null ? temp : displayValue;
            }

            if(field.isAbout()) {
                temp = user.getAbout();
                return temp != null ? temp : displayValue;
            }
        }
        // Reached when profileField is null or none of its flags is true; the custom field then
        // works out the value itself.
        if(customField != null) {
            return customField.getDisplayValue(user);
        }

        return displayValue;
    }
}
