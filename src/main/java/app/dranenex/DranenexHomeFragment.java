/*
 * Start screen for a dranenex feature with two buttons: one opens the game modal for a new game
 * and the other opens the game listing modal. onCreate must run first. It reads the feature_id
 * argument, looks the feature up in the cached organisation, wraps its config in DranenexConfig
 * and binds FirebaseAuth to a named Firebase app. When the layout is ready, and on every refresh,
 * the fragment goes through the login guard, asks the user service for a Firebase custom token and
 * signs in with it. A failure at either step shows a localized toast, while success shows the
 * tooltip if needed.
 */
package app.dranenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import kotlin.collections.CollectionsKt;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.config.OrganisationLevel;

import app.events2.RefreshAction;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.ktx.FirebaseKt;

import ids.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.activities.dranenex.DranenexGameListingModalActivity;
import io.aida.plato.activities.dranenex.DranenexGameModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Organisation;
import io.aida.plato.org.R;

import java.util.List;

import services.Callback;
import app.feature.OrganisationRepository;
import app.feature.DranenexService;

import com.google.android.gms.tasks.Task;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

public final class DranenexHomeFragment extends BaseStarterFragment {
    /**
     * Copied from the feature_id argument in onCreate and sent as the feature_id extra to both
     * modals; reading it while still null takes the uninitialized-property exception path.
     */
    private String featureId;
    /**
     * The feature found by featureId in the cached organisation; only its config is read from it.
     */
    private Feature feature;
    /**
     * Supplies the button colours and the background and logo URLs for applyTheme, so applyTheme
     * depends on onCreate having run.
     */
    private DranenexConfig dranenexConfig;
    /**
     * Auth instance of the named Firebase app, set in onCreate and read by the token callback
     * through getFirebaseAuth.
     */
    private FirebaseAuth firebaseAuth;

