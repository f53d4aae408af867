/*
 * Base holder for engagement list rows. It carries the context, level, feature id, theme and
 * localiser passed in by the adapter, plus a PrettyTime set to the level's locale. Subclasses
 * implement bind, and each typed accessor reads one part of the current item, so the item must be
 * set first.
 */
package app.engagement;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.Assessment;
import io.aida.plato.models.EngagementItem;
import io.aida.plato.models.Event;
import io.aida.plato.models.Poll;
import io.aida.plato.models.Puzzle;
import io.aida.plato.models.Survey;

import org.ocpsoft.prettytime.PrettyTime;

public abstract class EngagementViewHolder extends RecyclerView.ViewHolder {
	private final Context context;
	private final OrganisationLevel level;
	private final String featureId;
	private final StringResolver localiser;
	private final PrettyTime prettyTime;
	private final ThemeHelper themer;
	private View view;
	/**
	 * Null until it is assigned; every typed accessor below dereferences it.
	 */
	public EngagementItem engagementItem;

	public abstract void bind(EngagementItem engagementItem);

	/**
	 * Returns the item's getContent() result typed as an Assessment. The getContent method below
	 * returns the poll data instead.
	 */
	public final Assessment getDetails() {
		return getEngagementItem().getContent();
	}

	public final Context getContext() {
		return context;
	}

	public final EngagementItem getEngagementItem() {
		return engagementItem;
	}

	public final String getFeatureId() {
		return featureId;
	}

	public final OrganisationLevel getLevel() {
		return level;
	}

	public final StringResolver getLocaliser() {
		return localiser;
	}

	public final Poll getContent() {
		return getEngagementItem().getPollData();
	}

	public final Event getSchedule() {
		return getEngagementItem().getPostContestData();
	}

	public final PrettyTime getPrettyTime() {
		return prettyTime;
	}

	public final Puzzle getMedia() {
		return getEngagementItem().getPuzzleData();
	}

	/**
	 * Reads the item's assessment data, typed as Survey.
	 */
	public final Survey getPrizes() {
		return getEngagementItem().getAssessmentData();
	}

	public final ThemeHelper getThemer() {
		return themer;
	}

	public final void setEngagementItem(EngagementItem engagementItem) {
		this.engagementItem = engagementItem;
	}

	public EngagementViewHolder(Context context, OrganisationLevel level, String featureId, View view, ThemeHelper themer, StringResolver localiser) {
		super(view);
		this.context = context;
		this.level = level;
		this.featureId = featureId;
		this.view = view;
		this.themer = themer;
		this.localiser = localiser;
		// Built once per holder with the locale AppConfig gives for this context and level, so
		// relative times are phrased in that locale.
		PrettyTime prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));
		this.prettyTime = prettyTime;
	}
}
