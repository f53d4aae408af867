/*
 * Reads ranking display flags from a JSON config, passing a fallback value with each key; a null
 * config is replaced by one wrapping an empty JSONObject.
 */
package app.ranking;

import io.aida.plato.models.JsonConfig;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class RankingSettings {
  private JsonConfig settings;

  public RankingSettings(JsonConfig settings) {
    if (settings == null) {
      this.settings = new JsonConfig(new JSONObject());
    } else {
      this.settings = settings;
    }
  }

  public final boolean isFilterByTeams() {
    JsonConfig jsonConfig = settings;
    // The constructor never leaves settings null, so this check cannot fail.
    Intrinsics.checkNotNull(jsonConfig);
    return jsonConfig.getBoolean("filter_by_teams", false);
  }

  public final boolean isShowAllTimeRankings() {
    JsonConfig jsonConfig = settings;
    Intrinsics.checkNotNull(jsonConfig);
    // Unlike every other flag here, the fallback passed for all-time rankings is true.
    return jsonConfig.getBoolean("show_all_time_rankings", true);
  }

  public final boolean isShowMonthlyRankings() {
    JsonConfig jsonConfig = settings;
    Intrinsics.checkNotNull(jsonConfig);
    return jsonConfig.getBoolean("show_monthly_rankings", false);
  }

  public final boolean isShowPoints() {
    JsonConfig jsonConfig = settings;
    Intrinsics.checkNotNull(jsonConfig);
    return jsonConfig.getBoolean("show_points", false);
  }

  public final boolean isUseTeams() {
    JsonConfig jsonConfig = settings;
    Intrinsics.checkNotNull(jsonConfig);
    return jsonConfig.getBoolean("use_teams", false);
  }
}
