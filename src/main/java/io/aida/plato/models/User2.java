/*
 * Parses a user profile from JSON into typed fields, nested lists and objects, and keeps the raw
 * JSON in JsonModel for key lookups and parceling. Beyond getters, it answers profile questions:
 * whether mandatory or additional fields are filled, group membership, and whether field rules or
 * badge transition rules match, with values compared case-insensitively. It also renders an auth
 * token, acts as a mention suggestion, and crosses process boundaries as a Parcelable by writing
 * its JSON string and parsing it again.
 */
package io.aida.plato.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.json.JsonHelper;
import app.util.StringUtils;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class User2 extends JsonModel implements Renderer, Suggestible, Mentionable {

    @NotNull
    private final String userId;

    @NotNull
    private final String firstName;

    @Nullable
    private final String lastName;

    @Nullable
    private final String email;

    @Nullable
    private final String phone;

    @NotNull
    private final String assistantPhone;

    @Nullable
    private final String photoUrl;

    @Nullable
    private final String externalId;

    @Nullable
    private final String authenticationToken;
    private final int points;

    @Nullable
    private final LevelItem standing;
    private final int redeemedPoints;
    private final int monthlyPoints;

    @Nullable
    private final Badge badge;

    @NotNull
    private final TotalResult score;

    @NotNull
    private final GroupList3 groups;

    @Nullable
    private final TargetsAndAchievementsHolder targetsAndAchievements;

    @NotNull
    private final BadgeList badges;

    @NotNull
    private final LocationList tickets;

    @NotNull
    private final Sessions sessions;

    @NotNull
    private final SessionList events;

    @NotNull
    private final PostList2 companies;
    private final boolean admin;
    private final boolean confirmed;

    @NotNull
    private final LocationList5 locations;
    private final int appointmentCredits;
    private final boolean canCreateSlots;

    @NotNull
    private final JSONObject additionalFields;

    @Nullable
    private final Venue homeLocation;

    @Nullable
    private final Date dateOfBirth;
    private final boolean canChat;

    @NotNull
    private final String company;

    @NotNull
    private final String city;

    @NotNull
    private final String linkedInUrl;

    @NotNull
    private final String twitterUrl;

    @NotNull
    private final String websiteUrl;

    @NotNull
    private final String designation;

    @Nullable
    private final String about;

    @Nullable
    private final String status;

    @Nullable
    private final Integer rank;
    private final boolean hasReg;

    /**
     * Android looks up a Parcelable's creator through this static field named CREATOR.
     */
    @NotNull
    public static final UserCreator CREATOR = new UserCreator((DefaultConstructorMarker) null);

    @NotNull
    private static final String TAG = "User";

    public User2(@NotNull JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;
        String stringOrNull = helper.getStringOrNull(json, "id");
        // checkNotNull throws when "id" yields null, so every User2 has a non-null id. This
        // matters for getSuggestibleId, for render and for the Parcel round trip.
        Intrinsics.checkNotNull(stringOrNull);
        this.userId = stringOrNull;
        // firstName falls back to an empty string, while lastName may stay null. getFullName
        // handles both cases.
        this.firstName = helper.getStringOr(json, "first_name", "");
        this.lastName = helper.getStringOrNull(json, "last_name");
        this.email = helper.getStringOrNull(json, "email");
        this.canChat = helper.getBooleanOr(json, "can_chat", false);
        this.status = helper.getStringOrNull(json, "status");
        helper.getStringOrNull(json, "gender");
        this.company = helper.getStringOr(json, "company", "");
        this.city = helper.getStringOr(json, "city", "");
        this.linkedInUrl = helper.getStringOr(json, "linked_in_url", "");
        this.twitterUrl = helper.getStringOr(json, "twitter_url", "");
        this.websiteUrl = helper.getStringOr(json, "website_url", "");
        this.designation = helper.getStringOr(json, "designation", "");
        helper.getStringOrNull(json, "fb_id");
        this.phone = helper.getStringOrNull(json, "phone");
        this.assistantPhone = helper.getStringOr(json, "assistant_phone", "");
        this.about = helper.getStringOrNull(json, "about");
        this.externalId = helper.getStringOrNull(json, "external_id");
        helper.getStringOrNull(json, "salutation");
        this.authenticationToken = helper.getStringOrNull(json, "authentication_token");
        this.photoUrl = helper.getStringOrNull(json, "photo_url");
        this.points = helper.getIntOr(json, "points", 0);
        this.redeemedPoints = helper.getIntOr(json, "redeemed_points", 0);
        this.monthlyPoints = helper.getIntOr(json, "monthly_points", 0);
        helper.getIntOr(json, "login_status", 0);
        // Standing and badge are each fetched twice, once to test for null and once to build the
        // object, so each field is null when its key yields no object.
        this.standing = helper.getObjectOrNull(json, "standing") == null ? null : new LevelItem(helper.getObjectOrNull(json, "standing"));
        this.badge = helper.getObjectOrNull(json, "badge") == null ? null : new Badge(helper.getObjectOrNull(json, "badge"));
        // A missing "score" becomes an empty object for TotalResult. getPointsLabel reads its
        // total.
        this.score = new TotalResult(helper.getObjectOr(json, "score", new JSONObject()));
        // Missing arrays such as "groups", "badges" and "tickets" become empty arrays, so these
        // list fields are always present, possibly with no entries.
        this.groups = new GroupList3(helper.getArrayOrEmpty(json, "groups"));
        JSONObject targetsObject = helper.getObjectOrNull(json, "targets_and_achievements");
        this.targetsAndAchievements = targetsObject == null ? null : new TargetsAndAchievementsHolder(targetsObject);
        this.badges = new BadgeList(helper.getArrayOrEmpty(json, "badges"));
        this.tickets = new LocationList(helper.getArrayOrEmpty(json, "tickets"));
        this.sessions = new Sessions(helper.getArrayOrEmpty(json, "sessions"));
        this.events = new SessionList(helper.getArrayOrEmpty(json, "events"));
        new GroupList(helper.getArrayOrEmpty(json, "job_categories"));
        this.companies = new PostList2(helper.getArrayOrEmpty(json, "companies"));
        this.admin = helper.getBooleanOr(json, "is_admin", false);
        // confirmed defaults to true, while the other boolean flags here default to false. A user
        // without the key therefore counts as confirmed.
        this.confirmed = helper.getBooleanOr(json, "confirmed", true);
        this.dateOfBirth = helper.getDateTime(json, "date_of_birth");
        this.locations = new LocationList5(helper.getArrayOrEmpty(json, "locations"));
        // A missing "appointment_credits" gives -1, which callers can tell apart from an explicit
        // 0 credits.
        this.appointmentCredits = helper.getIntOr(json, "appointment_credits", -1);
        this.canCreateSlots = helper.getBooleanOr(json, "can_create_slots", false);
        // Defaulting to an empty object lets getAdditionalField look up keys without a null check.
        // A missing key there yields "".
        this.additionalFields = helper.getObjectOr(json, "additional_fields", new JSONObject());
        // rank stays null when the key is absent, rather than becoming 0.
        this.rank = helper.getIntOrNull(json, "rank");
        this.hasReg = helper.getBooleanOr(json, "has_reg", false);
        // homeLocation is null both when the key is missing and when it holds an empty object.
        // Otherwise a Venue is built from that object.
        this.homeLocation = helper.getObjectOr(json, "home_location", new JSONObject()).length() == 0 ? null : new Venue(helper.getObjectOrNull(json, "home_location"));
        // Appends this user to every parsed company's users. It runs last, after every field is
        // assigned, because it hands out this before the constructor returns.
        Iterator iterator = this.companies.iterator();
        while (iterator.hasNext()) {
            ((Company) iterator.next()).getUsers().add(this);
        }
    }

    /**
     * Tests one badge comparison between this user and another. For an additional field, both
     * users' values under the short name must match ignoring case. Otherwise the top-level JSON
     * key is compared. An empty value on this user always fails. For example, "city" values "Pune"
     * and "pune" match.
     */
    private final boolean matchesCondition(AdditionalFieldName condition, User2 user) {
        if (condition.isAdditionalField()) {
            String key = condition.getShortName();
            String myValue = getAdditionalField(key);
            // The other user's missing additional field reads as "", so it fails against this
            // user's non-empty value.
            if (!StringUtils.isNotEmpty(myValue) || !StringsKt.equals(myValue, user.getAdditionalField(key), true)) {
                return false;
            }
        } else {
            String field = condition.getFieldName();
            String myValue2 = getJsonString(field);
            if (!StringUtils.isNotEmpty(myValue2)) {
                return false;
            }
            Intrinsics.checkNotNull(myValue2);
            String yourValue = user.getJsonString(field);
            // In the top-level branch, the other user's JSON must hold the key, because a null
            // value is rejected here and throws.
            Intrinsics.checkNotNull(yourValue);
            if (!StringsKt.equals(myValue2, yourValue, true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * For an additional field, the rule value is compared case-insensitively with this user's
     * value, which is "" when missing. For a top-level key, the key must be present or
     * checkNotNull throws.
     */
    private final boolean matchesRule(FieldFilter rule) {
        if (rule.isAdditionalField()) {
            String myValue = getAdditionalField(rule.getAdditionalFieldName());
            return StringsKt.equals(rule.getValue(), myValue, true);
        }
        String value = rule.getValue();
        String myValue2 = getJsonString(rule.getFieldName());
        Intrinsics.checkNotNull(myValue2);
        return StringsKt.equals(value, myValue2, true);
    }

    /**
     * Parses the stored JSON again on every call, so each rule or condition check pays for one
     * parse.
     */
    @Nullable
    private final String getJsonString(String key) {
        JsonHelper helper = JsonHelper.INSTANCE;
        JSONObject userObject = helper.parseObject(getJson());
        Intrinsics.checkNotNull(key);
        return helper.getStringOrNull(userObject, key);
    }

    @Nullable
    public final String getPhone() {
        return this.phone;
    }

    @Nullable
    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    /** The photo under the name the event screen's RSVP thumbnails read it by. */
    @Nullable
    public final String getUserThumb() {
        return this.photoUrl;
    }

    /** The photo under the name the ticket screen and the pictionary's game list read. */
    @Nullable
    public final String getAvatarUrl() {
        return getPhotoUrl();
    }

    public final int getPoints() {
        return this.points;
    }

    @NotNull
    public final String getPointsLabel() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] args = {String.valueOf(this.score.getTotal())};
        String format = String.format("%s Points", Arrays.copyOf(args, args.length));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    @Nullable
    public final Integer getRank() {
        return this.rank;
    }

    public final int getRedeemedPoints() {
        return this.redeemedPoints;
    }

    @NotNull
    public final LocationList5 getLocations() {
        return this.locations;
    }

    @Nullable
    public final Badge getBadge() {
        return this.badge;
    }

    @NotNull
    public final Sessions getSessions() {
        return this.sessions;
    }

    @Nullable
    public final String getStatus() {
        return this.status;
    }

    @Nullable
    public final LevelItem getStanding() {
        return this.standing;
    }

    @NotNull
    public final LocationList getTickets() {
        return this.tickets;
    }

    @NotNull
    public final String getTwitterUrl() {
        return this.twitterUrl;
    }

    @NotNull
    public final String getAdditionalField(@Nullable String key) {
        JsonHelper helper = JsonHelper.INSTANCE;
        JSONObject jSONObject = this.additionalFields;
        Intrinsics.checkNotNull(key);
        return helper.getStringOr(jSONObject, key, "");
    }

    @NotNull
    public final String getWebsiteUrl() {
        return this.websiteUrl;
    }

    @Nullable
    public final TargetsAndAchievementsHolder getTargetsAndAchievements() {
        return this.targetsAndAchievements;
    }

    /**
     * Returns false at the first mandatory field whose id maps to a blank additional value.
     * Optional fields are ignored, and an empty list gives true.
     */
    public final boolean hasCompleteAdditionalFields(@NotNull ItemList4 additionalUserFields) {
        Intrinsics.checkNotNullParameter(additionalUserFields, "additionalUserFields");
        Iterator iterator = additionalUserFields.iterator();
        while (iterator.hasNext()) {
            ProfileField it = (ProfileField) iterator.next();
            if (it.isMandatory() && StringUtils.isBlank(getAdditionalField(it.getId()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each registration field's flags are checked against the matching property, with blank
     * strings or a null date of birth counting as missing. A field with none of these flags never
     * fails the check, and an empty list gives true.
     */
    public final boolean hasCompleteMandatoryFields(@NotNull QuestionList3 mandatoryUserFields) {
        Intrinsics.checkNotNullParameter(mandatoryUserFields, "mandatoryUserFields");
        Iterator iterator = mandatoryUserFields.iterator();
        while (iterator.hasNext()) {
            RegistrationField field = (RegistrationField) iterator.next();
            if ((field.isPhone() && StringUtils.isBlank(this.phone)) || ((field.isLastName() && StringUtils.isBlank(this.lastName)) || ((field.isCompany() && StringUtils.isBlank(this.company)) || ((field.isAbout() && StringUtils.isBlank(this.about)) || ((field.isStatus() && StringUtils.isBlank(this.status)) || ((field.isDateOfBirth() && this.dateOfBirth == null) || (field.isDesignation() && StringUtils.isBlank(this.designation)))))))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Membership is decided by comparing group ids with null-safe equality, not by comparing
     * Audience objects.
     */
    public final boolean isInGroup(@NotNull Audience group) {
        Intrinsics.checkNotNullParameter(group, "group");
        Iterator iterator = this.groups.iterator();
        while (iterator.hasNext()) {
            if (Intrinsics.areEqual(((Audience) iterator.next()).getId(), group.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isInGroup, but against a bare id string.
     */
    public final boolean isInGroupId(@NotNull String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator iterator = this.groups.iterator();
        while (iterator.hasNext()) {
            if (Intrinsics.areEqual(((Audience) iterator.next()).getId(), id)) {
                return true;
            }
        }
        return false;
    }

    public final boolean getAdmin() {
        return this.admin;
    }

    public final boolean getConfirmed() {
        return this.confirmed;
    }

    /**
     * Every rule must match, and the first mismatch returns false. An empty rule list gives true.
     */
    public final boolean matchesAllRules(@NotNull LocationList6 rules) {
        Intrinsics.checkNotNullParameter(rules, "rules");
        Iterator iterator = rules.iterator();
        while (iterator.hasNext()) {
            FieldFilter rule = (FieldFilter) iterator.next();
            Intrinsics.checkNotNullExpressionValue(rule, "rule");
            if (!matchesRule(rule)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true for the first transition whose from-group matches this user and whose to-group
     * matches the other user, as long as its optional comparison also holds. A failed comparison
     * moves on to the next transition. An empty rule list gives false.
     */
    public final boolean matchesBadgeRules(@NotNull User2 user, @NotNull TransitionList userBadgeRules) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(userBadgeRules, "userBadgeRules");
        Iterator iterator = userBadgeRules.iterator();
        while (iterator.hasNext()) {
            Transition transitionRule = (Transition) iterator.next();
            if (transitionRule.getFromGroup().matchesUser(this) && transitionRule.getToGroup().matchesUser(user)) {
                if (transitionRule.getComparison() != null) {
                    AdditionalFieldName comparison = transitionRule.getComparison();
                    Intrinsics.checkNotNull(comparison);
                    if (!matchesCondition(comparison, user)) {
                        continue;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any of the user's groups reports isRestricted. No groups gives false.
     */
    public final boolean isAdminOfAnyGroup() {
        Iterator iterator = this.groups.iterator();
        while (iterator.hasNext()) {
            Audience item = (Audience) iterator.next();
            if (item.isRestricted()) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    public final String getDesignationAndCompany() {
        if (!StringsKt.isBlank(this.designation) && !StringsKt.isBlank(this.company)) {
            return this.designation + ", " + this.company;
        } else if (StringsKt.isBlank(this.designation) && !StringsKt.isBlank(this.company)) {
            return this.company;
        } else {
            return !StringsKt.isBlank(this.designation) && StringsKt.isBlank(this.company) ? this.designation : "";
        }
    }

    @NotNull
    public final String getDesignation() {
        return this.designation;
    }

    @Nullable
    public final String getAbout() {
        return this.about;
    }

    @Nullable
    public final String getEmail() {
        return this.email;
    }

    @NotNull
    public final JSONObject getAdditionalFields() {
        return this.additionalFields;
    }

    public final int getAppointmentCredits() {
        return this.appointmentCredits;
    }

    /** Whether the user may offer meeting slots (My Calendar's new slot button). */
    public final boolean canCreateSlots() {
        return this.canCreateSlots;
    }

    @NotNull
    public final SessionList getEvents() {
        return this.events;
    }

    @NotNull
    public final String getAssistantPhone() {
        return this.assistantPhone;
    }

    @NotNull
    public final BadgeList getBadges() {
        return this.badges;
    }

    @NotNull
    public final String getCity() {
        return this.city;
    }

    @NotNull
    public final String getCompany() {
        return this.company;
    }

    @NotNull
    public final PostList2 getCompanies() {
        return this.companies;
    }

    @Nullable
    public final String getExternalId() {
        return this.externalId;
    }

    @NotNull
    public final String getPointsDifference() {
        return String.valueOf(this.points - this.redeemedPoints);
    }

    @NotNull
    public final String getId() {
        return this.userId;
    }

    @NotNull
    public final String getFirstName() {
        return this.firstName;
    }

    @NotNull
    public final GroupList3 getGroups() {
        return this.groups;
    }

    public final boolean getHasReg() {
        return this.hasReg;
    }

    @Nullable
    public final Venue getHomeLocation() {
        return this.homeLocation;
    }

    @Nullable
    public final String getLastName() {
        return this.lastName;
    }

    @NotNull
    public final String getLinkedInUrl() {
        return this.linkedInUrl;
    }

    public final int getMonthlyPoints() {
        return this.monthlyPoints;
    }

    /** The full name under the name the pictionary's game list reads it by. */
    public final String getName() {
        return getFullName();
    }

    @NotNull
    public final String getFullName() {
        StringBuilder str = new StringBuilder(this.firstName);
        if (StringUtils.isNotEmpty(this.lastName)) {
            str.append(' ');
            str.append(this.lastName);
        }
        String fullName = str.toString();
        // Trims characters up to and including the space from both ends.
        int startIndex = 0;
        int endIndex = fullName.length() - 1;
        boolean startFound = false;
        // The first phase advances startIndex past leading characters at or below U+0020. Once a
        // character above that is found, the second phase moves endIndex back. An all-space name
        // leaves startIndex past endIndex and returns "".
        while (startIndex <= endIndex) {
            int index = !startFound ? startIndex : endIndex;
            int character = fullName.charAt(index);
            boolean match = Intrinsics.compare(character, 32) <= 0;
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    startIndex++;
                }
            } else if (!match) {
                break;
            } else {
                endIndex--;
            }
        }
        return fullName.subSequence(startIndex, endIndex + 1).toString();
    }

    @Override
    @NotNull
    public String render(@NotNull PreferenceStore pref, @NotNull Context context, @NotNull OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(pref, "pref");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        String storedToken = pref.getAttendeeToken(context, level);
        if (storedToken == null) {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Object[] args = {this.userId, this.authenticationToken};
            String format = String.format("Token token=\"U:%s:%s\"", Arrays.copyOf(args, args.length));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            storedToken = format;
        }
        return storedToken;
    }

    @Nullable
    public final Date getDateOfBirth() {
        return this.dateOfBirth;
    }

    public final boolean getIsCanChat() {
        return this.canChat;
    }

    /** getIsCanChat under the name the user profile reads (UserProfileFragment). */
    public final boolean getCanChat() {
        return this.canChat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Only the JSON string is written. Every field is derived from the JSON, so reading it
        // back rebuilds the same values.
        parcel.writeString(getJson());
    }

    public User2(@NotNull Parcel parcel) {
        // Runs the full JSON constructor, so unparceling repeats all parsing, including adding the
        // user to each company's users.
        this(readJson(parcel));
    }

    // Reads back the JSON written by writeToParcel.
    private static JSONObject readJson(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        String json = parcel.readString();
        // A parcel without a string at this position makes checkNotNull throw instead of parsing
        // null.
        Intrinsics.checkNotNull(json);
        return JsonHelper.INSTANCE.parseObject(json);
    }

    @Override
    public int getSuggestibleId() {
        // The suggestion id is the hash of the user id string, so equal ids give equal suggestion
        // ids.
        return this.userId.hashCode();
    }

    @Override
    @NotNull
    public String getSuggestiblePrimaryText() {
        // Suggestions show "@" followed by the trimmed full name.
        return Intrinsics.stringPlus("@", getFullName());
    }

    @Override
    @NotNull
    public Mentionable.MentionDeleteStyle getDeleteStyle() {
        // FULL_DELETE makes a delete inside the mention remove the whole mention at once.
        return Mentionable.MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    @NotNull
    public String getTextForDisplayMode(@NotNull Mentionable.MentionDisplayMode mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        // Every display mode shows the same "@" plus full name text.
        return Intrinsics.stringPlus("@", getFullName());
    }

    public static final class UserCreator implements Parcelable.Creator<User2> {
        private UserCreator() {
        }

        @Override
        public User2 createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Creating from a parcel expects the layout written by writeToParcel: a single JSON
            // string.
            return new User2(parcel);
        }

        @Override
        @NotNull
        public User2[] newArray(int size) {
            return new User2[size];
        }

        @NotNull
        public final String getTAG() {
            // getTAG and itemType both return the literal "User".
            return User2.TAG;
        }

        /** The item type a changed user is published under (the badge dialog and the profile). */
        public final String itemType() {
            return User2.TAG;
        }

        public UserCreator(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
