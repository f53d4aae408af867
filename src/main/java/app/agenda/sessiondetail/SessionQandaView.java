/*
 * Presents a session's questions in a vertical RecyclerView with reversed layout, fed by shared
 * LiveData, and lets the user upvote questions and post new ones. initialize runs once: it tints
 * the two vote icons, themes the search bar, builds the adapter and triggers the first load, which
 * appends fetched questions to whatever the LiveData already holds. Each card's vote button calls
 * the upvote endpoints, and one upvoteInProgress flag shared by all cards blocks further votes
 * until the pending callback returns. A successful vote updates the local store of the user's
 * votes and rebinds every card. A posted question replaces the LiveData value with the server's
 * list filtered for the current user, then scrolls to position 0.
 */
package app.agenda.sessiondetail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.agenda.SessionFragment;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.QuestionRepository;
import app.feature.ResultCallback;
import app.feature.SessionUpVoteEndpoints;
import app.feature.SessionsService;
import app.feature.UserService;
import app.json.JsonObjectBuilder;
import app.res.ViewIds;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import presenters.ItemBinding;
import app.util.DateUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import kotlin.text.StringsKt;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;

import io.aida.plato.app.R;
import io.aida.plato.models.Question;
import io.aida.plato.models.User2;
import io.aida.plato.models.QuestionList;
import io.aida.plato.models.Session;
import io.aida.plato.models.UserItemRef;

import java.util.List;

import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Presents the questions of a session: the list of questions,
 * upvoting them and asking new ones.
 */
public final class SessionQandaView {

    /**
     * Passed with the activity to PreferenceStore to get the attendee identity stored with each
     * vote.
     */
    private final OrganisationLevel level;
    private final Activity activity;
    private final SessionFragment fragment;
    private final View view;
    private final ThemeHelper themer;
    /**
     * Gives the current user whose visible questions are kept after a post.
     */
    private final UserService userService;
    /**
     * Fetches the question list in loadSessionQuestions and posts new questions in
     * onSearchClicked.
     */
    private final QuestionRepository sessionQuestionsService;
    /**
     * Sends votes to the server and keeps the local record of the user's votes that findItem reads
     * at bind time.
     */
    private final SessionUpVoteEndpoints sessionQuestionsUpVoteService;
    private final StringResolver localiser;
    /**
     * Single data source for the adapter. loadSessionQuestions appends to it, and a successful
     * post replaces it.
     */
    private final MutableLiveData<List<Question>> sessionQuestionsLiveData;
    /**
     * Set by initialize. It keeps initialize idempotent and makes scrollToTopDelayed a no-op
     * before setup.
     */
    private boolean ready;
    /**
     * True while a fetch is pending. It is cleared in both callbacks, so a failed fetch does not
     * block later loads.
     */
    private boolean loading;
    /**
     * Null until setupRecyclerView attaches it. The vote callbacks call notifyDataSetChanged on it
     * to redraw the icons.
     */
    private Adapter adapter;
    /**
     * One flag for every card: while any vote request is pending, taps on all vote buttons are
     * ignored.
     */
    private boolean upvoteInProgress;
    /**
     * Plain thumbs-up icon, shown when the local store has no vote by the user for the question.
     */
    private Bitmap upvoteIcon;
    /**
     * Selected thumbs-up icon, shown when the user has voted and while a vote request is running.
     */
    private Bitmap unUpvoteIcon;

    /**
     * Creates the presentation for the given fragment, view
     * and services.
     */
    public SessionQandaView(Activity activity,
                            SessionFragment fragment,
                            OrganisationLevel level,
                            View view,
                            ThemeHelper themer,
                            StringResolver localiser,
                            SessionsService sessionsService,
                            UserService userService,
                            QuestionRepository sessionQuestionsService,
                            SessionUpVoteEndpoints sessionQuestionsUpVoteService,
                            Session session,
                            MutableLiveData<List<Question>> sessionQuestionsLiveData) {

        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.userService = userService;
        this.sessionQuestionsService = sessionQuestionsService;
        this.sessionQuestionsUpVoteService = sessionQuestionsUpVoteService;
        this.sessionQuestionsLiveData = sessionQuestionsLiveData;
    }

