/*
 * Wraps one private SharedPreferences file named "MyPref" in static getters and setters. Most keys
 * are scoped to an organisation level by adding that level's organisation id as a suffix. Every
 * setter writes through the application context and commits before it returns. Several getters
 * first move an older unsuffixed key into the per-level key and delete the old one, so older
 * installs are migrated only when that value is first read. Device id setup, the
 * significant-action counter, the profile check and the user-data wipe all build on these same
 * keys.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.device.InstallationId;
import app.feature.UserService;
import app.util.StringUtils;

import io.aida.plato.models.User2;
import io.sentry.Sentry;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Get and set SharedPreferences for this app.
 */
@SuppressLint("ApplySharedPref") // allow .commit() for assurance of completion
public final class PreferenceStore {

  /**
   * Sole instance. The constructor is private and every member is static, so this object holds no
   * state of its own.
   */
  @NotNull
  public static final PreferenceStore instance = new PreferenceStore();

  /**
   * The members are static (Kotlin calls PreferenceStore.getX(..)); Java may also write
   * PreferenceStore.instance.getX(..) or PreferenceStore.INSTANCE.getX(..).
   */
  @NotNull
  public static final PreferenceStore INSTANCE = instance;

  private PreferenceStore() {}

  /**
   * Joins base and the level's organisation id with an underscore; for example, base "LANGUAGE"
   * with organisation id 42 gives "LANGUAGE_42". Every level-scoped getter and setter relies on
   * this exact format, and so does the prefix match in clearUserData.
   */
  private static String makeKey(String base, OrganisationLevel level) {
    return base + "_" + level.getOrganisationId();
  }

  public static boolean getShouldCompleteProfile(@NotNull Context context, @NotNull OrganisationLevel level) {
      SharedPreferences preferences =
              context
                      .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

      // Migrates once. A legacy unsuffixed value is copied into the key of whichever level is
      // asked first, and then the legacy key is removed. Levels asked later find no stored value
      // and get the default of true.
      if (preferences.contains("shouldCompleteProfile")) {

          setShouldCompleteProfile(context, level, preferences.getBoolean("shouldCompleteProfile", true));

          SharedPreferences.Editor editor = context.getApplicationContext()
                  .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                  .edit();
          editor.remove("shouldCompleteProfile");
          editor.commit();
      }
      
      // With no stored value, the profile is treated as still needing completion.
      return preferences.getBoolean(makeKey("shouldCompleteProfile", level), true);
  }

