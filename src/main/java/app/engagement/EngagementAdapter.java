/*
 * Shows a mixed list of engagement items in a RecyclerView and picks a card layout and holder
 * class for each item's kind. getItemViewType maps each item to a code from 0 to 4,
 * onCreateViewHolder maps that code to a layout and holder, and onBindViewHolder passes the item
 * to the holder's bind. Every holder gets the one ThemeHelper and StringResolver built in the
 * constructor. updateItem swaps an item in place and redraws only that row.
 */
package app.engagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.assessment.AssessmentViewHolder;
import app.config.OrganisationLevel;
import app.polls2.PollItemViewHolder;
import app.puzzle2.PuzzleViewHolder;
import app.survey.SurveyViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.UiUtils;

import io.aida.plato.models.EngagementItem;
import io.aida.plato.models.EngagementItemList;
import io.aida.plato.org.R;

public final class EngagementAdapter extends RecyclerView.Adapter<EngagementViewHolder> {
 private final Context context;
 private final EngagementItemList engagementItems;
 private final String featureId;
 private final StringResolver localiser;
 private final OrganisationLevel level;
 private final LayoutInflater inflater;
 private final ThemeHelper themer;

 public EngagementAdapter(Context context, OrganisationLevel level, String featureId, EngagementItemList engagementItems) {
  this.context = context;
  this.level = level;
  this.featureId = featureId;
  this.engagementItems = engagementItems;
  LayoutInflater inflater = LayoutInflater.from(context);
  this.inflater = inflater;
  themer = new ThemeHelper(context, level);
  localiser = new StringResolver(context, level);
  // Tints the faqs_more drawable with the theme accent colour once, when the adapter is built,
  // rather than each time a row is bound.
  UiUtils.setIconColor(context, R.drawable.faqs_more, themer.getAccentColor());
 }

 @Override
 public int getItemCount() {
  return engagementItems.size();
 }

 @Override
 public int getItemViewType(int position) {
  EngagementItem item = engagementItems.get(position);
  // The checks run in a fixed order, so an item that reports more than one kind gets the first
  // matching code; for example, a poll that is also a survey gets 0. These codes must match the
  // ones onCreateViewHolder tests.
  if (item.isPoll()) {
   return 0;
  } else {
   if (item.isSurvey()) {
    return 1;
   } else {
    if (item.isAssessment()) {
     return 2;
    } else {
     if (item.isPuzzle()) {
      return 3;
     } else {
      if (item.isPostContest()) {
       return 4;
      }
      // An item of none of the five kinds throws here during layout; it is not skipped.
      throw new IllegalStateException();
     }
    }
   }
  }
 }

 @Override
 public EngagementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
  if (viewType == 0) {
   View itemView = inflater.inflate(R.layout.poll_card, parent, false);
   return new PollItemViewHolder(this.context, this.level, this.featureId, itemView, this.themer, this.localiser);
  } else {
   if (viewType == 1) {
    View itemView = inflater.inflate(R.layout.surveys_item, parent, false);
    return new SurveyViewHolder(this.context, this.level, this.featureId, itemView, this.themer, this.localiser);
   } else {
    if (viewType == 2) {
     View itemView = inflater.inflate(R.layout.assessments_item, parent, false);
     return new AssessmentViewHolder(this.context, this.level, this.featureId, itemView, this.themer, this.localiser);
    } else {
     if (viewType == 3) {
      View itemView = inflater.inflate(R.layout.puzzle_card, parent, false);
      return new PuzzleViewHolder(this.context, this.level, this.featureId, itemView, this.themer, this.localiser);
     } else {
      if (viewType == 4) {
       View itemView = inflater.inflate(R.layout.post_contest_card, parent, false);
       return new PostContestViewHolder(this.context, this.level, this.featureId, itemView, this.themer, this.localiser);
      }
      // Reached only for a code that getItemViewType does not produce.
      throw new IllegalStateException();
     }
    }
   }
  }
 }

 @Override
 public void onBindViewHolder(EngagementViewHolder holder, int position) {
  holder.bind(engagementItems.get(position));
 }

 public final void updateItem(EngagementItem engagementItem) {
  if (engagementItem == null) {
   return;
  } else {
   // A result of -1 from findIndex is treated as not found, so the list is left unchanged and no
   // row is notified.
   int index = engagementItems.findIndex(engagementItem);
   if (index != -1) {
    engagementItems.set(index, engagementItem);
    // Only the changed position is redrawn, so the other rows keep their bound state.
    notifyItemChanged(index);
   }
  }
 }
}
