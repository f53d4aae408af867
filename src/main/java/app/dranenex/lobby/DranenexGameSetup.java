/*
 * Backs a game-creation card: bind attaches a view and a GameSetupListener, wires click handlers
 * onto the arrow images and the create button, themes the card from DranenexConfig, and fills in
 * the user header and current settings before fetching word sets. Each arrow handler changes one
 * setting within its range, writes the new value into its TextView and then calls
 * updateArrowStates, which fades any arrow at a limit to alpha 0.5. The create button turns the
 * settings into a JSON options object for createDranenex and reports the outcome through the
 * listener. bind must run before any handler or updateArrowStates, because they read view without
 * a null check.
 */
package app.dranenex.lobby;

import imaging.ImageLoader;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.feature.DranenexService;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.json.JsonObjectBuilder;
import app.dranenex.DranenexConfig;
import app.dranenex.DranenexGameFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.ToastUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import avatars.AvatarLoader;

import io.aida.plato.models.Game;
import io.aida.plato.models.Network;
import io.aida.plato.models.DranenexList2;
import io.aida.plato.models.User2;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import collections.CollectionUtils2;

import ids.ViewIds;

/**
 * Drives the game-creation card. It holds the chosen player count (2 to 6), difficulty index (0 to
 * 2), round count (1 to 3) and word set, and sends them to createDranenex.
 */
public final class DranenexGameSetup {
    /**
     * Null until bind; only showOverlay and hideOverlay check for null before using it.
     */
    private View view;

    /**
     * Set in bind and called only from the createDranenex callbacks in onCreateClick.
     */
    private GameSetupListener listener;
    private final Activity activity;
    private final StringResolver localiser;
    private final DranenexConfig dranenexConfig;
    private final DranenexService dranenexService;
    private final ThemeHelper themer;
    private final UserService userService;
    /**
     * Created in bind, so refreshContent, which dereferences it, must not run earlier.
     */
    private AvatarLoader imageLoader;
    /**
     * Starts at 4 and is kept between 2 and 6 by onPlayersDown and onPlayersUp.
     */
    private int playerCount;
    /**
     * Position in this list is the difficulty index: 0 easy, 1 medium, 2 hard.
     */
    private final List<String> difficultyLabels;
    /**
     * Starts at 1 (medium); it picks the shown label and sets time_per_turn in onCreateClick.
     */
    private int difficultyIndex;
    /**
     * Starts at 1 and is kept between 1 and 3 by the round handlers.
     */
    private int roundCount;
    /**
     * Starts empty and is replaced by whatever list getWordSets returns on success.
     */
    private DranenexList2 wordSets;
    /**
     * Null means no word set can be chosen: it stays null until a non-empty list arrives, and
     * while it is null, create only shows a toast and both word-set arrows stay faded.
     */
    private Integer selectedIndex;

    public final Activity getActivity() {
        return this.activity;
    }

    public final StringResolver getLocaliser() {
        return this.localiser;
    }

    public final DranenexConfig getDranenexConfig() {
        return this.dranenexConfig;
    }

    public final DranenexService getDranenexService() {
        return this.dranenexService;
    }

    public final ThemeHelper getThemer() {
        return this.themer;
    }

    private final void onPreviousWordSet(View clickedView) {
        if (this.selectedIndex != null) {
            int nr = this.selectedIndex.intValue();
            // Index 0 is the floor, so a tap on the first set leaves the title unchanged.
            if (nr >= 1) {
                this.selectedIndex = nr - 1;
                ((TextView) this.view.findViewById(ViewIds.word_set_title)).setText(this.wordSets.get(this.selectedIndex).getTitle());
            }

            // Runs only when a selection exists; with none, refreshContent has already faded both
            // word-set arrows.
            updateArrowStates();
        }
    }

    private final void onRoundsDown(View clickedView) {
        // Decrements only from 2 or 3, so the lowest reachable value is 1.
        if (this.roundCount >= 2) {
            --this.roundCount;
            ((TextView) this.view.findViewById(ViewIds.round_count)).setText(String.valueOf(this.roundCount));
        }

        updateArrowStates();
    }

