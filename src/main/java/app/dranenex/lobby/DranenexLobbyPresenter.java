/*
 * Runs a lobby screen from three Firebase Realtime Database locations: a creator record, a share
 * code and a collection of joined players. bind stores the view and references, then attaches
 * listeners and click handlers, themes the fixed widgets and connects the RecyclerView to a
 * LiveData of the joined players; every helper reads this.view, so none may run before bind.
 * Creator snapshots become the User2 kept in game, which sets the start button's label and decides
 * which service call a tap makes. Each added player child is appended to players and republished,
 * and unbind detaches the three listeners.
 */
package app.dranenex.lobby;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import avatar.AvatarLoader;

import presenters.ItemBinding;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.extensions.LiveDataSource;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;
import com.squareup.picasso.Picasso;

import io.aida.plato.models.Game;
import io.aida.plato.models.PlayerList;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserScore;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;
import java.util.Objects;

import app.json.JsonHelper;

import app.dranenex.DranenexConfig;
import app.dranenex.DranenexGameFragment;

import app.feature.DranenexService;
import app.feature.ResultCallback;
import app.feature.UserService;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.util.ToastUtils;

import views.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.collections.CollectionsKt;

/**
 * Presenter for the Dranenex lobby screen. Nothing touches the screen until bind() supplies the
 * view and the three database references.
 */
public final class DranenexLobbyPresenter {
    /**
     * Handed to Adapter.Builder as its first argument when the player list is built.
     */
    private final DranenexGameFragment fragment;
    private final Activity context;
    private final ThemeHelper themer;
    private final StringResolver localiser;
    private final DranenexService dranenexService;
    private final UserService userService;
    private final DranenexConfig dranenexConfig;

    /**
     * Recreated on every bind; shared by bindGame for the creator avatar and by the row binder for
     * each player avatar.
     */
    private AvatarLoader imageLoader;
    private View view;
    private String dranenexId;
    private String shareCode;
    /**
     * Creator record from the latest non-null creator snapshot; while it is null, taps on the
     * start button and the creator checks in addPlayer do nothing.
     */
    private User2 game;
    /**
     * Created once in the constructor and only ever appended to, so it grows with every added
     * child for the presenter's lifetime.
     */
    private PlayerList players;
    /**
     * Feeds the RecyclerView source; addPlayer sets it to the same players instance after each
     * addition.
     */
    private MutableLiveData<List<UserScore>> playersLiveData;
    private DatabaseReference creatorRef;
    private DatabaseReference playersRef;
    private DatabaseReference codeRef;
    /**
     * Kept so unbind can remove exactly the listeners that were registered.
     */
    private ValueEventListener creatorListener;
    private ValueEventListener codeListener;
    private ChildEventListener playersListener;

    public DranenexLobbyPresenter(DranenexGameFragment fragment, Activity context, String organisationId, String featureId, ThemeHelper themer, StringResolver localiser, DranenexService dranenexService, UserService userService, DranenexConfig dranenexConfig) {
        this.fragment = fragment;
        this.context = context;
        this.themer = themer;
        this.localiser = localiser;
        this.dranenexService = dranenexService;
        this.userService = userService;
        this.dranenexConfig = dranenexConfig;

        this.players = new PlayerList();
        this.playersLiveData = new MutableLiveData<>();
    }

