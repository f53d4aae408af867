/*
 * Parses the event's app configuration JSON once, in the constructor, into final fields, and
 * exposes them through getters for login, chat, meetings, gamification, support contacts and
 * sign-in providers. Each key falls back to a fixed default or to an AppConfig value when absent,
 * and no getter reads the JSON again. The OAuth lookups scan the parsed config list on each call
 * and never return null: when no entry matches, they hand back a config built from an empty
 * object. Several alias getters return the same field under another name.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.AppConfig;
import io.sentry.Sentry;
import json.JsonHelper;
import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.StringUtils;

/**
 * Sync config
 */
public final class BlogSync extends BaseModel {

    private final String loginType;
    private final Language defaultLang;
    private final LanguageList langs;
    private final boolean chatEnabled;
    private final boolean showStandings;
    private final boolean canSkipLogin;
    private final boolean analyticsEnabled;
    private final boolean canSignup;
    private final boolean requestMeetingEnabled;
    private final boolean slotCreationEnabled;
    private final boolean inviteValidationEnabled;
    private final boolean gamificationEnabled;
    private final String cognitoIdentityPoolId;
    private final String cognitoS3Bucket;
    private final boolean forceAcceptTerms;
    private final ArrayList<String> acceptableEmailDomains;
    private final String privacyPolicyUrl;
    private final String termsOfService;
    private final String supportEmail;
    private final String supportPhone;
    private final String supportLink;
    private final boolean forceSkipLogin;
    private final CategoryList oauthConfigs;
    private final boolean videoCallEnabled;
    private final boolean meteredAppointments;


    /**
     * json must not be null: it is serialised for BaseModel before the not-null check runs, so a
     * null argument fails inside json.toString(). Of the boolean fields, only canSkipLogin and
     * canSignup default to true when their key is absent; the rest default to false.
     */
    public BlogSync(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");

        // An absent login_type yields the literal "EmailPinLogin".
        this.loginType = Json.INSTANCE.getStringOr(json, "login_type", "EmailPinLogin");
        // A missing default_lang still yields a Language built from an empty object, so
        // getDefaultLang never returns null; likewise, langs and oauthConfigs start from an empty
        // array when their key is missing.
        this.defaultLang = new Language(Json.INSTANCE.getObjectOr(json, "default_lang", new JSONObject()));
        this.langs = new LanguageList(Json.INSTANCE.getArrayOrEmpty(json, "langs"));
        this.chatEnabled = Json.INSTANCE.getBooleanOr(json, "is_chat_enabled", false);
        this.showStandings = Json.INSTANCE.getBooleanOr(json, "show_standings", false);
        // The organiser build signs in the organiser, not an attendee: the start's profile step goes on to its home.
        this.canSkipLogin = AppConfig.isTicketingApp() || Json.INSTANCE.getBooleanOr(json, "can_skip_login", true);
        this.analyticsEnabled = Json.INSTANCE.getBooleanOr(json, "is_analytics_enabled", false);
        this.canSignup = Json.INSTANCE.getBooleanOr(json, "can_signup", true);

        JsonHelper.INSTANCE.getIntOr(json, "navigation_type", 0);

        this.requestMeetingEnabled = JsonHelper.INSTANCE.getBooleanOr(json, "is_request_meeting_enabled", false);
        this.slotCreationEnabled = JsonHelper.INSTANCE.getBooleanOr(json, "is_slot_creation_enabled", false);
        this.inviteValidationEnabled = JsonHelper.INSTANCE.getBooleanOr(json, "is_invite_validation_enabled", false);
        this.gamificationEnabled = JsonHelper.INSTANCE.getBooleanOr(json, "is_gamification_enabled", false);
        JsonHelper.INSTANCE.getStringOr(json, "android_ad_client_id", "");
        JsonHelper.INSTANCE.getStringOr(json, "android_ad_authority_url", "");
        JsonHelper.INSTANCE.getStringOr(json, "android_ad_redirect_url", "");
        // The Cognito pool id and bucket default to the empty string, not null.
        this.cognitoIdentityPoolId = JsonHelper.INSTANCE.getStringOr(json, "cognito_identity_pool_id", "");
        JsonHelper.INSTANCE.getStringOr(json, "cognito_developer_provider", "");
        this.cognitoS3Bucket = JsonHelper.INSTANCE.getStringOr(json, "cognito_s3_bucket", "");
        this.forceAcceptTerms = JsonHelper.INSTANCE.getBooleanOr(json, "force_accept_terms", false);
        // Created empty here and filled only by the loop at the end of the constructor, after
        // every other field is set.
        this.acceptableEmailDomains = new ArrayList<>();
        // Contact and policy values fall back to AppConfig.INSTANCE. They are read once into final
        // fields, so later AppConfig changes are not seen here.
        this.privacyPolicyUrl = Json.INSTANCE.getStringOr(json, "privacy_policy_url", AppConfig.INSTANCE.getPrivacyUrl());
        this.termsOfService = Json.INSTANCE.getStringOr(json, "terms_of_service", AppConfig.INSTANCE.getTermsUrl());
        this.supportEmail = Json.INSTANCE.getStringOr(json, "support_email", AppConfig.INSTANCE.getSupportEmail());
        this.supportPhone = Json.INSTANCE.getStringOr(json, "support_phone", AppConfig.INSTANCE.getSupportPhone());
        this.supportLink = Json.INSTANCE.getStringOr(json, "support_link", AppConfig.INSTANCE.getSupportWebsite());
        this.forceSkipLogin = JsonHelper.INSTANCE.getBooleanOr(json, "force_skip_login", false);
        JsonHelper.INSTANCE.getBooleanOr(json, "validate_email", true);
        // Each find*OauthConfig method scans this list in order and takes the first match, so a
        // second entry for the same provider is never returned.
        this.oauthConfigs = new CategoryList(JsonHelper.INSTANCE.getArrayOrEmpty(json, "oauth_configs"));
        this.videoCallEnabled = JsonHelper.INSTANCE.getBooleanOr(json, "is_video_call_enabled", false);
        this.meteredAppointments = JsonHelper.INSTANCE.getBooleanOr(json, "is_metered_appointments", false);

        // Each element is read with getString. An element that getString rejects is reported to
        // Sentry and skipped, so the stored list can be shorter than the array while keeping the
        // array's order. An absent key gives an empty array and therefore an empty list.
        JSONArray domains = JsonHelper.INSTANCE.getArrayOrEmpty(json, "acceptable_email_domains");

        int domainsSize = domains.length();
        int i = 0;
        // The length guard plus the do-while visits indices 0 through size-1; for example, a
        // 3-element array reads 0, 1 and 2.
        if (0 < domainsSize) {
            do {
                int j = i;
                i = j + 1;

                try {
                    this.acceptableEmailDomains.add(domains.getString(j));
                } catch (JSONException e) {
                    Sentry.captureException(e);
                }

            } while (i < domainsSize);
        }
    }

