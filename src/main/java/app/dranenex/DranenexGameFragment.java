/*
 * Drives a shared game screen from a Realtime Database node. onCreate reads the feature and game
 * ids from the arguments and builds the config, service, three overlay components and database
 * handle, and every later step relies on them. onLayoutReady either shows the setup overlay and
 * waits for its creation callback to supply a game id, or starts observing at once. Observing
 * attaches one listener to the game's status child, and each status change hides every overlay
 * before it binds and shows the lobby or the play view. onDestroyView detaches that listener and
 * unbinds the lobby and play components.
 */
package app.dranenex;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.feature.OrganisationRepository;
import app.feature.DranenexService;
import app.dranenex.lobby.GameSetupListener;
import app.dranenex.lobby.DranenexGamePlay;
import app.dranenex.lobby.DranenexGameSetup;
import app.dranenex.lobby.DranenexLobbyPresenter;
import app.ui.base.BaseStarterFragment;
import app.util.ToastUtils;
import app.views.ViewIds;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.ktx.DatabaseKt;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.ktx.FirebaseKt;
import com.squareup.picasso.Picasso;

import io.aida.plato.app.R;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Game;
import io.aida.plato.models.Network;

/**
 * Shows one of three overlays for a dranenex game: setup when there is no game id, then lobby or
 * play, chosen by the game's status node.
 */
public final class DranenexGameFragment extends BaseStarterFragment {
    /**
     * Set the first time the play view is bound and never cleared here, so a later status 2 event
     * can tell whether play was already bound.
     */
    private boolean gameStarted = false;
    private Feature feature;
    private DranenexService dranenexService;
    private DranenexConfig dranenexConfig;
    private DranenexGameSetup createGameComponent;
    private DranenexLobbyPresenter gameLobbyComponent;
    private DranenexGamePlay gamePlayComponent;
    private String featureId;
    /**
     * Null until known: it comes from the arguments, or from the setup callback when a game is
     * created on this screen.
     */
    private String dranenexId;

    private FirebaseApp firebaseApp;
    private FirebaseDatabase database;
    private DatabaseReference dranenexRef;
    private Query statusQuery;
    /**
     * Kept with statusQuery so onDestroyView can detach exactly the listener that was added.
     */
    private ValueEventListener statusListener;