    public final Activity getContext() {
        return this.context;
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

    public final UserService getUserService() {
        return this.userService;
    }

    /**
     * Fields must be assigned before bindFirebase, which reads the three references and the view
     * straight away.
     */
    public final void bind(View view, String dranenexId, DatabaseReference creatorRef, DatabaseReference playersRef, DatabaseReference codeRef)
    {
        this.view = view;
        this.dranenexId = dranenexId;

        this.creatorRef = creatorRef;
        this.playersRef = playersRef;
        this.codeRef = codeRef;

        this.imageLoader = new AvatarLoader();

        this.bindFirebase();
        this.applyTheme();
        this.setupPlayersList();
    }

    public final void showLobby() {
        // The null check makes showLobby and hideLobby no-ops when called before bind.
        if (this.view != null) {
            ((RelativeLayout) this.view.findViewById(ViewIds.lobby_container)).setVisibility(View.VISIBLE);
        }
    }

    public final void hideLobby() {
        if (this.view != null) {
            ((RelativeLayout) this.view.findViewById(ViewIds.lobby_container)).setVisibility(View.GONE);
        }
    }

    /**
     * Called when the screen's view is destroyed: removes the database listeners. Before bind()
     * there is nothing to remove.
     */
    public final void unbind() {
        // creatorListener is set only in bindFirebase, so null means bind has not run; the other
        // two listeners are assigned in the same pass.
        if (this.creatorListener != null) {
            this.creatorRef.removeEventListener(this.creatorListener);
            this.codeRef.removeEventListener(this.codeListener);
            this.playersRef.removeEventListener(this.playersListener);
        }
    }

    private final void bindFirebase() {
        // addValueEventListener returns the listener it was given, which is stored for removal in
        // unbind.
        this.creatorListener = this.creatorRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                ToastUtils.showToast(context, "Created ref error " + error);
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A null value, meaning the node is absent or deleted, is ignored and the previous
                // game stays in place.
                Object value = snapshot.getValue();

                if (value != null) {
                    // getValue yields plain Java maps and lists; Gson turns them back into JSON
                    // text so JsonHelper can parse it for the model constructor.
                    String json = new Gson().toJson(value);
                    bindGame(new User2(JsonHelper.INSTANCE.parseObject(json.toString())));
                }
            }
        });

        this.codeListener = this.codeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                ToastUtils.showToast(context, "Created ref error " + error);
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Object value = snapshot.getValue();
                if (value != null) {
                    // The cast expects the node to hold a string; for example "AB12" becomes
                    // shareCode and the button reads the localised label, " - ", then "AB12".
                    String theCode = (String) value;
                    shareCode = theCode;
                    showShareCode();
                }
            }
        });

        this.playersListener = this.playersRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                ToastUtils.showToast(context, "Players ref error " + error);
            }

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // Only additions change the list; each non-null child is converted to a UserScore
                // the same way as the creator record.
                Object value = snapshot.getValue();
                if (value != null) {
                    String json = new Gson().toJson(value);
                    addPlayer(new UserScore(JsonHelper.INSTANCE.parseObject(json.toString())));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }
        });

        ((Button) this.view.findViewById(ViewIds.share_code_button)).setOnClickListener((view) -> {
            // Taps before the code listener has delivered a value are ignored.
            if (shareCode != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareCode);
                shareIntent.setType("text/plain");
                // Passes the code as plain text to whatever activity handles ACTION_SEND.
                context.startActivity(shareIntent);
            }
        });

        ((Button) this.view.findViewById(ViewIds.start_button)).setOnClickListener((view) -> {
            // Taps do nothing until a creator snapshot has arrived and while no current user is
            // available.
            if (game != null) {
                User2 currentUser = userService.getCurrentUser();

                if (currentUser != null) {
                    // the creator starts the game, everyone else joins it
                    if (Objects.equals(currentUser.getId(), game.getId())) {
                        // The button is dimmed to half opacity and disabled while the request
                        // runs; onSuccess leaves it that way and only onError restores it and
                        // shows a toast.
                        view.setEnabled(false);
                        view.setAlpha(0.5F);
                        dranenexService.startDranenex(dranenexId, new ResultCallback<Game>() {
                            @Override
                            public void onSuccess(Game data) {
                            }

                            @Override
                            public void onError(List<String> errors) {
                                view.setEnabled(true);
                                view.setAlpha(1F);
                                ToastUtils.showToast(context, "Start failed");
                            }
                        });
                    }
                    else {
                        // A user other than the creator triggers getPlayers, with the same disable
                        // and restore handling.
                        view.setEnabled(false);
                        view.setAlpha(0.5F);
                        dranenexService.getPlayers(dranenexId, new ResultCallback<Game>() {
                            @Override
                            public void onSuccess(Game data) {
                            }

                            @Override
                            public void onError(List<String> errors) {
                                view.setEnabled(true);
                                view.setAlpha(1F);
                                ToastUtils.showToast(context, "Joined failed");
                            }
                        });
                    }
                }
            }
        });
    }

    private void showShareCode() {
        if (shareCode != null) {
            Button button = (Button) view.findViewById(ViewIds.share_code_button);
            // Rebuilt on every code update, so the label always shows the latest code.
            button.setText(localiser.getString("dranenex.label.share_code") + " - " + shareCode);
            button.setEnabled(true);
            button.setAlpha(1F);
        }
    }

    private void bindGame(User2 user) {
        // Stored so the start handler and addPlayer can compare the current user with the creator.
        game = user;

        User2 currentUser = userService.getCurrentUser();
        // With no current user the creator id is compared with null, so the label is "join" unless
        // the creator id is also null, in which case it is "start".
        if (Objects.equals(user.getId(), currentUser == null ? null : currentUser.getId())) {
              ((Button) this.view.findViewById(ViewIds.start_button)).setText(localiser.getString("dranenex.label.start"));
        }
        else {
            ((Button) this.view.findViewById(ViewIds.start_button)).setText(localiser.getString("dranenex.label.join"));
        }

        // The first name is passed with the photo URL to the avatar loader alongside the image.
        imageLoader.loadImage((AvatarView) view.findViewById(ViewIds.creator_avatar), user.getPhotoUrl(),  user.getFirstName());
        ((TextView) view.findViewById(ViewIds.persons_game)).setText(user.getFirstName() + localiser.getString("dranenex.label.persons_game"));
        ((Button) view.findViewById(ViewIds.start_button)).setEnabled(true);
        ((Button) view.findViewById(ViewIds.start_button)).setAlpha(1F);
    }

    /**
     * Appends a joined player and, when that player is the current non-creator user, switches the
     * start button to a disabled waiting state.
     */
    private void addPlayer(final UserScore player) {
        players.add(player);

        // If a player arrives before any creator snapshot this check is skipped, so the button
        // keeps its current state.
        if (this.game != null) {
            User2 currentUser = userService.getCurrentUser();

            if (currentUser != null) {
                if (!Objects.equals(currentUser.getId(), game.getId())) {
                    // The creator's own entry never triggers the waiting state, because the outer
                    // check excludes the creator.
                    if  (Objects.equals(player.getUser().getId(), currentUser.getId())) {
                        ((Button) view.findViewById(ViewIds.start_button)).setEnabled(false);
                        ((Button) view.findViewById(ViewIds.start_button)).setAlpha(0.5F);
                        ((Button) view.findViewById(ViewIds.start_button)).setText(localiser.getString("dranenex.label.waiting_start"));
                    }
                }
            }
        }

        // LiveData.setValue must be called on the main thread; Firebase delivers these callbacks
        // there.
        playersLiveData.setValue(players);
    }

    /**
     * Builds the joined-players list: a vertical layout manager plus an adapter driven by
     * playersLiveData.
     */
    private void setupPlayersList() {
        ((RecyclerView) view.findViewById(ViewIds.joined_players_list)).setLayoutManager(new LinearLayoutManager(context));

        // Wraps the LiveData so each new list value it publishes is shown by the adapter.
        LiveDataSource<UserScore> elements = Source.Companion.fromLiveData(playersLiveData, 0);

        new Adapter.Builder(fragment, 0, 2, null)
                .addSource(elements)
                .addPresenter(new ItemBinding<>(context, R.layout.dranenex_joined_user_card, 0,
                        (Function2) (holder, position) -> {
                            // The first function receives a holder and position and applies only
                            // card styling and configured colours, no player data.
                            View itemView = ((Presenter.Holder) holder).itemView;
                            RelativeLayout card = (RelativeLayout) itemView.findViewById(ViewIds.profile_card);
                            themer.styleProfileCard(card, CollectionsKt.emptyList(), CollectionsKt.listOf((TextView) itemView.findViewById(ViewIds.player_name)));
                            ((RelativeLayout) itemView.findViewById(ViewIds.profile_card)).setBackgroundColor(themer.parseColor(dranenexConfig.getCardBgColor()));
                            ((TextView) itemView.findViewById(ViewIds.player_name)).setTextColor(themer.parseColor(dranenexConfig.getCardTextColor()));
                            return Unit.INSTANCE;
                        },
                        EmptyPageBinder.INSTANCE,
                        (Function3) (view, holder, player) -> {
                            View itemView = ((Presenter.Holder) holder).itemView;
                            // Each element is cast to UserScore; the row shows the full name while
                            // the avatar gets the first name.
                            UserScore score = (UserScore) player;
                            imageLoader.loadImage((AvatarView) itemView.findViewById(ViewIds.player_avatar), score.getUser().getPhotoUrl(), score.getUser().getFirstName());
                            ((TextView) itemView.findViewById(ViewIds.player_name)).setText(score.getUser().getFullName());
                            return Unit.INSTANCE;
                        }))
                .into((RecyclerView) view.findViewById(ViewIds.joined_players_list));
    }

    private void applyTheme() {
        // Styles the lobby card, then overrides its background and text colours with values from
        // the configuration.
        themer.styleCardWithAccentText((RelativeLayout) this.view.findViewById(ViewIds.dranenex_fragment_game_lobby), CollectionsKt.listOf((TextView) this.view.findViewById(ViewIds.Waiting_text)), CollectionsKt.listOf((TextView) this.view.findViewById(ViewIds.persons_game)));
        ((CardView) this.view.findViewById(ViewIds.lobby_card)).setCardBackgroundColor(this.themer.parseColor(this.dranenexConfig.getCardBgColor()));
        ((TextView) this.view.findViewById(ViewIds.Waiting_text)).setTextColor(this.themer.parseColor(this.dranenexConfig.getCardTextColor()));
        ((TextView) this.view.findViewById(ViewIds.persons_game)).setTextColor(this.themer.parseColor(this.dranenexConfig.getCardTextColor()));
        // Picasso loads both configured images asynchronously into their ImageViews.
        Picasso.get().load(this.dranenexConfig.getBackgroundImageUrl()).into((ImageView) this.view.findViewById(ViewIds.background_image));
        Picasso.get().load(this.dranenexConfig.getLogoUrl()).into((ImageView) this.view.findViewById(ViewIds.logo_image));
        ((TextView) this.view.findViewById(ViewIds.Waiting_text)).setText(this.localiser.getString("dranenex.label.waiting_players"));

        // Both buttons receive identical background, text and border colours from the
        // configuration.
        themer.styleButtons(CollectionsKt.listOf((Button) this.view.findViewById(ViewIds.start_button)), this.themer.parseColor(this.dranenexConfig.getButtonBgColor()), this.themer.parseColor(this.dranenexConfig.getButtonTextColor()), this.themer.parseColor(this.dranenexConfig.getButtonBorderColor()));
        themer.styleButtons(CollectionsKt.listOf((Button) this.view.findViewById(ViewIds.share_code_button)), this.themer.parseColor(this.dranenexConfig.getButtonBgColor()), this.themer.parseColor(this.dranenexConfig.getButtonTextColor()), this.themer.parseColor(this.dranenexConfig.getButtonBorderColor()));
    }
}