    /**
     * Returns the first oauth config whose isTwitter() is true. When none matches, it returns a
     * config built from an empty JSONObject, so callers can call isEnabled() without a null check.
     */
    public final AuthConfig findGamificationOauthConfig() {
        Object result = null;
        Iterator<AuthConfig> iterator = this.oauthConfigs.iterator();
        while (iterator.hasNext()) {
            AuthConfig it = iterator.next();
            if (it.isTwitter()) {
                result = it;
                break;
            }
        }

        AuthConfig authConfig = (AuthConfig) result;

        if (authConfig == null) {
            authConfig = new AuthConfig(new JSONObject());
        }

        return authConfig;
    }

    /**
     * Uses the same scan and empty-object fallback as findGamificationOauthConfig, but matches
     * isFacebook().
     */
    public final AuthConfig findFacebookOauthConfig() {
        Object result = null;
        Iterator<AuthConfig> iterator = this.oauthConfigs.iterator();
        while (iterator.hasNext()) {
            AuthConfig it = iterator.next();
            if (it.isFacebook()) {
                result = it;
                break;
            }
        }

        AuthConfig authConfig = (AuthConfig) result;

        if (authConfig == null) {
            authConfig = new AuthConfig(new JSONObject());
        }

        return authConfig;
    }

    /**
     * Returns the field itself, so a caller that modifies the list changes it for every other
     * reader of this config.
     */
    public final List<String> getAcceptableEmailDomains() {
        return this.acceptableEmailDomains;
    }

    public final boolean isAnalyticsEnabled() {
        return this.analyticsEnabled;
    }

    public final boolean isCanSignup() {
        return this.canSignup;
    }

    public final boolean isCanSkipLogin() {
        return this.canSkipLogin;
    }

    /** The login screens' name for isCanSkipLogin. */
    public final boolean isSkipLoginEnabled() {
        return this.canSkipLogin;
    }

    /** Whether posts and the profile card show the user's standing badge (TimelineViewHolder). */
    public final boolean isShowStandings() {
        return this.showStandings;
    }

    /** isShowStandings under the name the user profile reads. */
    public final boolean isStandingEnabled() {
        return this.showStandings;
    }

