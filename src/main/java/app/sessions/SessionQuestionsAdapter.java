/*
 * Shows a session's questions in a RecyclerView, one card per question, with the author's avatar,
 * the relative creation time, the text, a comment count and a net vote count. The adapter builds
 * shared state once: tinted icon bitmaps, the cached organisation, a time formatter and the
 * feature's flags. Each view holder reads that state when it styles and binds its card. Tapping
 * the comments icon opens a modal for that question. The up and down vote icons go through a login
 * check, flip the icon at once, call the vote endpoints and update the local vote stores on
 * success. Each successful vote or unvote posts an event. updateItem replaces one question by id
 * and redraws only its row.
 */
package app.sessions;
import app.views.ViewIds;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;

import app.feature.ResultCallback;
import app.feature.SessionDownVoteEndpoints;
import app.feature.SessionUpVoteEndpoints;

import agency.tango.android.avatarview.loader.PicassoLoader;

import app.json.JsonObjectBuilder;

import app.likes.ItemTypePair;

import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;

import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.OnCompleteListener;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import de.greenrobot.event.EventBus;
import org.ocpsoft.prettytime.PrettyTime;

import io.aida.plato.activities.agenda.SessionQuestionCommentsModalActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.ItemReference;
import io.aida.plato.models.Network;
import io.aida.plato.models.Question;
import io.aida.plato.models.QuestionList;
import io.aida.plato.models.Session;
import io.aida.plato.models.UserItemRef;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Adapter over a QuestionList that it holds by reference, so updateItem writes into the caller's
 * list.
 */
public final class SessionQuestionsAdapter extends RecyclerView.Adapter<SessionQuestionsAdapter.QuestionViewHolder> {
    private final Context context;
    private final OrganisationLevel level;
    private final String featureId;
    private final QuestionList sessionQuestions;
    private final Session session;
    private final PicassoLoader avatarLoader = new PicassoLoader();
    private final LayoutInflater inflater;
    private final ThemeHelper theme;
    private final Network repository;
    private final PrettyTime timeFormatter;
    /**
     * Tinted once in the constructor and shared by every holder, so rebinding a row swaps bitmaps
     * instead of tinting again.
     */
    private final Bitmap upVoteIcon, downVoteIcon, upVoteFilledIcon, downVoteFilledIcon, commentsIcon;
    /**
     * Built from the feature's config; setupViews reads it to decide whether the voting and reply
     * areas of each card are shown.
     */
    private final FeatureFlags sessionState;

    public SessionQuestionsAdapter(Context context, OrganisationLevel level, String featureId, QuestionList questions, Session session) {
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.sessionQuestions = questions;
        this.session = session;
        this.inflater = LayoutInflater.from(context);
        this.theme = new ThemeHelper(context, level);
        // The organisation comes from the cache for this level; the feature lookup below depends
        // on it.
        this.repository = this.level.openCache(this.context).getCachedOrganisation();
        // Relative times such as "5 minutes ago" are formatted in the locale that AppConfig gives
        // for this context and level.
        this.timeFormatter = new PrettyTime(AppConfig.INSTANCE.getLocale(context, level));

        // All five icons use the theme's secondary colour, so the plain and filled vote states
        // differ only by drawable.
        this.upVoteIcon = UiUtils.getTintedBitmap(context, R.drawable.upvote, theme.getSecondaryColor());
        this.downVoteIcon = UiUtils.getTintedBitmap(context, R.drawable.downvote, theme.getSecondaryColor());
        this.upVoteFilledIcon = UiUtils.getTintedBitmap(context, R.drawable.upvote_filled, theme.getSecondaryColor());
        this.downVoteFilledIcon = UiUtils.getTintedBitmap(context, R.drawable.downvote_filled, theme.getSecondaryColor());
        this.commentsIcon = UiUtils.getTintedBitmap(context, R.drawable.comments, theme.getSecondaryColor());
        Feature feature = this.repository.getFeatureById(featureId);
        // A feature id that is not found in the cached organisation makes requireNonNull throw a
        // NullPointerException, so the adapter is never built without flags.
        FeatureConfig config = Objects.requireNonNull(feature).getConfig();
        this.sessionState = new FeatureFlags(config);
    }