  /**
   * The key is global, not per level. getAuthorIdentity returns null until this has been called.
   */
  public static void setAuthorIdentity(@NotNull Context context, @NotNull String id) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString("AUTHOR_IDENTITY", id);
    editor.commit();
  }

  public static void setShouldCompleteProfile(@NotNull Context context, @NotNull OrganisationLevel level, boolean b) {
      SharedPreferences.Editor editor = context.getApplicationContext()
              .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
              .edit();
      editor.putBoolean(makeKey("shouldCompleteProfile", level), b);
      editor.commit();
  }

  /**
   * Assigns a device id at most once. If a non-blank id is already stored, the method returns
   * without changes, so the id stays stable across launches.
   */
  public static void  initDeviceId(@NotNull Context context) {
    if (!StringUtils.isBlank(getDeviceId(context))) return;

    String id;
    try {
      // Asks InstallationId using the default level's organisation id, whatever level the caller
      // is working in.
      id = InstallationId.INSTANCE.getOrCreateId(context, AppConfig.INSTANCE.getDefaultLevel().getOrganisationId());
    } catch (Exception e) {
          // A failure is reported to Sentry and then handled like an empty result, so a device id
          // is still stored.
          Sentry.captureException(e);
          id = "";
    }

    // Falls back to a random UUID string when InstallationId gave nothing usable.
    if (StringUtils.isEmpty(id)) {
      id = UUID.randomUUID().toString();
    }

    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString("DEVICE_ID", id);
    editor.commit();
  }

  /**
   * Unlike most setters, level is not annotated non-null. makeKey still calls
   * level.getOrganisationId(), so a level must be passed.
   */
  public static void setLanguage(@NotNull Context context, OrganisationLevel level, String language) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString(makeKey("LANGUAGE", level), language);
    editor.commit();
  }

  public static void setLastAnalyticsSyncTime(@NotNull Context context, @NotNull OrganisationLevel level, Long value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    // The Long is unboxed when passed to putLong, so value must not be null. The same holds for
    // setLastSyncTime.
    editor.putLong(makeKey("lastAnalyticsSyncTime", level), value);
    editor.commit();
  }

  public static void setLastSyncTime(@NotNull Context context, @NotNull OrganisationLevel level, Long value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putLong(makeKey("lastSyncTime", level), value);
    editor.commit();
  }

  /**
   * The token is global, not per level, so one push token is kept for the device whatever the
   * organisation.
   */
  public static void setPushToken(@NotNull Context context, @NotNull String id) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString("PUSH_TOKEN", id);
    editor.commit();
  }

  public static void setPushTokenSent(@NotNull Context context, boolean b) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    // The key spelling "PUSHD_TOKEN_SENT" must match the one read in isPushTokenSent exactly. If
    // only one of them is renamed, the stored flags stop being found.
    editor.putBoolean("PUSHD_TOKEN_SENT", b);
    editor.commit();
  }

  /**
   * Stores a raw long. getRatingDelayedAt returns 0 when nothing has been stored for the level.
   */
  public static void setRatingDelayedAt(@NotNull Context context, @NotNull OrganisationLevel level, long value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putLong(makeKey("RATING_DELAYED_AT", level), value);
    editor.commit();
  }

  public static void setRatingDenied(@NotNull Context context, @NotNull OrganisationLevel level, boolean value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putBoolean(makeKey("RATING_DENIED", level), value);
    editor.commit();
  }

  public static void setRatingDone(@NotNull Context context, @NotNull OrganisationLevel level, boolean value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putBoolean(makeKey("RATING_DONE", level), value);
    editor.commit();
  }

  public static void setTmLocation(@NotNull Context context, @NotNull OrganisationLevel level, String value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString(makeKey("TM_LOCATION", level), value);
    editor.commit();
  }

  public static void setTicketLogMarker(@NotNull Context context, @NotNull OrganisationLevel level, @NotNull String marker) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString(makeKey("TICKET_LOG_MARKER", level), marker);
    editor.commit();
  }

  public static void setTicketMarker(@NotNull Context context, @NotNull OrganisationLevel level, @NotNull String marker) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString(makeKey("TICKET_MARKER", level), marker);
    editor.commit();
  }

  /**
   * getAttendeeIdentity also calls this setter when it moves the legacy unsuffixed value into a
   * level's key.
   */
  public static void setAttendeeIdentity(@NotNull Context context, @NotNull OrganisationLevel level, String value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString(makeKey("ATTENDEE_IDENTITY", level), value);
    editor.commit();
  }

  public static void setAttendeeToken(@NotNull Context context, @NotNull OrganisationLevel level, String value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString(makeKey("ATTENDEE_TOKEN", level), value);
    editor.commit();
  }

  /**
   * Copies a string between two raw keys, used as given without makeKey. An absent fromKey yields
   * null, which is then passed to putString for toKey. A non-string value stored under fromKey
   * makes getString throw ClassCastException.
   */
  public static void copyPreference(@NotNull Context context, @NotNull String fromKey, @NotNull String toKey) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    String value = preferences.getString(fromKey, null);

    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putString(toKey, value);
    editor.commit();
  }

  /**
   * Follows the same lazy migration as getShouldCompleteProfile. The legacy boolean is read with a
   * default of false.
   */
  public static boolean getAcceptPolicy(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    if (preferences.contains("ACCEPT_POLICY")) {

      setAcceptPolicy(context, level, preferences.getBoolean("ACCEPT_POLICY", false));

      SharedPreferences.Editor editor = context.getApplicationContext()
          .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
          .edit();
      editor.remove("ACCEPT_POLICY");
      editor.commit();
    }

    // A policy that was never set counts as not accepted.
    return preferences.getBoolean(makeKey("ACCEPT_POLICY", level), false);
  }

  public static String getAuthorIdentity(@NotNull Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    return preferences.getString("AUTHOR_IDENTITY", null);
  }

  /**
   * Returns "" rather than null when nothing is stored. initDeviceId uses this value to decide
   * whether an id still has to be created.
   */
  public static String getDeviceId(@NotNull Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    String deviceId = preferences.getString("DEVICE_ID", "");
    Objects.requireNonNull(deviceId);
    return deviceId;
  }

  public static String getLanguage(@NotNull Context context, OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    // The legacy language moves to the default level, not to the requested one. Every level can
    // then pick it up through the fallback further down.
    if (preferences.contains("LANGUAGE")) {

      String old = preferences.getString("LANGUAGE", "");

      setLanguage(context, AppConfig.INSTANCE.getDefaultLevel(), old);

      SharedPreferences.Editor editor = context.getApplicationContext()
          .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
          .edit();
      editor.remove("LANGUAGE");
      editor.commit();
    }

    String language = preferences.getString(makeKey("LANGUAGE", level), "");
    // Example: level id 7 and default level id 1. If "LANGUAGE_7" is missing or empty, the value
    // of "LANGUAGE_1" is returned, and "" if that is also unset.
    if (StringUtils.isEmpty(language)) {
      // Fall back to the default level's language if none set
      language = preferences.getString(makeKey("LANGUAGE", AppConfig.INSTANCE.getDefaultLevel()), "");
    }
    Objects.requireNonNull(language);
    return language;
  }

  public static long getLastAnalyticsSyncTime(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    // The legacy timestamp moves into the requested level's key. A result of 0 means no stored
    // time.
    if (preferences.contains("lastAnalyticsSyncTime")) {

      setLastAnalyticsSyncTime(context, level, preferences.getLong("lastAnalyticsSyncTime", 0) );

      SharedPreferences.Editor editor = context.getApplicationContext()
          .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
          .edit();
      editor.remove("lastAnalyticsSyncTime");
      editor.commit();
    }

    Long value = preferences.getLong(makeKey("lastAnalyticsSyncTime", level), 0);
    return value.longValue();
  }

  /**
   * Same migration and default of 0 as getLastAnalyticsSyncTime, but for the "lastSyncTime" key.
   */
  public static long getLastSyncTime(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    if (preferences.contains("lastSyncTime")) {

      setLastSyncTime(context, level, preferences.getLong("lastSyncTime", 0) );

      SharedPreferences.Editor editor = context.getApplicationContext()
          .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
          .edit();
      editor.remove("lastSyncTime");
      editor.commit();
    }

    Long value = preferences.getLong(makeKey("lastSyncTime", level), 0);
    return value.longValue();
  }

  /**
   * Returns null until setPushToken has stored a token.
   */
  public static String getPushToken(@NotNull Context context) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    return preferences.getString("PUSH_TOKEN", null);
  }

  public static boolean isPushTokenSent(@NotNull Context context) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    Boolean value = preferences.getBoolean("PUSHD_TOKEN_SENT", false);
    return value.booleanValue();
  }

  /**
   * Returns false when the per-level "QL_720_CONNECTED" flag is absent. No setter for this key
   * appears in this class.
   */
  public static boolean isQl720Connected(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    Boolean value = preferences.getBoolean(makeKey("QL_720_CONNECTED", level), false);
    return value.booleanValue();
  }

  public static long getRatingDelayedAt(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    Long value = preferences.getLong(makeKey("RATING_DELAYED_AT", level), 0);
    return value.longValue();
  }

  public static boolean isRatingDenied(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    Boolean value = preferences.getBoolean(makeKey("RATING_DENIED", level), false);
    return value.booleanValue();
  }

  public static boolean isRatingDone(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    Boolean value = preferences.getBoolean(makeKey("RATING_DONE", level), false);
    return value.booleanValue();
  }

  /**
   * incrementSignificantActions stops raising this counter at 10, so values written by this class
   * stay between 0 and 10.
   */
  public static int getSignificantActions(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    Integer value = preferences.getInt(makeKey("SIGNIFICANT_ACTIONS", level), 0);
    return value.intValue();
  }

  public static String getTmLocation(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    String value = preferences.getString(makeKey("TM_LOCATION", level), "");
    Objects.requireNonNull(value);
    return value;
  }

  /**
   * Like getTicketMarker and getTmLocation, returns "" rather than null when nothing is stored for
   * the level.
   */
  public static String getTicketLogMarker(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    String value = preferences.getString(makeKey("TICKET_LOG_MARKER", level), "");
    Objects.requireNonNull(value);
    return value;
  }

  public static String getTicketMarker(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    String value = preferences.getString(makeKey("TICKET_MARKER", level), "");
    Objects.requireNonNull(value);
    return value;
  }

  public static String getAttendeeIdentity(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    // Same lazy migration as the other per-level getters. The method returns null when no identity
    // is stored, and isProfileComplete treats that as incomplete.
    if (preferences.contains("ATTENDEE_IDENTITY")) {

      setAttendeeIdentity(context, level, preferences.getString("ATTENDEE_IDENTITY", null) );

      SharedPreferences.Editor editor = context.getApplicationContext()
          .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
          .edit();
      editor.remove("ATTENDEE_IDENTITY");
      editor.commit();
    }

    return preferences.getString(makeKey("ATTENDEE_IDENTITY", level), null);
  }

  public static String getAttendeeToken(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    return preferences.getString(makeKey("ATTENDEE_TOKEN", level), null);
  }

  /**
   * Reads the current count and then writes count + 1 only below the cap. From 9 it stores 10; at
   * 10 it writes nothing, so the counter stays at 10.
   */
  public static void incrementSignificantActions(@NotNull Context context, @NotNull OrganisationLevel level) {
    int count = getSignificantActions(context, level);
    if (count < 10) {
      SharedPreferences.Editor editor = context.getApplicationContext()
          .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
          .edit();
      editor.putInt(makeKey("SIGNIFICANT_ACTIONS", level), count + 1);
      editor.commit();
    }
  }

  public static boolean isMigrationComplete(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences preferences =
        context
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    // Stays false until setMigrationComplete has run for this level.
    return preferences.getBoolean(makeKey("MIGRATION_COMPLETE", level), false);
  }

  public static boolean isProfileComplete(@NotNull Context context, @NotNull OrganisationLevel level) {
    // This check runs first, so UserService is only built when an identity exists. The call may
    // also migrate the legacy identity key as a side effect.
    if (getAttendeeIdentity(context, level) == null) return false;
    User2 user = (new UserService(context, level)).currentUser();
    // A missing current user counts as an incomplete profile.
    return user != null ? user.getHasReg() : false;
  }

  /**
   * Removes every key whose name starts with one of four prefixes. The match is case-sensitive and
   * covers both the legacy and the per-level forms for all levels. The device id, push token, sync
   * times, rating keys and migration flags are kept.
   */
  public static void clearUserData(@NotNull Context context) {
      SharedPreferences preferences =
              context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

      // All keys are listed first. Removals are only staged in the editor and take effect at the
      // single commit after the loop.
      Map<String, ?> keys = preferences.getAll();
      SharedPreferences.Editor editor = context.getApplicationContext()
              .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
              .edit();

      for (String s : keys.keySet()) {
          if (StringsKt.startsWith(s, "ATTENDEE_IDENTITY", false)
              || StringsKt.startsWith(s, "ACCEPT_POLICY", false)
              || StringsKt.startsWith(s, "LANGUAGE", false)
              || StringsKt.startsWith(s, "shouldCompleteProfile", false)
          ) editor.remove(s);
      }

      editor.commit();
  }

  public static void setAcceptPolicy(@NotNull Context context, @NotNull OrganisationLevel level, boolean value) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putBoolean(makeKey("ACCEPT_POLICY", level), value);
    editor.commit();
  }

  /**
   * Only ever stores true. No method here clears "MIGRATION_COMPLETE", and clearUserData's
   * prefixes do not match it.
   */
  public static void setMigrationComplete(@NotNull Context context, @NotNull OrganisationLevel level) {
    SharedPreferences.Editor editor = context.getApplicationContext()
        .getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        .edit();
    editor.putBoolean(makeKey("MIGRATION_COMPLETE", level), true);
    editor.commit();
  }
}