    private final void onRoundsUp(View clickedView) {
        // Increments only from 1 or 2, so the count tops out at 3.
        if (this.roundCount <= 2) {
            ++this.roundCount;
            ((TextView) this.view.findViewById(ViewIds.round_count)).setText(String.valueOf(this.roundCount));
        }

        updateArrowStates();
    }

    private final void onNextWordSet(View clickedView) {
        if (this.selectedIndex != null) {
            int nr = this.selectedIndex.intValue();
            // The last index is the ceiling; with 3 sets, index 2 ignores further taps.
            if (nr < this.wordSets.size() - 1) {
                this.selectedIndex = nr + 1;
                ((TextView) this.view.findViewById(ViewIds.word_set_title)).setText(this.wordSets.get(this.selectedIndex).getTitle());
            }

            updateArrowStates();
        }
    }

    private final void onCreateClick(View clickedView) {
        if (this.selectedIndex != null) {
            // time_per_turn comes out as 180, 120 or 60 for indices 0, 1 and 2; for example, index
            // 1 gives 240 - 60 * 2 = 120.
            int nr = this.selectedIndex.intValue();
            // Harder difficulty leaves less time per turn
            JSONObject options = (new JsonObjectBuilder()).putInt("number_of_players", this.playerCount).putInt("number_of_turns", this.roundCount).putInt("time_per_turn", 240 - 60 * (this.difficultyIndex + 1)).putString("word_set_id", this.wordSets.get(nr).getId()).build();
            ((Button) this.view.findViewById(ViewIds.create_button)).setEnabled(false);
            ((Button) this.view.findViewById(ViewIds.create_button)).setAlpha(0.5F);
            // The button was disabled and faded first, so further taps cannot send a second
            // request while this one is pending; it is re-enabled only in onError.
            this.getDranenexService().createDranenex(options, new ResultCallback<Game>() {

                @Override
                public void onSuccess(Game data) {
                    // The button stays disabled after success; the listener takes over from here.
                    DranenexGameSetup.this.listener.onGameCreated(data);
                }

                @Override
                public void onError(List<String> errors) {
                    ((Button) DranenexGameSetup.this.view.findViewById(ViewIds.create_button)).setEnabled(true);
                    ((Button) DranenexGameSetup.this.view.findViewById(ViewIds.create_button)).setAlpha(1.0F);
                    // After the button is restored, onGameReady is called and the error list is
                    // not passed on.
                    DranenexGameSetup.this.listener.onGameReady();
                }
            });
        } else {
            // Reached when no non-empty word-set list has loaded, so there is no word_set_id to
            // send.
            ToastUtils.showToast(this.activity, "need a wordset to start");
        }

    }

    private final void onPlayersDown(View clickedView) {
        // Decrements only from 3 or more, so the minimum is 2.
        if (this.playerCount >= 3) {
            --this.playerCount;
            ((TextView) this.view.findViewById(ViewIds.player_count)).setText(String.valueOf(this.playerCount));
        }

        updateArrowStates();
    }

    private final void onPlayersUp(View clickedView) {
        // Increments only from 5 or less, so the maximum is 6.
        if (this.playerCount <= 5) {
            ++this.playerCount;
            ((TextView) this.view.findViewById(ViewIds.player_count)).setText(String.valueOf(this.playerCount));
        }

        updateArrowStates();
    }

    private final void onDifficultyPrevious(View clickedView) {
        // Index 0 (easy) is the lower limit.
        if (this.difficultyIndex >= 1) {
            --this.difficultyIndex;
            ((TextView) this.view.findViewById(ViewIds.difficulty_value)).setText(this.difficultyLabels.get(this.difficultyIndex));
        }

        updateArrowStates();
    }

    private final void onDifficultyNext(View clickedView) {
        // Index 2 (hard) is the upper limit, matching the three labels.
        if (this.difficultyIndex <= 1) {
            ++this.difficultyIndex;
            ((TextView) this.view.findViewById(ViewIds.difficulty_value)).setText(this.difficultyLabels.get(this.difficultyIndex));
        }

        updateArrowStates();
    }