    private void observeDranenex() {
        // With no game id nothing is observed, and the setup path calls this again once an id
        // exists.
        if (dranenexId != null) {
            // Every child reference below lives under orgId/featureId/pictionaries/dranenexId,
            // so the game id must be known before this runs.
            DatabaseReference stateRef = database.getReference(getLevel().getOrganisationIdValue() + "/" + featureId + "/pictionaries/" + dranenexId);
            dranenexRef = stateRef;
            Query statusRef = stateRef.child("status");
            final DatabaseReference creatorRef = dranenexRef.child("creator");
            final DatabaseReference playersRef = dranenexRef.child("players");
            final DatabaseReference codeRef = dranenexRef.child("code");
            final DatabaseReference clueRef = dranenexRef.child("clue");
            final DatabaseReference imageRef = dranenexRef.child("image");
            final DatabaseReference guessesRef = dranenexRef.child("guesses");
            final DatabaseReference timePerTurnRef = dranenexRef.child("time_per_turn");
            // The server time offset is read from the database's special info path at the root,
            // not from the game node.
            final DatabaseReference timeOffsetRef = database.getReference("/.info/serverTimeOffset");

            statusQuery = statusRef;
            statusListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                    // Only a toast is shown, and no retry is made here.
                    ToastUtils.showToast(requireActivity(), "Failed to get status");
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Object value = snapshot.getValue();
                    if (value != null) {
                        // 0: lobby, 1: in play, 2: game over
                        long status = (long) value;
                        if (status == 0L) {
                            enterLobbyState(creatorRef, playersRef, codeRef);
                        } else if (status == 1L) {
                            enterPlayState(creatorRef, playersRef, codeRef, clueRef, timePerTurnRef, timeOffsetRef, imageRef, guessesRef);
                        } else if (status == 2L) {
                            // If the screen first sees a game that is already at status 2,
                            // gameStarted is false, so play is bound and shown before it is marked
                            // over. If status 1 was seen earlier, the game is only marked over.
                            if (!gameStarted) {
                                enterPlayState(creatorRef, playersRef, codeRef, clueRef, timePerTurnRef, timeOffsetRef, imageRef, guessesRef);
                            }
                            // Runs on every status 2 event, repeats included.
                            gamePlayComponent.markGameOver();
                        }
                    }
                }
            };
            statusRef.addValueEventListener(statusListener);
        }
    }

    /**
     * Hides all three overlays so only the one about to be bound stays visible, and each enter
     * method calls this first.
     */
    private void stopComponents() {
        createGameComponent.hideOverlay();
        gameLobbyComponent.hideLobby();
        gamePlayComponent.hideCountdown();
    }

    private void enterPlayState(DatabaseReference creatorRef, DatabaseReference playersRef, DatabaseReference codeRef, DatabaseReference clueRef, DatabaseReference timePerTurnRef, DatabaseReference timeOffsetRef, DatabaseReference imageRef, DatabaseReference guessesRef) {
        stopComponents();
        gameStarted = true;
        gamePlayComponent.bind(requireView(), dranenexId, creatorRef, playersRef, clueRef, imageRef, guessesRef, timePerTurnRef, timeOffsetRef);
        gamePlayComponent.showCountdown();
    }

    private void enterLobbyState(DatabaseReference creatorRef, DatabaseReference playersRef, DatabaseReference codeRef) {
        stopComponents();
        gameLobbyComponent.bind(requireView(), dranenexId, creatorRef, playersRef, codeRef);
        gameLobbyComponent.showLobby();
    }

    @Override
    public void bindViews() {

    }

    @Override
    public void initViews() {

    }

    @Override
    protected int contentLayoutId() {
        return R.layout.dranenex_game;
    }

    @Override
    protected void onLayoutReady() {
        // A missing game id in the arguments means the game must first be created through the
        // setup overlay.
        if (dranenexId == null) {
            createGameComponent.bind(requireView(), new GameSetupListener() {
                @Override
                public void onGameReady() {
                    // This callback only shows a toast and does not start observing.
                    ToastUtils.showToast(getActivity(), "Fail");
                }

                @Override
                public void onGameCreated(Game dranenex) {
                    // The id must be set before observeDranenex runs, because that method does
                    // nothing while the id is null.
                    dranenexId = dranenex.getId();
                    observeDranenex();
                }
            });
            createGameComponent.showOverlay();
        } else {
            observeDranenex();
        }

        // Runs on both paths, right after the overlay is shown or observation starts.
        showTooltipIfNeeded();
    }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());
        Picasso picasso = Picasso.get();
        View root = getView();
        // Loads the configured background image into the backgroundImage view found under the
        // root.
        picasso.load(dranenexConfig.getBackgroundImageUrl()).into((ImageView) (root != null ? root.findViewById(ViewIds.backgroundImage) : null));
    }

    @Override
    public void onDestroyView() {
        // Detaching here keeps status callbacks, which call requireView and requireActivity, from
        // firing after the view is gone. The fields are then cleared so a second call skips this
        // block.
        if (statusQuery != null && statusListener != null) {
            statusQuery.removeEventListener(statusListener);
            statusQuery = null;
            statusListener = null;
        }
        // The components are unbound before the superclass tears down the view.
        gameLobbyComponent.unbind();
        gamePlayComponent.unbind();
        super.onDestroyView();
    }

    public void loadData() {

    }

    public void refreshData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();

        // dranenex_id is optional, and when it is absent the id stays null and onLayoutReady takes
        // the setup path.
        featureId = extras.getString("feature_id");
        dranenexId = extras.getString("dranenex_id");

        Network organisation = new OrganisationRepository(requireActivity(), getLevel()).getCachedOrganisation();

        // Store config
        feature = organisation.getFeatureById(featureId);
        // One config object is shared by all three components.
        dranenexConfig = new DranenexConfig(feature.getConfig());

        // Service and game components
        organisation = new OrganisationRepository(requireActivity(), getLevel()).getCachedOrganisation();
        dranenexService = new DranenexService(requireActivity(), getLevel(), featureId);
        // Only the setup component receives the organisation itself, while lobby and play receive
        // just its id value.
        createGameComponent = new DranenexGameSetup(this, requireActivity(), organisation, featureId, getThemer(), getLocaliser(), dranenexService, getUserService(), dranenexConfig);
        gameLobbyComponent = new DranenexLobbyPresenter(this, requireActivity(), getLevel().getOrganisationIdValue(), featureId, getThemer(), getLocaliser(), dranenexService, getUserService(), dranenexConfig);
        gamePlayComponent = new DranenexGamePlay(this, requireActivity(), getLevel().getOrganisationIdValue(), featureId, getThemer(), getLocaliser(), dranenexService, getUserService(), dranenexConfig);

        // Firebase
        firebaseApp = FirebaseKt.app(Firebase.INSTANCE, "lannelix-fb");
        // observeDranenex reads database, so it must be set here before any observation starts.
        database = DatabaseKt.database(Firebase.INSTANCE, firebaseApp, "https://dranenex-db.example/");
    }
}