    /**
     * Opens the game modal without a dranenex_id, unlike a tap on a listed game, and sets
     * no_close.
     */
    private static final void openNewGame(DranenexHomeFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intent intent = new Intent(fragment.getContext(), DranenexGameModalActivity.class);
        IntentExtrasBuilder extrasBuilder = new IntentExtrasBuilder(intent)
                .putLevel(fragment.getLevel());
        String featureId = fragment.featureId;
        // Keeps the non-null rule on featureId: a null value throws rather than opening the modal
        // without a feature.
        if (featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        extrasBuilder.putString("feature_id", featureId)
                .putBoolean("no_close", true)
                .putBoolean("hide_toolbar", true)
                .putBoolean("hide_status_bar", true)
                .applyExtras();
        Activity activityRef = fragment.getActivity();
        // getActivity is null once the fragment is detached, and the click is then dropped without
        // starting anything.
        if (activityRef != null) {
            activityRef.startActivity(intent);
        }
    }


    /**
     * Opens DranenexGameListingModalActivity for the same feature with the two hide flags; unlike
     * openNewGame it puts no no_close extra.
     */
    private static final void openJoinGame(DranenexHomeFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intent intent = new Intent(fragment.getContext(), DranenexGameListingModalActivity.class);
        IntentExtrasBuilder extrasBuilder = new IntentExtrasBuilder(intent)
                .putLevel(fragment.getLevel());
        String featureId = fragment.featureId;
        if (featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        extrasBuilder.putString("feature_id", featureId)
                .putBoolean("hide_toolbar", true)
                .putBoolean("hide_status_bar", true)
                .applyExtras();
        Activity activityRef = fragment.getActivity();
        if (activityRef != null) {
            activityRef.startActivity(intent);
        }
    }

    /**
     * Hands signInWithToken to AuthGuard.requireLogin together with the hosting activity and the
     * organisation level. The lambda captures this fragment so that the static sign-in method
     * knows which fragment to update.
     */
    private void authenticate() {
        DranenexHomeFragment fragment = this;
        // requireActivity throws if the fragment is not attached, so this must be reached from a
        // live lifecycle callback such as onLayoutReady or refresh.
        AuthGuard.requireLogin(requireActivity(), getLevel(), () -> signInWithToken(fragment));
    }

    // Fetches a Firebase token for the user and authenticates with it
    private static final void signInWithToken(DranenexHomeFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Two-stage chain: the user service delivers a custom token to this callback, and
        // onSuccess passes it to FirebaseAuth. Both stages report failure with the same localized
        // toast.
        Callback<String> callback = new Callback<String>() {


            @Override
            public void onError(List<String> errorMessages) {
                // With no activity the fragment is detached, so the error is not shown.
                FragmentActivity activityRef = fragment.getActivity();
                if (activityRef != null) {
                    ToastUtils.showToast(activityRef, getTranslator(fragment).getString("dranenex.message.firebase_token_failure"));
                }
            }


            @Override
            public void onSuccess(String data) {

                Intrinsics.checkNotNullParameter(data, "data");
                FirebaseAuth auth = getFirebaseAuth(fragment);
                // Relies on onCreate having stored firebaseAuth; a null value throws instead of
                // signing in.
                if (auth == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("auth");
                    throw null;
                }
                // Sign-in is asynchronous: the returned Task completes later, and the listener
                // receives it whether it succeeded or failed.
                Task signIn = auth.signInWithCustomToken(data);
                signIn.addOnCompleteListener(task -> handleAuthResult(fragment, task));

            }

            private static final void handleAuthResult(DranenexHomeFragment fragment, Task task) {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(task, "it");
                // Success leads to renderView, which only calls showTooltipIfNeeded; failure
                // reuses the token-failure message.
                boolean succeeded = task.isSuccessful();
                if (succeeded) {
                    renderView(fragment);
                } else {

                    FragmentActivity activityRef = fragment.getActivity();
                    if (activityRef != null) {
                        ToastUtils.showToast(activityRef, getTranslator(fragment).getString("dranenex.message.firebase_token_failure"));
                    }
                }
            }
        };
        // Starts the chain; everything after this point runs asynchronously in the callback above.
        fragment.getUserService().getFirebaseToken(callback);
    }


    @Override
    protected void onLayoutReady() {
        // Sign-in starts as soon as the layout exists, so each new view triggers a fresh token
        // request.
        fetchData();
    }

    /**
     * On this screen fetching means only authenticating; no game data is loaded here.
     */
    public void fetchData() {
        authenticate();
    }

    /**
     * completion is executed as soon as the sign-in has been started (its result comes later), so
     * a caller waiting on it is not left waiting. Every refresh repeats the sign-in.
     */
    @Override
    public void refresh(RefreshAction completion) {
        fetchData();
        completion.execute();
    }

    @Override
    public void bindViews() {
        // The listeners capture this fragment so the static open methods read its featureId,
        // context and level at click time.
        DranenexHomeFragment object = this;
        View view = getView();


        ((Button) (view == null ? null : view.findViewById(ViewIds.newGame))).setOnClickListener(v -> openNewGame(object, v));
        view = getView();
        // The view variable is reused and now holds the joinGame button itself.
        view = ((Button) (view != null ? view.findViewById(ViewIds.joinGame) : null));
        view.setOnClickListener(v -> openJoinGame(object, v));

    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        View rootView = requireView();
        Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
        // Both style lists are empty, so styleCardWithText styles only the root view.
        List firstStyledViews = CollectionsKt.emptyList();
        List secondStyledViews = CollectionsKt.emptyList();
        themer.styleCardWithText(rootView, firstStyledViews, secondStyledViews);
        View view = getView();
        Button newGameButton = (Button) (view == null ? null : view.findViewById(ViewIds.newGame));
        // Button labels come from the localiser under the dranenex.labels keys rather than from
        // the layout.
        newGameButton.setText(getLocaliser().getString("dranenex.labels.new_game"));
        view = getView();
        Button joinGameButton = (Button) (view == null ? null : view.findViewById(ViewIds.joinGame));
        joinGameButton.setText(getLocaliser().getString("dranenex.labels.join_game"));
        // Picasso loads the background and logo images asynchronously into their ImageViews,
        // straight from the URLs in the config.
        Picasso picasso = Picasso.get();
        DranenexConfig configv = dranenexConfig;
        if (configv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        String backgroundImageUrl = configv.getBackgroundImageUrl();
        RequestCreator postImage = picasso.load(backgroundImageUrl);
        view = getView();
        postImage.into((ImageView) (view == null ? null : view.findViewById(ViewIds.background)));
        picasso = Picasso.get();
        configv = dranenexConfig;
        if (configv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        String logoUrl = configv.getLogoUrl();
        RequestCreator logoImage = picasso.load(logoUrl);
        view = getView();
        logoImage.into((ImageView) (view == null ? null : view.findViewById(ViewIds.logo)));
        themer = getThemer();
        // Both buttons share one style. The background, text and border colours are each parsed
        // from the config and passed together to styleButtons.
        Button[] buttons = new Button[2];
        view = getView();
        buttons[0] = (Button) (view == null ? null : view.findViewById(ViewIds.joinGame));
        view = getView();
        buttons[1] = (Button) (view == null ? null : view.findViewById(ViewIds.newGame));
        List buttonList = CollectionsKt.listOf(buttons);
        ThemeHelper colorHelper = getThemer();
        DranenexConfig bgConfig = dranenexConfig;
        if (bgConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        String buttonBgColor = bgConfig.getButtonBgColor();
        // parseColor turns each configured colour string into an int colour, and all three are
        // parsed before styleButtons runs.
        int primaryColor = colorHelper.parseColor(buttonBgColor);
        colorHelper = getThemer();
        DranenexConfig textConfig = dranenexConfig;
        if (textConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        String buttonTextColor = textConfig.getButtonTextColor();
        int textPrimaryColor = colorHelper.parseColor(buttonTextColor);
        colorHelper = getThemer();
        DranenexConfig borderConfig = dranenexConfig;
        if (borderConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        String buttonBorderColor = borderConfig.getButtonBorderColor();
        int borderColor = colorHelper.parseColor(buttonBorderColor);
        themer.styleButtons(buttonList, primaryColor, textPrimaryColor, borderColor);
    }

    @Override
    public void initViews() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs a feature_id argument: a missing bundle or key makes checkNotNull
        // throw a NullPointerException, so creation fails at once rather than on first use.
        Bundle arguments = getArguments();
        Intrinsics.checkNotNull(arguments);
        String featureIdArgument = arguments.getString("feature_id");
        Intrinsics.checkNotNull(featureIdArgument);
        Intrinsics.checkNotNullExpressionValue(featureIdArgument, "extras!!.getString(\"feature_id\")!!");
        featureId = featureIdArgument;
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Looks the feature up by id in the organisation returned by getCachedOrganisation; an
        // unknown id makes checkNotNull throw.
        OrganisationRepository repository = new OrganisationRepository(activity, getLevel());
        Organisation organisation = repository.getCachedOrganisation();
        // featureId was assigned a checked non-null value just above, so this branch is always the
        // one taken.
        if (featureId != null) {
            Feature loadedFeature = organisation.getFeatureById(featureId);
            Intrinsics.checkNotNull(loadedFeature);
            feature = loadedFeature;
            if (loadedFeature == null) {
                Intrinsics.throwUninitializedPropertyAccessException("feature");
                throw null;
            } else {

                FeatureConfig config = loadedFeature.getConfig();
                dranenexConfig = new DranenexConfig(config);
                // FirebaseAuth is bound to a named Firebase app rather than the default one; that
                // app must already be initialised, or the lookup throws.
                FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseKt.app(Firebase.INSTANCE, "lannelix-fb"));
                Intrinsics.checkNotNullExpressionValue(auth, "getInstance(app)");
                firebaseAuth = auth;
                activity = requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                OrganisationLevel componentv = getLevel();
                if (featureId != null) {
                    String currentFeatureId = featureId;
                    new DranenexService(activity, componentv, currentFeatureId);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
    }


    @Override
    protected int contentLayoutId() {
        return R.layout.dranenex_home;
    }

    /**
     * These static accessors let the anonymous token callback reach the private firebaseAuth field
     * and the localiser.
     */
    public static final FirebaseAuth getFirebaseAuth(DranenexHomeFragment fragment) {
        return fragment.firebaseAuth;
    }

    public static final StringResolver getTranslator(DranenexHomeFragment fragment) {
        return fragment.getLocaliser();
    }

    /**
     * Called after a successful sign-in; it only shows the tooltip if one is needed.
     */
    public static final void renderView(DranenexHomeFragment fragment) {
        fragment.showTooltipIfNeeded();
    }

}