    /**
     * Writes the header and the three settings from current state, then fetches word sets
     * asynchronously; the word-set title is written only when the fetch returns a non-empty list.
     */
    private final void refreshContent() {
        User2 user = this.userService.currentUser();
        // With no current user, the avatar and game title are left as they are.
        if (user != null) {
            ImageLoader loader = this.imageLoader;
            // The title that follows is the first name joined directly to the localised suffix; no
            // separator is added here.
            loader.loadAvatar((AvatarView) this.view.findViewById(ViewIds.owner_avatar), user.getPhotoUrl(), user.getFirstName());
            ((TextView) this.view.findViewById(ViewIds.game_title)).setText(user.getFirstName() + this.getLocaliser().getString("dranenex.label.persons_game"));
        }

        ((TextView) this.view.findViewById(ViewIds.player_count)).setText(String.valueOf(this.playerCount));
        ((TextView) this.view.findViewById(ViewIds.difficulty_value)).setText(this.difficultyLabels.get(this.difficultyIndex));
        ((TextView) this.view.findViewById(ViewIds.round_count)).setText(String.valueOf(this.roundCount));
        // Runs before the fetch returns, so with selectedIndex still null both word-set arrows
        // start faded.
        this.updateArrowStates();
        this.dranenexService.getWordSets(new ResultCallback<DranenexList2>() {

            @Override
            public void onSuccess(DranenexList2 data) {
                // The list is stored even when empty; selectedIndex is then left as it was.
                DranenexGameSetup.this.wordSets = data;
                if (!DranenexGameSetup.this.wordSets.isEmpty()) {
                    // Each non-empty result resets the choice to the first set.
                    DranenexGameSetup.this.selectedIndex = 0;
                    TextView wordSetTitle = (TextView) DranenexGameSetup.this.view.findViewById(ViewIds.word_set_title);
                    wordSetTitle.setText(DranenexGameSetup.this.wordSets.get(DranenexGameSetup.this.selectedIndex).getTitle());
                    DranenexGameSetup.this.updateArrowStates();
                }

            }

            @Override
            public void onError(List<String> errors) {
                // On failure, wordSets and selectedIndex keep their earlier values, so create
                // keeps showing its toast if nothing had loaded.
                ToastUtils.showToast(DranenexGameSetup.this.getActivity(), "Loading Wordsets failed");
            }
        });
    }

    /**
     * Applies DranenexConfig colours and images to the cards, labels, text and create button; each
     * colour string goes through ThemeHelper.parseColor.
     */
    private final void styleViews() {
        ThemeHelper themeHelper = this.themer;
        RelativeLayout createGameLayout = (RelativeLayout) this.view.findViewById(ViewIds.dranenex_fragment_create_game);
        List emptyViews = CollectionUtils2.emptyList();
        themeHelper.styleCardWithText(createGameLayout, emptyViews, CollectionUtils2.listOf((TextView) this.view.findViewById(ViewIds.game_title), (TextView) this.view.findViewById(ViewIds.player_count), (TextView) this.view.findViewById(ViewIds.difficulty_value), (TextView) this.view.findViewById(ViewIds.round_count), (TextView) this.view.findViewById(ViewIds.difficulty_value), (TextView) this.view.findViewById(ViewIds.word_set_title), (TextView) this.view.findViewById(ViewIds.players_label), (TextView) this.view.findViewById(ViewIds.rounds_label)));
        ((Button) this.view.findViewById(ViewIds.create_button)).setText(this.localiser.getString("dranenex.label.create"));
        ((TextView) this.view.findViewById(ViewIds.players_label)).setText(this.localiser.getString("dranenex.label.players"));
        ((TextView) this.view.findViewById(ViewIds.rounds_label)).setText(this.localiser.getString("dranenex.label.rounds"));
        ThemeHelper cardThemer = this.themer;
        RelativeLayout headerCard = (RelativeLayout) this.view.findViewById(ViewIds.header_card);
        RelativeLayout playersCard = (RelativeLayout) this.view.findViewById(ViewIds.players_card);
        RelativeLayout roundsCard = (RelativeLayout) this.view.findViewById(ViewIds.rounds_card);
        RelativeLayout difficultyCard = (RelativeLayout) this.view.findViewById(ViewIds.difficulty_card);
        RelativeLayout wordSetCard = (RelativeLayout) this.view.findViewById(ViewIds.word_set_card);
        // All five sub-cards get the same two colours from the config.
        cardThemer.styleCards(CollectionUtils2.listOf(headerCard, playersCard, roundsCard, difficultyCard, wordSetCard), themeHelper.parseColor(this.dranenexConfig.getCardBgColor()), themeHelper.parseColor(this.dranenexConfig.getCardBackgroundColor()));
        Iterable textViews = CollectionUtils2.listOf((TextView) this.view.findViewById(ViewIds.game_title), (TextView) this.view.findViewById(ViewIds.player_count), (TextView) this.view.findViewById(ViewIds.difficulty_value), (TextView) this.view.findViewById(ViewIds.round_count), (TextView) this.view.findViewById(ViewIds.difficulty_value), (TextView) this.view.findViewById(ViewIds.word_set_title), (TextView) this.view.findViewById(ViewIds.players_label), (TextView) this.view.findViewById(ViewIds.rounds_label));
        Iterator iterator = textViews.iterator();

        // Runs after styleCardWithText, so the config's card text colour is the last text colour
        // set on these views here.
        while (iterator.hasNext()) {
            TextView textView = (TextView) iterator.next();
            textView.setTextColor(this.getThemer().parseColor(this.getDranenexConfig().getCardTextColor()));
        }

        // Picasso loads the background and logo asynchronously into their ImageViews.
        RequestCreator backgroundRequest = Picasso.get().load(this.dranenexConfig.getBackgroundImageUrl());
        backgroundRequest.into((ImageView) this.view.findViewById(ViewIds.background_image));
        RequestCreator logoRequest = Picasso.get().load(this.dranenexConfig.getLogoUrl());
        logoRequest.into((ImageView) this.view.findViewById(ViewIds.logo_image));
        cardThemer = this.themer;
        // The create button takes its background, text and border colours from the config.
        cardThemer.styleButtons(CollectionUtils2.singletonList((Button) this.view.findViewById(ViewIds.create_button)), themeHelper.parseColor(this.dranenexConfig.getButtonBgColor()), themeHelper.parseColor(this.dranenexConfig.getButtonTextColor()), themeHelper.parseColor(this.dranenexConfig.getButtonBorderColor()));
    }

