/*
 * Reads an authentication provider's settings from a JSON object into read-only fields, with every
 * missing string read as empty and a missing enabled flag as false. The is* type checks compare
 * the service_type text exactly, and isComplete tells whether the client id, endpoints, claims and
 * redirect URL are all present.
 */
package io.aida.plato.models;

import java.util.Iterator;
import java.util.List;

import app.json.Json;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class AuthConfig extends JsonModel {
   private final String serviceType;
   private final boolean enabled;
   private final String consumerKey;
   private final String consumerSecret;
   private final String clientId;
   private final String authorizationEndpoint;
   private final String tokenEndpoint;
   private final String claims;
   private final String redirectUrl;

   public final String getAuthorizationEndpoint() {
      return this.authorizationEndpoint;
   }

   public final String getClaims() {
      return this.claims;
   }

   public final String getClientId() {
      return this.clientId;
   }

   public final String getConsumerKey() {
      return this.consumerKey;
   }

   /** The public login screen's names for the consumer key and secret. */
   public final String getKey() {
      return this.consumerKey;
   }

   public final String getSecret() {
      return this.consumerSecret;
   }

   public final String getConsumerSecret() {
      return this.consumerSecret;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final String getRedirectUrl() {
      return this.redirectUrl;
   }

   public final String getTokenEndpoint() {
      return this.tokenEndpoint;
   }

   // Complete only when none of the required values is blank.
   public final boolean isComplete() {
      // Only these five values are checked; the consumer key, consumer secret and service type are
      // not. The constructor turns missing keys into empty strings, so JSON without client_id
      // gives clientId "" and the method returns false on the first pass.
      List<String> values = CollectionsKt.listOf(new String[]{this.clientId, this.authorizationEndpoint, this.tokenEndpoint, this.claims, this.redirectUrl});
      Iterator<String> iterator = values.iterator();

      while(iterator.hasNext()) {
         String value = iterator.next();
         if (StringsKt.isBlank(value)) {
            return false;
         }
      }

      return true;
   }

   public final boolean isFacebook() {
      // The match is exact and case-sensitive: a service_type of "facebook" is not Facebook, and a
      // missing type (read as "") matches none of the four checks.
      return Intrinsics.areEqual(this.serviceType, "Facebook");
   }

   public final boolean isGoogle() {
      return Intrinsics.areEqual(this.serviceType, "Google");
   }

   public final boolean isOidc() {
      return Intrinsics.areEqual(this.serviceType, "oidc");
   }

   public final boolean isTwitter() {
      return Intrinsics.areEqual(this.serviceType, "Twitter");
   }

   public AuthConfig(JSONObject json) {
      // JsonModel keeps the whole JSON text and bases equality and toString on it.
      super(json.toString());
      this.serviceType = Json.INSTANCE.getStringOr(json, "service_type", "");
      this.enabled = Json.INSTANCE.getBooleanOr(json, "enabled", false);
      this.consumerKey = Json.INSTANCE.getStringOr(json, "consumer_key", "");
      this.consumerSecret = Json.INSTANCE.getStringOr(json, "consumer_secret", "");
      this.clientId = Json.INSTANCE.getStringOr(json, "client_id", "");
      this.authorizationEndpoint = Json.INSTANCE.getStringOr(json, "authorization_endpoint", "");
      this.tokenEndpoint = Json.INSTANCE.getStringOr(json, "token_endpoint", "");
      Json.INSTANCE.getStringOr(json, "userinfo_endpoint", "");
      Json.INSTANCE.getStringOr(json, "introspection_endpoint", "");
      Json.INSTANCE.getStringOr(json, "revocation_endpoint", "");
      // claims is kept as one string and not split; isComplete only needs it to be non-blank.
      this.claims = Json.INSTANCE.getStringOr(json, "claims", "");
      this.redirectUrl = Json.INSTANCE.getStringOr(json, "redirect_url", "");
   }
}
