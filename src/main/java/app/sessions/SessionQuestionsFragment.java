/*
 * Shows a session's Q&A list and, for signed-in users, a form to post a question. onCreate reads
 * the feature id, the session id and an optional session JSON. onLayoutReady then either loads
 * questions for that session right away, or first looks the session up among all sessions and
 * closes the activity if it cannot find it. Each question load builds a fresh QuestionRepository
 * and adapter, and refresh uses that repository, so refresh depends on a load having run first.
 * While its view exists, the fragment is registered on the default EventBus to apply
 * single-question updates.
 */
package app.sessions;
import views.ViewIds;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;
import app.events2.RefreshAction;
import feature.Callback;
import app.feature.ResultCallback;
import app.feature.FragmentGuard;
import app.feature.QuestionRepository;
import app.feature.SessionsService;
import app.json.JsonHelper;
import app.likes.ItemTypePair;
import app.recycler.RecyclerUtils;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.app.R;
import io.aida.plato.models.Question;
import io.aida.plato.models.QuestionList;
import io.aida.plato.models.Session;
import io.aida.plato.models.Sessions;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class SessionQuestionsFragment extends BaseStarterFragment {
    /**
     * Created in loadQuestions, so it stays null until a session is known; both refresh and
     * posting call it.
     */
    private QuestionRepository sessionQuestionsService;

    /**
     * The list last shown; refresh compares freshly fetched data with it to decide whether to
     * reload.
     */
    private QuestionList questions = new QuestionList();

    private SessionQuestionsAdapter adapter;

    private String featureId;

    private String sessionId;

    /**
     * Tracks whether the question field is showing. It starts false, matching applyTheme hiding
     * the field, and it decides whether a tap on the ask button opens the field or submits it.
     */
    private boolean formVisible;

    private Session session;

    private SessionsService sessionsService;

    private void bindAskButton() {
        ((Button) getView().findViewById(ViewIds.ask_button)).setOnClickListener((View view) -> {
            if (formVisible) {
                EditText input = getView().findViewById(ViewIds.question_edit);
                String text = input.getText().toString();
                // Blank text is rejected with an error toast and nothing is sent.
                if (StringUtils.isBlank(text)) {
                    ToastUtils.showErrorToast(getActivity(), getLocaliser().getString("session.message.question_validation"));
                } else {
                    // The input and the button stay disabled while the post is in flight, so the
                    // same text can't be sent twice; each callback below re-enables them.
                    disableQuestionInput();
                    sessionQuestionsService.postQuestion(text, new Callback<QuestionList>() {

                        @Override
                        public void onError(List<String> errors) {
                            // The post can finish after the view is gone, so both callbacks touch
                            // views only when isReady holds.
                            if (isReady()) {
                                enableQuestionInput();
                                ToastUtils.showToast(getActivity(), getLocaliser().getString("session.message.question_error"));
                            }
                        }

                        @Override
                        public void onSuccess(QuestionList newQuestions) {
                            if (isReady()) {
                                enableQuestionInput();
                                EditText editText = getView().findViewById(ViewIds.question_edit);
                                editText.setText("");
                                // After success the form collapses back to its first-tap state,
                                // and the list is reloaded rather than built from newQuestions.
                                formVisible = false;
                                EditText questionEditText = getView().findViewById(ViewIds.question_edit);
                                questionEditText.setVisibility(View.GONE);
                                loadQuestions();
                                ToastUtils.showInfoToast(getActivity(), getLocaliser().getString("session.message.question_posted"));
                                // Hide the keyboard now
                                UiUtils.hideKeyboard(getActivity());
                            }
                        }
                    });
                }
            } else {
                formVisible = true;
                EditText input = getView().findViewById(ViewIds.question_edit);
                input.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        loadContent();
    }

    private void loadContent() {
        if (session != null) {
            loadQuestions();
        } else {
            // Without a passed session, look it up by id and close the screen if it cannot be found
            sessionsService.loadInBackground(new FragmentGuard<Sessions>(this) {

                @Override
                protected void onFragmentReady(boolean loaded, Sessions data) {
                    // Both a failed load and an unknown id end the screen, because the questions
                    // need a session to load against.
                    if (loaded) {
                        Session found = data.findById(sessionId);
                        if (found != null) {
                            session = found;
                            loadQuestions();
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    } else {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.session_questions;
    }

    @Override
    public void refresh(RefreshAction action) {
        // fetchRemote runs on the repository made by the last loadQuestions call; the fetched list
        // is only compared, and any change triggers a full reload.
        sessionQuestionsService.fetchRemote(new Callback<QuestionList>() {

            @Override
            public void onError(List<String> errors) {
                // Do nothing
            }

            @Override
            public void onSuccess(QuestionList data) {
                // Objects.equals defers to QuestionList equality, so an unchanged result leaves
                // the current adapter in place.
                if (isReady() && !Objects.equals(questions, data)) {
                    loadQuestions();
                }
            }
        });
    }

    @Override
    public void bindViews() {
        // Signed-in users get the two-step ask button; everyone else sees a disabled field with a
        // sign-in hint and no ask button.
        AuthGuard.requireLoginOr(getActivity(), getLevel(), () -> {
            bindAskButton();
        }, () -> {
            EditText editText = getView().findViewById(ViewIds.question_edit);
            editText.setEnabled(false);
            editText.setHint(getLocaliser().getString("session.message.login_to_post_question"));
            ((Button) getView().findViewById(ViewIds.ask_button)).setVisibility(View.GONE);
        });
    }

    public void setupExtras() {
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        themer.setCardSurface(getView().findViewById(ViewIds.question_edit_container));
        getThemer().styleBackgroundText(Collections.singletonList(getView().findViewById(ViewIds.question_edit)));
        getThemer().styleSecondaryButtons(Collections.singletonList(getView().findViewById(ViewIds.ask_button)));
        EditText editText = getView().findViewById(ViewIds.question_edit);
        editText.setHint(getLocaliser().getString("session.labels.q_and_a_hint"));
        final Button askButton = getView().findViewById(ViewIds.ask_button);
        askButton.setText("Ask a question");
        // Initially hidden, shown after tapping the ask button
        final EditText input = getView().findViewById(ViewIds.question_edit);
        input.setVisibility(View.GONE);
        final RecyclerView list = getView().findViewById(ViewIds.list);
        RecyclerUtils.disableChangeAnimations(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getArguments();
        Objects.requireNonNull(extras);
        // The feature id and item id are required and throw NullPointerException when absent. The
        // session JSON is optional, and its absence makes loadContent look the session up.
        featureId = Objects.requireNonNull(extras.getString("feature_id"));
        sessionId = Objects.requireNonNull(extras.getString("item_id"));
        final String sessionJson = extras.getString("session");
        if (sessionJson != null) {
            JSONObject json = JsonHelper.INSTANCE.parseObject(sessionJson);
            session = new Session(json);
        }
        // Used only to find the session by sessionId when no session JSON was passed.
        sessionsService = new SessionsService(requireActivity(), featureId, getLevel());
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so the bus stops delivering to a fragment
        // whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Called by the EventBus for each posted ItemTypePair. Only pairs typed QUESTION are parsed
     * from their JSON item. Other types are dropped, and so are events that arrive before the
     * first question load has built the adapter.
     */
    public final void onEvent(ItemTypePair event) {
        Question item = null;
        if (Objects.equals(event.getType(), "QUESTION")) {
            final JSONObject json = JsonHelper.INSTANCE.parseObject(event.getItem());
            item = new Question(json);
        }
        if (adapter != null && item != null) {
            adapter.updateItem(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lasts from view creation until onDestroyView, which is the span in which
        // onEvent can reach the adapter.
        EventBus.getDefault().register(this);
    }

    private void enableQuestionInput() {
        Button askButton = getView().findViewById(ViewIds.ask_button);
        askButton.setEnabled(true);
        EditText editText = getView().findViewById(ViewIds.question_edit);
        editText.setEnabled(true);
        Button shownAskButton = getView().findViewById(ViewIds.ask_button);
        // An alpha of 1.0 undoes the 0.5 dimming applied by disableQuestionInput.
        shownAskButton.setAlpha(1.0f);
    }

    private void loadQuestions() {
        // The session is captured in a local, so the callback builds its adapter with the same
        // session this repository was made for, even if the field changes later.
        final Session currentSession = session;
        if (currentSession != null) {
            final FragmentActivity activity = requireActivity();
            // A new repository is made on every call, replacing the one that refresh and posting
            // use.
            sessionQuestionsService = new QuestionRepository(activity, featureId, currentSession.getIdentity(), getLevel());
            sessionQuestionsService.loadInBackground(new FragmentGuard<QuestionList>(this) {

                @Override
                public void onFragmentReady(boolean loaded, QuestionList newQuestions) {
                    final FragmentActivity activity = getActivity();
                    final LinearLayoutManager listLayoutManager = new LinearLayoutManager(activity);
                    // The fetched list replaces questions before the adapter is built, so a later
                    // refresh compares against what is now on screen.
                    questions = newQuestions;
                    adapter = new SessionQuestionsAdapter(requireActivity(), getLevel(), featureId, questions, currentSession);
                    RecyclerView recycler = getView().findViewById(ViewIds.list);
                    recycler.setLayoutManager(listLayoutManager);
                    recycler.setHasFixedSize(true);
                    RecyclerView adaptedList = getView().findViewById(ViewIds.list);
                    adaptedList.setAdapter(wrapAdapter(adapter));
                    showTooltipIfNeeded();
                }
            });
        }
    }

    private void disableQuestionInput() {
        EditText editText = getView().findViewById(ViewIds.question_edit);
        editText.setEnabled(false);
        Button askButton = getView().findViewById(ViewIds.ask_button);
        askButton.setEnabled(false);
        Button dimmedAskButton = getView().findViewById(ViewIds.ask_button);
        // Half alpha marks the ask button as disabled while a post is pending.
        dimmedAskButton.setAlpha(0.5f);
    }
}