    /**
     * Routes each arrow image and the create button to one handler; the handlers read view, so
     * this runs only after bind assigns it.
     */
    private final void bindButtons() {
        ((Button) this.view.findViewById(ViewIds.create_button)).setOnClickListener(clickedView -> onCreateClick(clickedView));
        ((ImageView) this.view.findViewById(ViewIds.players_minus)).setOnClickListener(clickedView -> onPlayersDown(clickedView));
        ((ImageView) this.view.findViewById(ViewIds.players_plus)).setOnClickListener(clickedView -> onPlayersUp(clickedView));
        ((ImageView) this.view.findViewById(ViewIds.difficulty_minus)).setOnClickListener(clickedView -> onDifficultyPrevious(clickedView));
        ((ImageView) this.view.findViewById(ViewIds.difficulty_plus)).setOnClickListener(clickedView -> onDifficultyNext(clickedView));
        ((ImageView) this.view.findViewById(ViewIds.rounds_minus)).setOnClickListener(clickedView -> onRoundsDown(clickedView));
        ((ImageView) this.view.findViewById(ViewIds.rounds_plus)).setOnClickListener(clickedView -> onRoundsUp(clickedView));
        ((ImageView) this.view.findViewById(ViewIds.word_set_previous)).setOnClickListener(clickedView -> onPreviousWordSet(clickedView));
        ((ImageView) this.view.findViewById(ViewIds.word_set_next)).setOnClickListener(clickedView -> onNextWordSet(clickedView));
    }