    /**
     * A count of zero gives an empty string, which leaves the count label blank; any other value
     * is printed in decimal, for example 3 gives "3".
     */
    private String toCountString(Integer count) {
        if (count != null && count == 0) {
            return "";
        } else {
            return String.valueOf(count);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the live list, so changes made through updateItem are seen at
        // once.
        return sessionQuestions.size();
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // The holder keeps the bound question, and its click listeners read it later, so a
        // recycled holder acts on whatever it shows now.
        holder.bind(sessionQuestions.get(position));
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, because RecyclerView adds it to the parent
        // itself.
        return new QuestionViewHolder(inflater.inflate(R.layout.session_quesions_item, parent, false));
    }

    /**
     * Holds one question card; its click listeners are set up once in the constructor and always
     * act on the current item through getItem().
     */
    public final class QuestionViewHolder extends BaseViewHolder {
        private View view;
        public Question item;

        /**
         * Styling and listeners are set once per view here, not per bind, so each later bind only
         * changes content and vote icon state.
         */
        public QuestionViewHolder(View view) {
            super(view);
            this.view = view;
            this.setupViews();
            ((AspectImageView) this.itemView.findViewById(ViewIds.comments_icon)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The modal gets the question and the session as strings, plus its identity,
                    // subtitle as "type", the feature id and votable set to false.
                    Intent intent = new Intent(context, SessionQuestionCommentsModalActivity.class);
                    new IntentExtrasBuilder(intent)
                            .putLevel(level)
                            .putString("identity", getItem().getIdentity())
                            .putString("type", getItem().getSubtitle())
                            .putString("session_question", getItem().toString())
                            .putString("session", session.toString())
                            .putBoolean("votable", false)
                            .putString("feature_id", featureId)
                            .applyExtras();
                    context.startActivity(intent);
                }
            });
            ((AspectImageView) this.itemView.findViewById(ViewIds.up_vote_icon)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Voting needs a signed-in attendee; the vote runs in the completion listener
                    // after the login check.
                    AuthGuard.requireLogin(context, level, new OnCompleteListener() {
                        public void onComplete() {
                            // Built now because the success callback stores it as the user's vote
                            // record for this question id.
                            UserItemRef userItemRef = new UserItemRef(new JsonObjectBuilder()
                                    .putString("user_id",
                                            PreferenceStore.instance.getAttendeeIdentity(context, level))
                                    .putString("item_id", getItem().getId())
                                    .build());
                            // The stores are scoped to the feature and the question's session
                            // identity, so each question's votes are looked up in its session's
                            // store.
                            final SessionUpVoteEndpoints upVoteEndpoints = createUpVoteStore(context, level);
                            final SessionDownVoteEndpoints downVoteEndpoints = createDownVoteStore(context, level);
                            // Captured so the callbacks still refer to the question that was
                            // tapped, even if the holder is rebound before the request returns.
                            final Question question = getItem();
                            // No local up vote record means this tap adds a vote; otherwise it
                            // removes the existing one.
                            if (upVoteEndpoints.findItem(getItem().getIdentity()) == null) {
                                // The filled icon shows at once, and the icon is dimmed to half
                                // alpha while the request runs; both callbacks restore alpha 1.
                                showUpVoteFilled();
                                (itemView.findViewById(ViewIds.up_vote_icon)).setAlpha(0.5f);
                                upVoteEndpoints.upVote(getItem(), new ResultCallback<String>() {
                                    @Override
                                    public void onError(List<String> list) {
                                    itemView.findViewById(ViewIds.up_vote_icon).setAlpha(1);
                                    ToastUtils.showToast(context, "Up Vote failed");
                                    // On failure the icon goes back to the plain up vote state and
                                    // a toast is shown.
                                    showUpVote();
                                    }

                                    @Override
                                    public void onSuccess(String data) {
                                        itemView.findViewById(ViewIds.up_vote_icon).setAlpha(1);
                                        // After the server accepts the vote it is recorded
                                        // locally, and any local down vote for the same question
                                        // is deleted, so a question holds at most one of the two.
                                        upVoteEndpoints.storeItemWithFlag(userItemRef, true);
                                        ItemReference itemReference = downVoteEndpoints.findItem(question.getIdentity());
                                        if (itemReference != null) {
                                            downVoteEndpoints.deleteItem(itemReference);
                                        }
                                        // The icons are redrawn only if the holder still shows the
                                        // tapped question; a holder recycled to another row keeps
                                        // the icons for that row.
                                        if (getItem() == question) {
                                            showDownVote();
                                            showUpVoteFilled();
                                        }
                                        // The data returned by the endpoint is posted with the
                                        // question's subtitle so other listeners can react to the
                                        // vote change.
                                        EventBus.getDefault().post(new ItemTypePair(data, question.getSubtitle()));
                                    }
                                });
                            } else {
                                itemView.findViewById(ViewIds.up_vote_icon).setAlpha(0.5f);
                                // Removing a vote does not change the icon up front; only the
                                // dimmed alpha marks the request in flight.
                                upVoteEndpoints.unUpVote(getItem(), new ResultCallback<String>() {
                                    @Override
                                    public void onError(List<String> list) {
                                        itemView.findViewById(ViewIds.up_vote_icon).setAlpha(1);
                                        ToastUtils.showToast(context, "Post Removing Up Vote failed");
                                    }

                                    @Override
                                    public void onSuccess(String data) {
                                        itemView.findViewById(ViewIds.up_vote_icon).setAlpha(1);
                                        // The local record is deleted only after the server
                                        // confirms, so a failed unvote leaves the question shown
                                        // as up voted.
                                        upVoteEndpoints.deleteItem(userItemRef);
                                        showUpVote();
                                        EventBus.getDefault().post(new ItemTypePair(data, getItem().getSubtitle()));
                                    }
                                });
                            }
                        }
                    });
                }
            });
            ((AspectImageView) this.itemView.findViewById(ViewIds.down_vote_icon)).setOnClickListener(new View.OnClickListener() {
                // Mirrors the up vote flow for down votes: login check, add or remove chosen by
                // whether a local record exists, and an optimistic icon change.
                public void onClick(View v) {
                    AuthGuard.requireLogin(context, level, new OnCompleteListener() {
                        public void onComplete() {
                            // Same user and item pair as for up votes, but stored as an
                            // ItemReference in the down vote store.
                            ItemReference itemReference = new ItemReference(new JsonObjectBuilder()
                                    .putString("user_id",
                                            PreferenceStore.instance.getAttendeeIdentity(context, level))
                                    .putString("item_id", getItem().getId())
                                    .build());
                            final SessionDownVoteEndpoints downVoteEndpoints = createDownVoteStore(context, level);
                            final SessionUpVoteEndpoints upVoteEndpoints = createUpVoteStore(context, level);
                            // No local down vote record means this tap adds one; otherwise it
                            // removes the existing one.
                            if (downVoteEndpoints.findItem(getItem().getIdentity()) == null) {
                                showDownVoteFilled();
                                itemView.findViewById(ViewIds.down_vote_icon).setAlpha(0.5f);
                                downVoteEndpoints.downVote(getItem(), new ResultCallback<String>() {
                                    @Override
                                    public void onError(List<String> list) {
                                        itemView.findViewById(ViewIds.down_vote_icon).setAlpha(1);
                                        ToastUtils.showToast(context, "Down Vote failed");
                                        // The plain down vote icon comes back on failure, undoing
                                        // the optimistic fill.
                                        showDownVote();
                                    }

                                    @Override
                                    public void onSuccess(String data) {
                                        itemView.findViewById(ViewIds.down_vote_icon).setAlpha(1);
                                        // The down vote is recorded and any up vote by the user on
                                        // this question is dropped, keeping the two states
                                        // exclusive.
                                        downVoteEndpoints.storeItemWithFlag(itemReference, true);
                                        UserItemRef userItemRef = upVoteEndpoints.findItem(getItem().getIdentity());
                                        if (userItemRef != null) {
                                            upVoteEndpoints.deleteItem(userItemRef);
                                        }
                                        // Both icons are redrawn so that a previously filled up
                                        // vote icon turns plain.
                                        showUpVote();
                                        showDownVoteFilled();
                                        EventBus.getDefault().post(new ItemTypePair(data, getItem().getSubtitle()));
                                    }
                                });
                            } else {
                                itemView.findViewById(ViewIds.down_vote_icon).setAlpha(0.5f);
                                // The unvote keeps the filled icon until the server answers;
                                // success clears it and failure leaves it filled.
                                downVoteEndpoints.unDownVote(getItem(), new ResultCallback<String>() {
                                    @Override
                                    public void onError(List<String> list) {
                                        itemView.findViewById(ViewIds.down_vote_icon).setAlpha(1);
                                        ToastUtils.showToast(context, "Post Removing Down Vote failed");
                                    }

                                    @Override
                                    public void onSuccess(String data) {
                                        itemView.findViewById(ViewIds.down_vote_icon).setAlpha(1);
                                        // Deletes the same user and item reference that was built
                                        // before the call.
                                        downVoteEndpoints.deleteItem(itemReference);
                                        showDownVote();
                                        EventBus.getDefault().post(new ItemTypePair(data, getItem().getSubtitle()));
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        /**
         * The store is built from the current item, so it must be called after bind has set an
         * item.
         */
        private SessionDownVoteEndpoints createDownVoteStore(Context context, OrganisationLevel level) {
            return new SessionDownVoteEndpoints(context, level, featureId, getItem().getSessionIdentity());
        }

        private SessionUpVoteEndpoints createUpVoteStore(Context context, OrganisationLevel level) {
            return new SessionUpVoteEndpoints(context, level, featureId, getItem().getSessionIdentity());
        }

        public Question getItem() {
            return item;
        }

        /**
         * Sets the item first, because every listener and store lookup below reads getItem().
         */
        public void bind(Question question) {
            setItem(question);
            avatarLoader.loadImage((AvatarView)this.view.findViewById(R.id.avatar), question.getUser().getPhotoUrl(), question.getUser().getFullName());
            ((TextView)this.itemView.findViewById(R.id.created_time)).setText(timeFormatter.format(question.getCreatedAt()));
            // The question text view is hidden with GONE when the text is empty, so the card
            // collapses instead of leaving a blank gap.
            if (StringUtils.isNotEmpty(question.getText())) {
                this.itemView.findViewById(ViewIds.question).setVisibility(View.VISIBLE);
                ((TextView)this.itemView.findViewById(ViewIds.question)).setText(question.getText());
            } else {
                ((TextView)this.itemView.findViewById(ViewIds.question)).setVisibility(View.GONE);
            }
            ((TextView)this.itemView.findViewById(ViewIds.name)).setText(question.getTitle2());
            // A zero count leaves the label and its content description empty; 4 comments give the
            // text "4" and the description "4 Comments".
            String commentsText = toCountString(question.getCommentCount());
            ((TextView)this.itemView.findViewById(ViewIds.comments_count)).setText(commentsText);
            if (StringUtils.isNotEmpty(commentsText)) {
                ((TextView)this.itemView.findViewById(ViewIds.comments_count)).setContentDescription(commentsText + " Comments");
            } else {
                ((TextView)this.itemView.findViewById(ViewIds.comments_count)).setContentDescription("");
            }
            // The net vote count is shown as a number, so 5 gives "5" and the description "5 Up
            // Votes".
            String upVotesText = String.valueOf(question.getNetVotes());
            ((TextView)this.itemView.findViewById(ViewIds.up_votes_count)).setText(upVotesText);
            if (StringUtils.isNotEmpty(upVotesText)) {
                ((TextView)this.itemView.findViewById(ViewIds.up_votes_count)).setContentDescription(upVotesText + " Up Votes");
            } else {
                ((TextView)this.itemView.findViewById(ViewIds.up_votes_count)).setContentDescription("");
            }
            // The vote icons are set from the local up and down stores inside the login check, and
            // only for a question that has an identity.
            AuthGuard.ifLoggedIn(context, level, new OnCompleteListener() {
                public void onComplete() {
                    if (getItem().getIdentity() != null) {
                        UserItemRef userItemRef = createUpVoteStore(context, level).findItem(getItem().getIdentity());
                        if (userItemRef != null) {
                            showUpVoteFilled();
                        } else {
                            showUpVote();
                        }
                        ItemReference itemReference = createDownVoteStore(context, level).findItem(getItem().getIdentity());
                        if (itemReference != null) {
                            showDownVoteFilled();
                        } else {
                            showDownVote();
                        }
                    }
                }
            });
        }

        /**
         * Public, so callers can change the held question without redrawing; bind calls it before
         * drawing.
         */
        public void setItem(Question question) {
            this.item = question;
        }

        public void setupViews() {
            // The card and its four text views are styled with the theme's accent text colour.
            theme.styleCardWithAccentText((LinearLayout) view.findViewById(ViewIds.card), Arrays.asList((TextView) view.findViewById(ViewIds.created_time), (TextView) view.findViewById(ViewIds.name), (TextView) view.findViewById(ViewIds.question), (TextView) this.itemView.findViewById(ViewIds.comments_count)), new ArrayList<>());
            ((AspectImageView) this.itemView.findViewById(ViewIds.up_vote_icon)).setImageBitmap(upVoteIcon);
            ((AspectImageView) this.itemView.findViewById(ViewIds.down_vote_icon)).setImageBitmap(downVoteIcon);
            ((AspectImageView) this.itemView.findViewById(ViewIds.comments_icon)).setImageBitmap(commentsIcon);
            // Both dividers use the accent text colour so they match the styled text.
            this.itemView.findViewById(ViewIds.actions_divider).setBackgroundColor(theme.getAccentTextColor());
            this.itemView.findViewById(ViewIds.votes_divider).setBackgroundColor(theme.getAccentTextColor());
            // The dividers and action areas are hidden based on the feature flags, which do not
            // change for the adapter's life.
            if (!sessionState.allowUpDownVoteQuestions()) {
                ((RelativeLayout) this.itemView.findViewById(ViewIds.votes_layout)).setVisibility(View.GONE);
                this.itemView.findViewById(ViewIds.votes_divider).setVisibility(View.GONE);
            }
            // The votes divider is hidden when either replies or voting is off, so it only shows
            // when both areas are visible.
            if (!sessionState.allowReplyToQuestions()) {
                ((RelativeLayout) this.itemView.findViewById(ViewIds.replies_layout)).setVisibility(View.GONE);
                this.itemView.findViewById(ViewIds.votes_divider).setVisibility(View.GONE);
            }
            // With both features off, the whole actions row and its divider are removed.
            if (!sessionState.allowReplyToQuestions() && !sessionState.allowUpDownVoteQuestions()) {
                ((LinearLayout) this.itemView.findViewById(ViewIds.actions_layout)).setVisibility(View.GONE);
                this.itemView.findViewById(ViewIds.actions_divider).setVisibility(View.GONE);
            }
        }

        /**
         * The four show methods below only swap the icon bitmap; they leave the alpha and the
         * stores unchanged.
         */
        public void showUpVote() {
            ((AspectImageView)this.itemView.findViewById(ViewIds.up_vote_icon)).setImageBitmap(upVoteIcon);
        }

        public void showUpVoteFilled() {
            ((AspectImageView)this.itemView.findViewById(ViewIds.up_vote_icon)).setImageBitmap(upVoteFilledIcon);
        }

        public void showDownVote() {
            ((AspectImageView)this.itemView.findViewById(ViewIds.down_vote_icon)).setImageBitmap(downVoteIcon);
        }

        public void showDownVoteFilled() {
            ((AspectImageView)this.itemView.findViewById(ViewIds.down_vote_icon)).setImageBitmap(downVoteFilledIcon);
        }
    }

    /**
     * Finds the first question whose id equals the given item's id, replaces it and notifies only
     * that row; if nothing matches, the list and view stay the same.
     */
    public void updateItem(Question item) {
        int index = -1;
        Iterator<Question> iter = this.sessionQuestions.iterator();
        // The loop counter moves with the iterator, so i is the position of the question just
        // read; for ids [a, b, c] and item b, index becomes 1.
        for(int i = 0; iter.hasNext(); i++) {
            if (Objects.equals(iter.next().getId(), item.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            this.sessionQuestions.set(index, item);
            // Notifying one position rebinds only that row instead of refreshing the whole list.
            this.notifyItemChanged(index);
        }
    }
}
