/*
 * Turns one organisation's JSON into a tree of configuration models, with id and domain_id
 * required. A missing array becomes an empty list and a missing object an empty JSONObject. Four
 * built-in tab features are created per instance; getTabs renames and returns them for one special
 * network id, and getFeatureById searches them before the configured features, so both share the
 * same mutable objects. Field methods merge default user fields, additional user fields and field
 * groups into filtered or combined lists, while colour, language and version queries read the
 * parsed fields.
 */
package io.aida.plato.models;

import android.graphics.Color;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.collection.CollectionUtil;
import app.collection.Predicate;
import app.json.JsonObjectBuilder;
import json.JsonHelper;
import app.json.Json;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.util.StringUtils;
import app.ui.base.JsonStrings;
import app.ui.base.StringResolver;
import app.ui.base.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Organisation extends TimestampedModel implements Rankable<Organisation> {
    private final BlogSync appConfig;
    private final SlotSettings appointmentConfig;
    private final MainNavBanner banner;
    private final TransitionList userBadgeRules;
    private final AppInfo storeConfig;
    private final ThemeColors theme;
    private final FileList splashImages;
    private final JsonStrings resources;
    private final PostList11 teams;
    private final OptionList ticketTypes;
    private final LocationList5 locations;
    private final FeatureList features;
    private final QuestionList3 defaultUserFields;
    private final ItemList4 additionalUserFields;
    private final BadgeSettings ticketConfig;
    private final SectionList2 additionalFieldGroups;
    private final String domainId;
    private final VersionInfo platoVersion;
    private final String name;
    private final int status;
    private final int appType;
    private final boolean demo;
    private final String networkId;
    /**
     * The four tab fields are not final because their Feature objects are renamed in getTabs; they
     * are built in the constructor before any JSON is read.
     */
    private Feature liveTab;
    private Feature profileTab;
    private Feature chatsTab;
    private Feature eventsTab;

    public Organisation(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        String jsonString = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(jsonString, "jsonObject.toString()");
        // Built-in tabs get fixed ids, empty sub-feature lists and empty configs; the labels given
        // here stay until getTabs overwrites them with localised strings.
        this.eventsTab = new Feature("LANNELIX_HOME", 0, "ContainerMyEvents", "Home", new FeatureList(), "", new AppIcon(new JsonObjectBuilder().putString("name", "modules").build()), false, new JsonConfig(new JSONObject()));
        this.liveTab = new Feature("LANNELIX_CURRENTLY_LIVE", 1, "CurrentlyLive", "Live Now", new FeatureList(), "", new AppIcon(new JsonObjectBuilder().putString("name", "live").build()), false, new JsonConfig(new JSONObject()));
        this.chatsTab = new Feature("LANNELIX_CONVERSATIONS", 1, "Chats", "Conversations", new FeatureList(), "", new AppIcon(new JsonObjectBuilder().putString("name", "conversation").build()), false, new JsonConfig(new JSONObject()));
        // Only the profile tab carries config, setting show_activity_log and show_calendar to
        // false.
        this.profileTab = new Feature("LANNELIX_PROFILE", 2, "Profile", "Profile", new FeatureList(), "", new AppIcon(new JsonObjectBuilder().putString(
                "name", "person").build()), false,
                new JsonConfig(new JsonObjectBuilder().putBoolean("show_activity_log",
                        Boolean.valueOf(false)).putBoolean("show_calendar",
                        Boolean.valueOf(false)).build()));
        String id = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        // A null id lookup throws, so networkId is never null; domain_id below is handled the same
        // way.
        Intrinsics.checkNotNull(id);
        this.networkId = id;
        // Missing arrays become empty lists via getArrayOrEmpty and missing objects an empty
        // JSONObject, so every sub-model field is set even for sparse JSON.
        this.features = new FeatureList(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "features"));
        new CategoryList5(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "level_interests"));
        this.platoVersion = new VersionInfo(JsonHelper.INSTANCE.getObjectOr(jsonObject, "plato_version", new JSONObject()));
        this.appConfig = new BlogSync(Json.INSTANCE.getObjectOr(jsonObject, "app_config", new JSONObject()));
        this.appointmentConfig = new SlotSettings(JsonHelper.INSTANCE.getObjectOr(jsonObject, "appointment_config", new JSONObject()));
        this.storeConfig = new AppInfo(JsonHelper.INSTANCE.getObjectOr(jsonObject, "store_config", new JSONObject()));
        this.theme = new ThemeColors(Json.INSTANCE.getObjectOr(jsonObject, "theme", new JSONObject()));
        this.splashImages = new FileList(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "splash_images"));
        this.resources = new JsonStrings(Json.INSTANCE.getObjectOr(jsonObject, "resources", new JSONObject()));
        this.locations = new LocationList5(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "locations"));
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "splash_url");
        // name is not checked and may be null, which getName then returns.
        this.name = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "name");
        String domainId = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "domain_id");
        Intrinsics.checkNotNull(domainId);
        this.domainId = domainId;
        // Absent status and app_type default to 0, and absent is_demo to false.
        this.status = JsonHelper.INSTANCE.getIntOr(jsonObject, "status", 0);
        this.appType = JsonHelper.INSTANCE.getIntOr(jsonObject, "app_type", 0);
        this.demo = JsonHelper.INSTANCE.getBooleanOr(jsonObject, "is_demo", false);
        this.additionalUserFields = new ItemList4(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "additional_user_fields"));
        this.additionalFieldGroups = new SectionList2(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "additional_field_groups"));
        this.teams = new PostList11(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "teams"));
        this.userBadgeRules = new TransitionList(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "user_badge_rules"));
        this.defaultUserFields = new QuestionList3(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "default_user_fields"));
        this.ticketConfig = new BadgeSettings(JsonHelper.INSTANCE.getObjectOr(jsonObject, "ticket_config", new JSONObject()));
        this.ticketTypes = new OptionList(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "ticket_types"));
        this.banner = new MainNavBanner(JsonHelper.INSTANCE.getObjectOr(jsonObject, "banner", new JSONObject()));
        // The database_id value, or -1 when absent, is stored through setTimestamp.
        setTimestamp(JsonHelper.INSTANCE.getLongOr(jsonObject, "database_id", -1L));
        // selected is true when dirty is 1 or missing (default 1); 0, 2 or any other value gives
        // false.
        setSelected(JsonHelper.INSTANCE.getIntOr(jsonObject, "dirty", 1) == 1);
    }

    public final int compareTo(Organisation organisation) {
        Intrinsics.checkNotNullParameter(organisation, "other");
        // Orders by the difference of getRank values, e.g. ranks 2 and 5 give -3; with getRank
        // fixed at 0 here, two Organisations compare as 0 unless a subclass overrides getRank.
        if (this.getRank() == organisation.getRank()) {
            return 0;
        }
        return this.getRank() - organisation.getRank();
    }

    @Override
    public String getDisplayText() {
        return this.networkId;
    }

    @Override
    public int getRank() {
        return 0;
    }

    public final OrganisationLevel getStorageKey() {
        // Builds the storage key from the default level's platform id plus this organisation's
        // domainId and networkId.
        return OrganisationLevel.forOrganisation(AppConfig.INSTANCE.getDefaultLevel().getPlatformId(), this.domainId, this.networkId);
    }

    public final JsonStrings getResources() {
        return this.resources;
    }

    public final LocationList5 getLocations() {
        return this.locations;
    }

    public final QuestionList3 getDefaultUserFieldsCopy() {
        // Returns only what filterActive keeps, not the stored list; getDefaultUserFields gives
        // the unfiltered one.
        return this.defaultUserFields.filterActive();
    }

    public final String getName() {
        return this.name;
    }

    public final FileList getSplashImages() {
        return this.splashImages;
    }

    public final int getStatusColor() {
        int color;
        // Status values 0 to 4 each map to a fixed hex colour through parseColor, e.g. status 3
        // gives #88b709; any other value returns 0, a fully transparent colour int.
        if (this.status == 0) {
            color = this.parseColor("#F7A611");
        } else if (this.status == 1) {
            color = this.parseColor("#d2ac0e");
        } else if (this.status == 2) {
            color = this.parseColor("#adb10c");
        } else if (this.status == 3) {
            color = this.parseColor("#88b709");
        } else {
            if (this.status != 4) {
                return 0;
            }

            color = this.parseColor("#00CC00");
        }

        return color;
    }

    public final AppInfo getStoreConfig() {
        return this.storeConfig;
    }

    public final PostList11 getTeams() {
        return this.teams;
    }

    public final ThemeColors getTheme() {
        return this.theme;
    }

    public final BadgeSettings getTicketConfig() {
        return this.ticketConfig;
    }

    public final OptionList getTicketTypes() {
        return this.ticketTypes;
    }

    public final TransitionList getUserBadgeRules() {
        return this.userBadgeRules;
    }

    /**
     * Builds a new FeatureList on each call but reuses the same four Feature objects, so the
     * localised names set here also show on the tabs getFeatureById returns. Tab order is events,
     * live, chats, profile.
     */
    public final FeatureList getTabs(StringResolver localiser) {
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        // One organisation gets a fixed set of built-in tabs instead of its configured features
        if (Intrinsics.areEqual(this.networkId, "367473d9-d7d0-44fe-aa75-ef9ed364f4ab")) {
            FeatureList tabs = new FeatureList();
            this.eventsTab.setName(localiser.getString("tab.labels.all_events"));
            this.profileTab.setName(localiser.getString("tab.labels.profile"));
            this.liveTab.setName(localiser.getString("tab.labels.live_now"));
            this.chatsTab.setName(localiser.getString("tab.labels.your_conversations"));
            tabs.add(this.eventsTab);
            tabs.add(this.liveTab);
            tabs.add(this.chatsTab);
            tabs.add(this.profileTab);
            return tabs;
        } else {
            // Any other network gets whatever getHomeFeatures derives from the configured features
            // and the localiser.
            return this.features.getHomeFeatures(localiser);
        }
    }

    public final boolean hasAdditionalUserFields() {
        boolean hasFields;
        // Counts only entries that getValid keeps, so a list of invalid fields gives false.
        hasFields = this.additionalUserFields.getValid().size() > 0;
        return hasFields;
    }

    public final boolean supportsLanguage(String language) {
        Intrinsics.checkNotNullParameter(language, "language");
        // Checks the default language first, then each extra language in order, returning true at
        // the first matchesCode hit and false once the iterator is exhausted.
        if (this.appConfig.getDefaultLang().matchesCode(language)) {
            return true;
        } else {
            Iterator iterator = this.appConfig.getLangs().iterator();

            boolean supported;
            do {
                // hasNext is tested before next, so an empty language list ends at false without
                // throwing.
                if (!iterator.hasNext()) {
                    supported = false;
                    return supported;
                }
            } while (!((Language) iterator.next()).matchesCode(language));

            supported = true;
            return supported;
        }
    }

    public final boolean hasDefaultUserFields() {
        boolean hasFields;
        // Uses the active-only copy, so a list holding only inactive fields gives false.
        hasFields = this.getDefaultUserFieldsCopy().size() > 0;
        return hasFields;
    }

    public final boolean hasAppConfigs() {
        boolean hasLangs;
        // Looks only at the extra languages; the default language does not count, so an
        // organisation with just a default language gives false.
        hasLangs = this.appConfig.getLangs().size() > 0;
        return hasLangs;
    }

    public final boolean isDemo() {
        return this.demo;
    }

    public final boolean supportsPlatoVersion(int minVersion) {
        return this.platoVersion.isDeprecated(minVersion);
    }

    public final boolean isPrimaryAppType() {
        // True for app_type 1 only; a missing app_type defaults to 0 and gives false.
        return this.appType == 1;
    }

    public final boolean isVersionAtLeast(int minVersion) {
        return this.platoVersion.isBelowMinimum(minVersion);
    }

    public final FeatureList getFeatures() {
        return this.features;
    }

    /**
     * Flattens every user field into one list in a fixed order: default fields, then all
     * additional user fields unfiltered, then each group's getAllFields in group order. Default
     * fields fill the first NameResolver slot and profile fields the second, with null in the
     * unused slot.
     */
    public final UserItemList buildFieldList() {
        UserItemList fields = new UserItemList();
        Iterator iterator = this.defaultUserFields.iterator();

        while (iterator.hasNext()) {
            // The raw iterators are cast per element, so each list must hold the cast type or a
            // ClassCastException is thrown.
            RegistrationField registrationField = (RegistrationField) iterator.next();
            fields.add(new NameResolver(registrationField, null));
        }

        iterator = this.additionalUserFields.iterator();

        while (iterator.hasNext()) {
            ProfileField profileField = (ProfileField) iterator.next();
            fields.add(new NameResolver(null, profileField));
        }

        Iterable groups = (Iterable) this.additionalFieldGroups;
        Collection groupFields = (Collection) (new ArrayList());

        iterator = groups.iterator();
        while (iterator.hasNext()) {
            ProfileField2 group = (ProfileField2) iterator.next();
            // Group fields are gathered into one temporary list first and wrapped only after all
            // groups are read.
            CollectionsKt.addAll(groupFields, group.getAllFields());
        }

        Iterator fieldIterator = ((Iterable) groupFields).iterator();

        while (fieldIterator.hasNext()) {
            ProfileField groupField = (ProfileField) fieldIterator.next();
            fields.add(new NameResolver(null, groupField));
        }

        return fields;
    }

    public final String getId() {
        return this.networkId;
    }

    public final SectionList2 getSortedFieldGroups() {
        // Keeps groups that are not kind one and have at least one additional field; kind-one
        // groups are handled per user in getFieldGroupsForUser.
        List filtered = CollectionUtil.filter(this.additionalFieldGroups, (Predicate) (new Predicate<ProfileField2>() {
            @Override
            public boolean apply(ProfileField2 field) {
                Intrinsics.checkNotNullParameter(field, "input");
                return !field.isKindOne() && field.getAdditionalFields().size() > 0;
            }
        }));
        Intrinsics.checkNotNullExpressionValue(filtered, "toRet");
        return new SectionList2(filtered);
    }

    public final SectionList2 getAdditionalFieldGroups() {
        return this.additionalFieldGroups;
    }

    public final ItemList4 getAdditionalUserFields() {
        // getAdditionalUserFields returns the getValid subset, while getUserFieldsCopy below
        // returns the getEnabled subset.
        return this.additionalUserFields.getValid();
    }

    public final ItemList4 getUserFieldsCopy() {
        return this.additionalUserFields.getEnabled();
    }

    public final ItemList4 getAllUserFields() {
        // Starts from the getValid subset and appends every group's additional fields as they are,
        // without applying getValid to them.
        ItemList4 allFields = this.additionalUserFields.getValid();
        Iterator iterator = this.additionalFieldGroups.iterator();

        while (iterator.hasNext()) {
            ProfileField2 group = (ProfileField2) iterator.next();
            allFields.addAll(group.getAdditionalFields());
        }

        return allFields;
    }

    public final LanguageList getAppLanguageList() {
        LanguageList languages = new LanguageList();
        // The default language goes first, then the extra languages in their stored order.
        languages.add(this.appConfig.getDefaultLang());
        languages.addAll(this.appConfig.getLangs());
        return languages;
    }

    public final BlogSync getAppConfig() {
        return this.appConfig;
    }

    /** The login screens' name for getAppConfig. */
    public final BlogSync getSettings() {
        return this.appConfig;
    }

    public final SlotSettings getAppointmentConfig() {
        return this.appointmentConfig;
    }

    public final MainNavBanner getBanner() {
        return this.banner;
    }

    public final SectionList2 getFieldGroupsForUser(final User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        // Keeps only kind-one groups in which the user has a non-empty value, looked up by field
        // id, for at least one of the group's additional fields. For a group with fields a and b
        // where the user has "" for a and "x" for b, the scan stops at b and keeps the group; a
        // group with no fields is dropped.
        List filtered = CollectionUtil.filter(this.additionalFieldGroups, (Predicate) (new Predicate<ProfileField2>() {
            @Override
            public boolean apply(ProfileField2 field) {
                Intrinsics.checkNotNullParameter(field, "input");
                if (!field.isKindOne()) {
                    return false;
                } else {
                    Iterable groupFields = (Iterable) field.getAdditionalFields();
                    Iterator iterator = groupFields.iterator();

                    ProfileField profileField;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        profileField = (ProfileField) iterator.next();
                    } while (!StringUtils.isNotEmpty(user.getAdditionalField(profileField.getId())));

                    boolean found;
                    found = true;
                    return found;
                }
            }
        }));
        Intrinsics.checkNotNullExpressionValue(filtered, "toRet");
        return new SectionList2(filtered);
    }

    public final int parseColor(String colorString) {
        Intrinsics.checkNotNullParameter(colorString, "colorString");
        int color;
        // Prefixes a missing "#", so "00CC00" and "#00CC00" parse to the same int;
        // Color.parseColor throws IllegalArgumentException for an unknown format.
        if (StringsKt.startsWith(colorString, "#", false)) {
            color = Color.parseColor(colorString);
        } else {
            String prefixed = Intrinsics.stringPlus("#", colorString);
            color = Color.parseColor(prefixed);
        }

        return color;
    }

    public final AppIconList getEnabledFeatures() {
        // Flattens all features, maps each to its icon, then keeps only icons whose isCustom is
        // true; the mapped list is presized to the feature count, or 10 when that count is
        // unknown.
        Iterable allFeatures = (Iterable) this.features.flatten();
        Collection icons = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(allFeatures, 10)));
        Iterator iterator = allFeatures.iterator();

        while (iterator.hasNext()) {
            Feature feature = (Feature) iterator.next();
            icons.add(feature.getIcon());
        }

        Collection customIcons = (Collection) (new ArrayList());
        Iterator iconIterator = ((Iterable) icons).iterator();

        while (iconIterator.hasNext()) {
            Object icon = iconIterator.next();
            if (((AppIcon) icon).isCustom()) {
                customIcons.add(icon);
            }
        }

        List iconList = (List) customIcons;
        return new AppIconList(iconList);
    }

    public final QuestionList3 getDefaultUserFields() {
        return this.defaultUserFields;
    }

    public final String getDomainId() {
        return this.domainId;
    }

    /** getFeatureById under the name the event screen and the gallery call it by. */
    public final Feature findFeature(String featureId) {
        return getFeatureById(featureId);
    }

    public final Feature getFeatureById(String featureId) {
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        // Built-in tabs are looked up before the configured features
        Iterator iterator = CollectionsKt.listOf(new Feature[]{this.eventsTab, this.profileTab, this.chatsTab, this.liveTab}).iterator();

        Object match;
        while (true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (!Intrinsics.areEqual(((Feature) candidate).getId(), featureId)) {
                    continue;
                }

                match = candidate;
                break;
            }

            match = null;
            break;
        }

        // With no tab match the lookup falls through to features.findById, whose result is
        // returned unchanged.
        Feature feature = match != null ? (Feature) match : this.features.findById(featureId);
        return feature;
    }

    public final Feature getFeatureByType(String featureType) {
        Intrinsics.checkNotNullParameter(featureType, "featureType");
        // Searches only the configured features by findByName; the built-in tabs are not
        // consulted.
        return this.features.findByName(featureType);
    }

    public final FeatureList getVisibleFeatures() {
        return this.features.getVisibleFeatures();
    }

    public final FeatureList getHiddenFeatures() {
        return this.features.getHiddenFeatures();
    }
}