    /**
     * Sets up the presentation, preparing it to be shown when
     * we navigate to it.
     */
    public void initialize() {
        // A second call does nothing, so the listeners and the adapter are not attached twice.
        if (!this.ready) {
            // Both icons are tinted before setupRecyclerView runs, because the card binder reads
            // them.
            upvoteIcon = UiUtils.setIconColor(activity, R.drawable.thumbs_up, themer.getSecondaryColor());
            unUpvoteIcon = UiUtils.setIconColor(activity, R.drawable.thumbs_up_selected, themer.getSecondaryColor());
            this.ready = true;
            applyTheme();
            setupRecyclerView();
            setupSearch();
        }
    }

    /**
     * Applies the correct theme.
     */
    private void applyTheme() {
        this.themer.styleBodyText(CollectionsKt.emptyList(), CollectionsKt.listOf((Button) view.findViewById(ViewIds.session_qanda_search_send_button)));
        // Button and field backgrounds are cleared so the bar's tint below shows through: the
        // accent text colour at 10% alpha.
        view.findViewById(ViewIds.session_qanda_search_send_button).setBackgroundColor(this.themer.getClearColor());
        view.findViewById(ViewIds.session_qanda_search_editText).setBackgroundColor(this.themer.getClearColor());
        ((EditText) view.findViewById(ViewIds.session_qanda_search_editText)).setTextColor(this.themer.getBodyTextColor());
        ((RelativeLayout) view.findViewById(ViewIds.session_qanda_search_bar)).setBackgroundColor(UiUtils.withAlpha(this.themer.getAccentTextColor(), 0.1f));
        ((EditText) view.findViewById(ViewIds.session_qanda_search_editText)).setHint(localiser.getString("qna.labels.placeholder"));
        ((Button) view.findViewById(ViewIds.session_qanda_search_send_button)).setText(localiser.getString("chat.labels.send"));
    }