    /**
     * The null check lets the overlay be toggled before bind without a crash.
     */
    public final void showOverlay() {
        if (this.view != null) {
            ((RelativeLayout) this.view.findViewById(ViewIds.overlay)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses GONE, so the hidden overlay takes no layout space.
     */
    public final void hideOverlay() {
        if (this.view != null) {
            ((RelativeLayout) this.view.findViewById(ViewIds.overlay)).setVisibility(View.GONE);
        }

    }

    /**
     * The order matters: view and listener are set first because every later step reads them, and
     * buttons are wired and styled before refreshContent starts the word-set fetch.
     */
    public final void bind(View view, GameSetupListener listener) {
        this.view = view;
        this.listener = listener;
        this.imageLoader = new AvatarLoader();
        this.bindButtons();
        this.styleViews();
        this.refreshContent();
    }

    /**
     * Each arrow is faded exactly when its handler would ignore a tap; for example, playerCount 2
     * fades players_minus, because onPlayersDown needs 3 or more.
     */
    public final void updateArrowStates() {
        if (this.playerCount < 3) {
            ((ImageView) this.view.findViewById(ViewIds.players_minus)).setAlpha(0.5F);
        } else {
            ((ImageView) this.view.findViewById(ViewIds.players_minus)).setAlpha(1.0F);
        }

        if (this.playerCount > 5) {
            ((ImageView) this.view.findViewById(ViewIds.players_plus)).setAlpha(0.5F);
        } else {
            ((ImageView) this.view.findViewById(ViewIds.players_plus)).setAlpha(1.0F);
        }

        if (this.difficultyIndex < 1) {
            ((ImageView) this.view.findViewById(ViewIds.difficulty_minus)).setAlpha(0.5F);
        } else {
            ((ImageView) this.view.findViewById(ViewIds.difficulty_minus)).setAlpha(1.0F);
        }

        if (this.difficultyIndex > 1) {
            ((ImageView) this.view.findViewById(ViewIds.difficulty_plus)).setAlpha(0.5F);
        } else {
            ((ImageView) this.view.findViewById(ViewIds.difficulty_plus)).setAlpha(1.0F);
        }

        if (this.roundCount < 2) {
            ((ImageView) this.view.findViewById(ViewIds.rounds_minus)).setAlpha(0.5F);
        } else {
            ((ImageView) this.view.findViewById(ViewIds.rounds_minus)).setAlpha(1.0F);
        }

        if (this.roundCount > 2) {
            ((ImageView) this.view.findViewById(ViewIds.rounds_plus)).setAlpha(0.5F);
        } else {
            ((ImageView) this.view.findViewById(ViewIds.rounds_plus)).setAlpha(1.0F);
        }

        boolean hasSelection;
        int nr;
        if (this.selectedIndex != null) {
            nr = this.selectedIndex.intValue();
            if (nr < 1) {
                ((ImageView) this.view.findViewById(ViewIds.word_set_previous)).setAlpha(0.5F);
            } else {
                ((ImageView) this.view.findViewById(ViewIds.word_set_previous)).setAlpha(1.0F);
            }

            // With a single word set both arrows end up faded, since index 0 is both the first and
            // the last.
            if (nr >= this.wordSets.size() - 1) {
                ((ImageView) this.view.findViewById(ViewIds.word_set_next)).setAlpha(0.5F);
            } else {
                ((ImageView) this.view.findViewById(ViewIds.word_set_next)).setAlpha(1.0F);
            }

            hasSelection = true;
        } else {
            hasSelection = false;
        }

        // No word set yet, so both word-set arrows are faded.
        if (!hasSelection) {
            ((ImageView) this.view.findViewById(ViewIds.word_set_next)).setAlpha(0.5F);
            ((ImageView) this.view.findViewById(ViewIds.word_set_previous)).setAlpha(0.5F);
        }

    }

    /**
     * Sets the defaults of 4 players, medium difficulty and 1 round; all work that needs the view
     * waits for bind.
     */
    public DranenexGameSetup(DranenexGameFragment fragment, Activity context, Network organisation, String featureId, ThemeHelper themer, StringResolver localiser, DranenexService dranenexService, UserService userService, DranenexConfig dranenexConfig) {
        this.activity = context;
        this.themer = themer;
        this.localiser = localiser;
        this.dranenexService = dranenexService;
        this.userService = userService;
        this.dranenexConfig = dranenexConfig;
        this.playerCount = 4;
        // The label order must match difficultyIndex, which also sets time_per_turn.
        this.difficultyLabels = CollectionUtils2.listOf(this.localiser.getString("dranenex.label.difficulty_easy"), this.localiser.getString("dranenex.label.difficulty_medium"), this.localiser.getString("dranenex.label.difficulty_hard"));
        this.difficultyIndex = 1;
        this.roundCount = 1;
        // Starts empty rather than null.
        this.wordSets = new DranenexList2();
    }

}