    public final boolean isChatEnabled() {
        return this.chatEnabled;
    }

    public final String getCognitoIdentityPoolId() {
        return this.cognitoIdentityPoolId;
    }

    public final String getCognitoS3Bucket() {
        return this.cognitoS3Bucket;
    }

    public final Language getDefaultLang() {
        return this.defaultLang;
    }


    public final boolean isForceAcceptTerms() {
        return this.forceAcceptTerms;
    }

    public final boolean isForceSkipLogin() {
        return this.forceSkipLogin;
    }

    public final boolean isGamificationEnabled() {
        return this.gamificationEnabled;
    }

    public final LanguageList getLangs() {
        return this.langs;
    }

    public final String getLoginType() {
        return this.loginType;
    }

    public final boolean isMeteredAppointments() {
        return this.meteredAppointments;
    }

    public final String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    public final String getSupportEmail() {
        return this.supportEmail;
    }

    public final String getSupportLink() {
        return this.supportLink;
    }

    public final String getSupportPhone() {
        return this.supportPhone;
    }

    public final String getTermsOfService() {
        return this.termsOfService;
    }

    /**
     * Alias of getTermsOfService; both give the terms_of_service value or, when that key is
     * absent, the AppConfig terms URL.
     */
    public final String getTermsOfServiceUrl() {
        return getTermsOfService();
    }

    public final boolean isVideoCallEnabled() {
        return this.videoCallEnabled;
    }


    /**
     * Matches isGoogle(), with the same empty-object fallback as the other lookups.
     */
    public final AuthConfig findGoogleOauthConfig() {
        Object result = null;
        Iterator<AuthConfig> iterator = this.oauthConfigs.iterator();
        while (iterator.hasNext()) {
            AuthConfig it = iterator.next();
            if (it.isGoogle()) {
                result = it;
                break;
            }
        }

        AuthConfig authConfig = (AuthConfig) result;

        if (authConfig == null) {
            authConfig = new AuthConfig(new JSONObject());
        }

        return authConfig;
    }

    /**
     * True when at least one of email, phone or link is non-empty per StringUtils.isEmpty. Because
     * absent keys take the AppConfig values, this can be true even when the server sends none of
     * the three. For example, email "" and phone "" with a non-empty link gives true.
     */
    public final boolean hasSupportContact() {
        return !StringUtils.isEmpty(this.supportEmail) || !StringUtils.isEmpty(this.supportPhone) || !StringUtils.isEmpty(this.supportLink);
    }

    /** The public login screen's names for the Facebook, Twitter and Google configs. */
    public final AuthConfig getFacebook() {
        return findFacebookOauthConfig();
    }

    /**
     * Delegates to findGamificationOauthConfig, which is the lookup that matches isTwitter().
     */
    public final AuthConfig getTwitter() {
        return findGamificationOauthConfig();
    }

    public final AuthConfig getGoogle() {
        return findGoogleOauthConfig();
    }

    /** The Facebook disclaimer goes with the Facebook login. */
    public final boolean isFacebookDisclaimerVisible() {
        return findFacebookOauthConfig().isEnabled();
    }

    /** The login screens' name for hasSupportContact. */
    public final boolean isContactSupportEnabled() {
        return hasSupportContact();
    }

    public final boolean isRequestMeetingEnabled() {
        return this.requestMeetingEnabled;
    }

    public final boolean isSlotCreationEnabled() {
        return this.slotCreationEnabled;
    }

    /** Whether a meeting request or invite the server refuses (400) shows the validation message. */
    public final boolean isInviteValidationEnabled() {
        return this.inviteValidationEnabled;
    }

    /**
     * Matches isOidc(), with the same empty-object fallback.
     */
    public final AuthConfig findOidcOauthConfig() {

        Object result = null;
        Iterator<AuthConfig> iterator = this.oauthConfigs.iterator();
        while (iterator.hasNext()) {
            AuthConfig it = iterator.next();
            if (it.isOidc()) {
                result = it;
                break;
            }
        }

        AuthConfig authConfig = (AuthConfig) result;

        if (authConfig == null) {
            authConfig = new AuthConfig(new JSONObject());
        }

        return authConfig;
    }

    public final boolean hasAnyOauthFlag() {
        // True if the Facebook, Twitter-matched or Google config is enabled, checked in that order
        // with short-circuit; the OIDC config is not consulted. Each call can rescan the config
        // list up to three times.
        return findFacebookOauthConfig().isEnabled() || findGamificationOauthConfig().isEnabled() || findGoogleOauthConfig().isEnabled();
    }
}