    /**
     * Sets up our recyclerview with its adapter and elements
     * (cards).
     */
    private void setupRecyclerView() {
        ((RecyclerView) view.findViewById(ViewIds.session_qanda_list)).setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, true));

        // The source observes sessionQuestionsLiveData, so every setValue in this class redraws
        // the list. The presenter inflates session_question_card and takes three lambdas: the
        // first only styles text, EmptyPageBinder does nothing, and the third fills in the
        // question's data and wires the vote button.
        Adapter.Builder builder
                = new Adapter.Builder(fragment, 0, 2, null)
                .addSource(Source.Companion.fromLiveData(sessionQuestionsLiveData, 0))
                .addPresenter(new ItemBinding<Question>(activity, R.layout.session_question_card, 0,
                        (Function2) (holderObject, position) -> {
                            Presenter.Holder holder = (Presenter.Holder) holderObject;
                            // The question text and the vote count use title styling, while the
                            // time and the user name get body styling below.
                            themer.styleTitleText(CollectionsKt.listOf(new TextView[]{
                                            (TextView) holder.itemView.findViewById(ViewIds.session_question_card_question_text),
                                            (TextView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_count)}),
                                    CollectionsKt.emptyList());
                            themer.styleBodyText(CollectionsKt.listOf((TextView) holder.itemView.findViewById(ViewIds.session_question_card_time)),
                                    CollectionsKt.listOf((TextView) holder.itemView.findViewById(ViewIds.session_question_card_username)));
                            // Kotlin function types must return Unit, so each lambda ends by
                            // returning Unit.INSTANCE.
                            return Unit.INSTANCE;
                        },
                        EmptyPageBinder.INSTANCE,
                        (Function3) (cardView, holderObject, elementObject) -> {
                            Presenter.Holder holder = (Presenter.Holder) holderObject;
                            Question element = (Question) elementObject;
                            // The holder keeps per-card values. The "upvoted" value set below is
                            // what the click handler reads to choose between voting and
                            // withdrawing a vote.
                            holder.set("id", element.getIdentity());
                            ((TextView) holder.itemView.findViewById(ViewIds.session_question_card_question_text)).setText(element.getText());
                            User2 user = element.getUser();
                            ((TextView) holder.itemView.findViewById(ViewIds.session_question_card_username)).setText(user.getFullName());
                            ((TextView) holder.itemView.findViewById(ViewIds.session_question_card_time)).setText(
                                    DateUtils.formatAmPmDateTime(
                                            ZonedDateTime.ofInstant(Instant.ofEpochSecond(element.getCreatedAt().getTime() / 1000),
                                                    ZoneId.systemDefault())));
                            // Looked up in the local vote store by question identity. A null
                            // result means the user has no vote on this question, so the card
                            // shows the plain icon and stores upvoted=false.
                            UserItemRef existingVote = sessionQuestionsUpVoteService.findItem(element.getIdentity());
                            if (existingVote == null) {
                                ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setImageBitmap(upvoteIcon);
                                holder.set("upvoted", false);
                            } else {
                                ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setImageBitmap(unUpvoteIcon);
                                holder.set("upvoted", true);
                            }
                            ((TextView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_count)).setText(String.valueOf(element.getNetVotes()));
                            ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setOnClickListener((v) -> {
                                // A tap while another card's request is pending falls through here
                                // and does nothing.
                                if (!SessionQandaView.this.upvoteInProgress) {
                                    ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setImageBitmap(unUpvoteIcon);
                                    ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setAlpha(0.5f);
                                    SessionQandaView.this.upvoteInProgress = true;
                                    // Reads the state recorded at bind time: true sends a vote
                                    // withdrawal, false sends a vote.
                                    if ((Boolean) holder.get("upvoted")) {
                                        sessionQuestionsUpVoteService.unUpVote(element, new ResultCallback<String>() {
                                            @Override
                                            public void onError(List<String> errors) {
                                                // On failure, the card returns to the voted icon at
                                                // full opacity and the flag clears, so another tap
                                                // is accepted.
                                                ToastUtils.showToast(activity, "un-upvoting failed, please try again.");
                                                ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setImageBitmap(unUpvoteIcon);
                                                ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setAlpha(1f);
                                                SessionQandaView.this.upvoteInProgress = false;
                                            }

                                            @Override
                                            public void onSuccess(String result) {
                                                // The flag is cleared before the store is updated,
                                                // so further taps work as soon as this callback
                                                // runs.
                                                SessionQandaView.this.upvoteInProgress = false;
                                                ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setAlpha(1f);
                                                // Builds a reference with the current attendee
                                                // identity and the question identity, to match the
                                                // stored vote being removed.
                                                JSONObject userUpvoteJson = new JsonObjectBuilder()
                                                        .putString("user_id", PreferenceStore.instance.getAttendeeIdentity(activity, level))
                                                        .putString("item_id", element.getIdentity())
                                                        .build();
                                                UserItemRef userUpvote = new UserItemRef(userUpvoteJson);
                                                // Once this entry is removed, findItem returns null
                                                // for the question at the next bind, which shows the
                                                // plain icon.
                                                sessionQuestionsUpVoteService.deleteItem(userUpvote);
                                                // Rebinds every card, so each icon and upvoted value
                                                // is recomputed from the local store.
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        sessionQuestionsUpVoteService.upVote(element, new ResultCallback<String>() {
                                            @Override
                                            public void onError(List<String> errors) {
                                                // On failure, the card returns to the plain icon at
                                                // full opacity and the flag clears.
                                                ToastUtils.showToast(activity, "upvoting failed, please try again.");
                                                ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setImageBitmap(upvoteIcon);
                                                ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setAlpha(1f);
                                                SessionQandaView.this.upvoteInProgress = false;
                                            }

                                            @Override
                                            public void onSuccess(String result) {
                                                SessionQandaView.this.upvoteInProgress = false;
                                                ((ImageView) holder.itemView.findViewById(ViewIds.session_question_card_upvote_button)).setAlpha(1f);
                                                JSONObject userUpvoteJson = new JsonObjectBuilder()
                                                        .putString("user_id", PreferenceStore.instance.getAttendeeIdentity(activity, level))
                                                        .putString("item_id", element.getIdentity())
                                                        .build();
                                                UserItemRef userUpvote = new UserItemRef(userUpvoteJson);
                                                // Records the vote locally, so the rebind below
                                                // finds it and shows the selected icon with
                                                // upvoted=true.
                                                sessionQuestionsUpVoteService.storeItemWithFlag(userUpvote, true);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            });
                            return Unit.INSTANCE;
                        }));

        // The adapter is stored for the vote callbacks. The first load comes after attachment so
        // that its setValue reaches the list.
        this.adapter = builder.into(((RecyclerView) view.findViewById(ViewIds.session_qanda_list)));

        this.loadSessionQuestions();
    }

    /**
     * Sets up the search bar's text watcher and send button
     * listener. See onSearchClicked for most of what happens once
     * people are ready to search.
     */
    private void setupSearch() {
        ((EditText) this.view.findViewById(ViewIds.session_qanda_search_editText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing required here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing required here.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button uses the secondary colour while StringsKt.isBlank rejects the text, and the
                // body colour otherwise. onSearchClicked applies the same check before posting.
                if (!StringsKt.isBlank(String.valueOf(s))) {
                    ((Button) SessionQandaView.this.view.findViewById(ViewIds.session_qanda_search_send_button)).setTextColor(SessionQandaView.this.themer.getSecondaryColor());
                } else {
                    ((Button) SessionQandaView.this.view.findViewById(ViewIds.session_qanda_search_send_button)).setTextColor(SessionQandaView.this.themer.getBodyTextColor());
                }
            }
        });

        ((Button) this.view.findViewById(ViewIds.session_qanda_search_send_button)).setOnClickListener(this::onSearchClicked);
    }

    /**
     * Retrieves the user's question, disables search functionality
     * for the duration of processing and re-enables it when the
     * result comes back.
     */
    private void onSearchClicked(View v) {

        // Read as typed. Only the blank check below is applied, and the text is posted untrimmed.
        String message = ((EditText) this.getView().findViewById(ViewIds.session_qanda_search_editText)).getText().toString();

        // Nothing is posted when StringsKt.isBlank(message) holds. Otherwise the field and button are disabled
        // and dimmed, so the same question cannot be sent twice while the request runs.
        if (!StringsKt.isBlank(message)) {
            ((EditText) this.getView().findViewById(ViewIds.session_qanda_search_editText)).setEnabled(false);
            ((EditText) this.getView().findViewById(ViewIds.session_qanda_search_editText)).setAlpha(0.5f);
            ((Button) this.getView().findViewById(ViewIds.session_qanda_search_send_button)).setEnabled(false);
            ((Button) this.getView().findViewById(ViewIds.session_qanda_search_send_button)).setAlpha(0.5f);

            // Field and button stay disabled until one of the callbacks re-enables them.
            sessionQuestionsService.postQuestion(
                    message,
                    new ResultCallback<QuestionList>() {
                        // On failure, the typed text is kept so the user can send it again, and a
                        // localised generic error is shown.
                        @Override
                        public void onError(List<String> errors) {
                            ((EditText) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_editText)).setEnabled(true);
                            ((EditText) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_editText)).setAlpha(1f);
                            ((Button) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_send_button)).setEnabled(true);
                            ((Button) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_send_button)).setAlpha(1f);
                            ToastUtils.showToast(activity, SessionQandaView.this.localiser.getString("global.message.error"));
                        }

                        @Override
                        public void onSuccess(QuestionList result) {
                            ((EditText) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_editText)).setEnabled(true);
                            ((EditText) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_editText)).setAlpha(1f);
                            ((Button) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_send_button)).setEnabled(true);
                            ((Button) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_send_button)).setAlpha(1f);
                            ((EditText) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_search_editText)).setText("");
                            // Replaces the whole list with the server's result, filtered by
                            // getVisibleFor for the current user, whereas loadSessionQuestions
                            // appends.
                            SessionQandaView.this.sessionQuestionsLiveData.setValue(result.getVisibleFor(SessionQandaView.this.userService.currentUser()));
                            SessionQandaView.this.scrollToTopDelayed();
                        }
                    }
            );
        }
    }

    /**
     * Loads all of the session questions and adds them to the
     * questions already shown.
     */
    private void loadSessionQuestions() {

        // A call while a fetch is pending returns at once without a second request.
        if (!this.loading) {
            this.loading = true;
            // The list is captured before the request. A null value, meaning nothing has been set
            // yet, gives an empty QuestionList.
            final List<Question> current = this.sessionQuestionsLiveData.getValue();
            QuestionList loaded = new QuestionList();
            if (current != null) {
                loaded = new QuestionList(current);
            }
            final QuestionList questions = loaded;

            // Requests the questions with show_hidden passed as "false" in the first map.
            this.sessionQuestionsService.execute(
                    "", "", "", MapsKt.mapOf(new Pair<>("show_hidden", "false")), MapsKt.emptyMap(), new ResultCallback<QuestionList>() {
                        @Override
                        public void onError(List<String> errors) {
                            // On error, the LiveData keeps its value and only the flag is cleared.
                            SessionQandaView.this.loading = false;
                        }

                        @Override
                        public void onSuccess(QuestionList result) {
                            SessionQandaView.this.loading = false;
                            // The fetched questions are appended after the captured ones without
                            // matching by identity. For example, 3 captured plus 5 fetched gives a
                            // list of 8.
                            questions.addAll(result);
                            SessionQandaView.this.sessionQuestionsLiveData.setValue(questions);
                        }
                    }
            );
        }
    }

    /**
     * Scroll to the top after half a second.
     */
    public void scrollToTopDelayed() {
        // Before initialize, there is no adapter on the list, so the call does nothing.
        if (this.ready) {
            // Runs 500 ms later on the main thread, after the current callback has returned.
            // Position 0 is the first item of the list, which the reversed layout places at the
            // bottom edge.
            new Handler(Looper.getMainLooper()).postDelayed(() -> ((RecyclerView) SessionQandaView.this.getView().findViewById(ViewIds.session_qanda_list)).smoothScrollToPosition(0), 500L);
        }
    }

    /**
     * Retrieves the activity.
     */
    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Retrieves the level.
     */
    public final OrganisationLevel getLevel() {
        return this.level;
    }

    /**
     * Retrieves the string resolver.
     */
    public final StringResolver getLocaliser() {
        return this.localiser;
    }

    /**
     * Retrieves the live-data of questions.
     */
    public final MutableLiveData<List<Question>> getSessionQuestionsLiveData() {
        return this.sessionQuestionsLiveData;
    }

    /**
     * Retrieves the session questions service.
     */
    public final QuestionRepository getSessionQuestionsService() {
        return this.sessionQuestionsService;
    }

    /**
     * Retrieves the session questions upvote service.
     */
    public final SessionUpVoteEndpoints getSessionQuestionsUpVoteService() {
        return this.sessionQuestionsUpVoteService;
    }

    /**
     * Retrieves the theme helper.
     */
    public final ThemeHelper getThemer() {
        return this.themer;
    }

    /**
     * Retrieves the user service.
     */
    public final UserService getUserService() {
        return this.userService;
    }

    /**
     * Retrieves the view.
     */
    public final View getView() {
        // onSearchClicked and its callbacks reach the root view through this getter; it returns
        // the same view passed to the constructor.
        return this.view;
    }

}
