/*
 * Describes one registration form field read from JSON: its name, its own mandatory, editable and
 * visible flags, and a nested RegistrationConfig. The is-checks compare the name with fixed keys
 * such as "email" or "location_ids". getLabel uses some of these checks to pick a display label.
 */
package io.aida.plato.models;

import java.util.Objects;

import json.JsonHelper;
import org.json.JSONObject;

public final class RegistrationField extends BaseModel {
   private final String name;
   private final boolean mandatory;
   private final boolean userEditable;
   private final boolean visible;
   private final RegistrationConfig registrationConfig;

   /**
    * Seven known names map to fixed English labels, and any other name is returned unchanged.
    * Example: "external_id" gives "External Id", while "about" stays "about".
    */
   public final String getLabel() {
      return this.isFirstName()?"First Name":(this.isLastName()?"Last Name":(this.isEmail()?"Email":(this.isPhone()?"Phone":(this.isExternalId()?"External Id":(this.isDesignation()?"Designation":(this.isCompany()?"Company":this.name))))));
   }

   public final String getName() {
      return this.name;
   }

   public final RegistrationConfig getRegistrationConfig() {
      return this.registrationConfig;
   }

   public final boolean isAbout() {
      return Objects.equals(this.name, "about");
   }

   public final boolean isCompany() {
      return Objects.equals(this.name, "company");
   }

   public final boolean isDateOfBirth() {
      return Objects.equals(this.name, "date_of_birth");
   }

   public final boolean isDesignation() {
      return Objects.equals(this.name, "designation");
   }

   public final boolean isEmail() {
      return Objects.equals(this.name, "email");
   }

   public final boolean isExternalId() {
      return Objects.equals(this.name, "external_id");
   }

   public final boolean isFirstName() {
      return Objects.equals(this.name, "first_name");
   }

   public final boolean isHomeLocation() {
      return Objects.equals(this.name, "home_location");
   }

   public final boolean isImage() {
      return Objects.equals(this.name, "image");
   }

   public final boolean isLastName() {
      return Objects.equals(this.name, "last_name");
   }

   public final boolean isMandatory() {
      return this.mandatory;
   }

   /**
    * Reads the flag from the nested registration_config, which is separate from this field's own
    * mandatory flag.
    */
   public final boolean isRegistrationMandatory() {
      return this.registrationConfig.isMandatory();
   }

   public final boolean isPhone() {
      return Objects.equals(this.name, "phone");
   }

   public final boolean isLocationIds() {
      return Objects.equals(this.name, "location_ids");
   }

   public final boolean isStatus() {
      return Objects.equals(this.name, "status");
   }

   public final boolean isUserEditable() {
      return this.userEditable;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   /**
    * Both id and name must be present, or requireNonNull throws NullPointerException; only name is
    * kept. user_editable and visible default to true and mandatory defaults to false. A missing
    * registration_config gives a RegistrationConfig with both of its flags false.
    */
   public RegistrationField(JSONObject json) {

      super(json.toString());
      JsonHelper helper = JsonHelper.INSTANCE;
      Objects.requireNonNull(helper.getStringOrNull(json, "id"));
      helper = JsonHelper.INSTANCE;
      String name = helper.getStringOrNull(json, "name");
      Objects.requireNonNull(name);
      this.name = name;
      this.mandatory = JsonHelper.INSTANCE.getBooleanOr(json, "mandatory", false);
      this.userEditable = JsonHelper.INSTANCE.getBooleanOr(json, "user_editable", true);
      this.visible = JsonHelper.INSTANCE.getBooleanOr(json, "visible", true);
      this.registrationConfig = new RegistrationConfig(JsonHelper.INSTANCE.getObjectOr(json, "registration_config", new JSONObject()));
   }
}
