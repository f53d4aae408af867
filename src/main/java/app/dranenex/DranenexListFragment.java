/*
 * Shows the games of one dranenex feature as themed cards in a RecyclerView with a search box.
 * onCreate must run first: it reads the feature_id argument, resolves the feature from the cached
 * organisation and builds the DranenexConfig, DranenexService and AvatarLoader that the rest of
 * the class reads. onLayoutReady loads games through the service, stores them in pictionaries and
 * calls populateList, which filters them by searchQuery and attaches a new adapter. refresh
 * fetches from remote and reloads only when the result differs from the list already held. Each
 * edit in the search box restarts a 700 ms Timer whose SearchDebounceTask sets searchQuery and
 * rebuilds the list on the main thread.
 */
package app.dranenex;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import com.google.android.material.appbar.AppBarLayout;
import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.config.OrganisationLevel;

import app.events2.RefreshAction;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import ids.ViewIds;

import images.AvatarLoader;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import io.aida.plato.activities.dranenex.DranenexGameModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Game;
import io.aida.plato.models.DranenexList;
import io.aida.plato.org.R;

import java.util.List;
import java.util.Timer;

import kotlin.Unit;

import presenters.ItemBinding;

import services.Callback;
import app.feature.FragmentGuard;
import app.feature.OrganisationRepository;
import app.feature.DranenexService;

import com.otaliastudios.elements.Source;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

/**
 * Lists the dranenex games of one feature and has a debounced search box. Tapping a card opens
 * that game in DranenexGameModalActivity. Colours and images come from the feature's
 * DranenexConfig.
 */
public final class DranenexListFragment extends BaseStarterFragment {
    /**
     * Never returns null. featureId is set from the "feature_id" argument in onCreate, and reading
     * it before then takes the Intrinsics.throwUninitializedPropertyAccessException path instead.
     */
    public String getFeatureId() {
        String featureId = this.featureId;
        if (featureId != null) {
            return featureId;
        }
        Intrinsics.throwUninitializedPropertyAccessException("featureId");
        throw null;
    }

    public void setFeatureId(String featureId) {
        // Kotlin's parameter check throws on a null argument, so featureId never holds null once
        // it has been set.
        Intrinsics.checkNotNullParameter(featureId, "<set-?>");
        this.featureId = featureId;
    }

    /**
     * Public, but set only through setFeatureId in onCreate; it is read through getFeatureId,
     * which throws while it is still null.
     */
    public String featureId;
    private Feature feature;
    private DranenexConfig dranenexConfig;
    private DranenexService dranenexService;
    private AvatarLoader imageLoader;
    /**
     * The full list as last delivered by loadInBackground, replaced whole by setPictionaries.
     */
    private DranenexList pictionaries = new DranenexList();
    /**
     * Result of pictionaries.search(searchQuery), recomputed on each populateList call and used as
     * the adapter's source.
     */
    private DranenexList filteredPictionaries = new DranenexList();
    /**
     * Current filter text, written only by SearchDebounceTask through setSearchQuery.
     */
    private String searchQuery = "";
    /**
     * Latest Timer made by the search watcher, kept at fragment level so onDestroyView can cancel
     * a pending search.
     */
    private Timer searchTimer;

    /**
     * Loads games through the service and, when they arrive, stores them, rebuilds the list and
     * shows the tooltip if needed. The isOffline flag from the guard is ignored.
     */
    private void loadPictionaries() {
        // Returns without loading when the fragment is not ready, and nothing here retries later.
        if (isReady()) {
            final DranenexListFragment fragment = this;
            DranenexService service = dranenexService;
            if (service == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dranenexService");
                throw null;
            }
            // FragmentGuard delivers the result through onFragmentReady, so the code below runs
            // only when that callback fires.
            service.loadInBackground(
                    new FragmentGuard<DranenexList>(fragment) {
                        @Override
                        public void onFragmentReady(boolean isOffline, DranenexList data) {
                            Intrinsics.checkNotNullParameter(data, "data");
                            // Order matters here: pictionaries must be replaced before
                            // refreshList, because populateList filters the stored list.
                            setPictionaries(DranenexListFragment.this, data);
                            refreshList(DranenexListFragment.this);
                            renderView(DranenexListFragment.this);
                        }
                    });
        }
    }


    /**
     * Rebuilds the whole list on every call, with a new LinearLayoutManager, a fresh filtered list
     * and a new adapter attached to the RecyclerView. It is called after each load and after each
     * debounced search.
     */
    private void populateList() {

        View view0 = getView();
        View listView = view0 == null ? null : view0.findViewById(ViewIds.list);
        RecyclerView list = (RecyclerView) listView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        list.setLayoutManager(layoutManager);

        // Filtering happens here, so a search only takes effect when populateList runs again.
        filteredPictionaries = pictionaries.search(searchQuery);
        Source elements = Source.Companion.fromList(filteredPictionaries, 0);
        Adapter.Builder builder = new Adapter
                .Builder(this, 0, 2, null)
                .addSource(elements);
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Per-card styling. It applies the theme's card style with players, code and rounds as
        // accent text and title as main text, then sets the card background and all four text
        // colours from the config.
        class HolderBinder extends Lambda
                implements Function2 {
            @Override
            public Object invoke(Object p1, Object p2) {
                // The adapter passes the position boxed, so it is unboxed through Number.
                bind((Presenter.Holder) p1, ((Number) p2).intValue());
                return Unit.INSTANCE;
            }

            public final void bind(Presenter.Holder holder, int idx) {
                Intrinsics.checkNotNullParameter(holder, "holder");
                ThemeHelper styler = getStyler(DranenexListFragment.this);
                RelativeLayout card = (RelativeLayout) holder.itemView.findViewById(ViewIds.card);
                Intrinsics.checkNotNullExpressionValue(card, "holder.itemView.card");
                TextView[] accentTexts = new TextView[]{
                        holder.itemView.findViewById(ViewIds.players),
                        holder.itemView.findViewById(ViewIds.code),
                        holder.itemView.findViewById(ViewIds.rounds),};
                TextView mainTextView = (TextView) holder.itemView.findViewById(ViewIds.title);
                // This runs before the config colours below, so the setBackgroundColor and
                // setTextColor calls that follow take precedence over any colours it set on the
                // same views.
                styler.styleCardWithAccentText(card, CollectionsKt.listOf(accentTexts), CollectionsKt.listOf(mainTextView));
                RelativeLayout card1 = (RelativeLayout) holder.itemView.findViewById(ViewIds.card);
                ThemeHelper themer = getStyler(DranenexListFragment.this);
                DranenexConfig configv = getDranenexConfig(DranenexListFragment.this);
                if (configv == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
                    throw null;
                }
                // The card background comes from cardBgColor, parsed into an int colour by the
                // themer.
                card1.setBackgroundColor(themer.parseColor(configv.getCardBgColor()));
                TextView[] textViews = {
                        (TextView) holder.itemView.findViewById(ViewIds.title),
                        (TextView) holder.itemView.findViewById(ViewIds.players),
                        (TextView) holder.itemView.findViewById(ViewIds.code),
                        (TextView) holder.itemView.findViewById(ViewIds.rounds)
                };
                DranenexListFragment dranenexListFragment = DranenexListFragment.this;
                // All four text views, title included, get the same cardTextColor, so the title
                // and the accent text end up the same colour.
                for (TextView textView : (Iterable<TextView>) CollectionsKt.listOf(textViews)) {
                    ThemeHelper themer2 = getStyler(dranenexListFragment);
                    DranenexConfig config = getDranenexConfig(dranenexListFragment);
                    if (config == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
                        throw null;
                    }
                    textView.setTextColor(themer2.parseColor(config.getCardTextColor()));
                }

            }

            /**
             * The Lambda arity matches the two parameters of Function2.
             */
            HolderBinder() {
                super(2);
            }
        }

        HolderBinder binder = new HolderBinder();

        class ItemClickHandler extends Lambda
                implements Function3 {

            @Override
            public Object invoke(Object p1, Object p2, Object p3) {
                // The element is typed as holding a Game, but getData may return null, which
                // handleClick handles.
                handleClick((Page) p1, (Presenter.Holder) p2, (Element<Game>) p3);
                return Unit.INSTANCE;
            }

            /**
             * Sends feature_id and the tapped game's id so the modal opens that game.
             * dranenex_id is null if the element holds no game.
             */
            public final void handleClick(Page page, Presenter.Holder holder, Element<Game> element) {
                Intrinsics.checkNotNullParameter(page, "page");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(element, "element");
                Intent intent = new Intent(DranenexListFragment.this.getContext(), DranenexGameModalActivity.class);
                IntentExtrasBuilder extrasBuilder = new IntentExtrasBuilder(intent)
                        .putLevel(getComponent(DranenexListFragment.this))
                        .putString("feature_id", DranenexListFragment.this.getFeatureId());
                Game game = element.getData();
                extrasBuilder.putString("dranenex_id", game == null ? null : game.getId())
                        .putBoolean("no_close", true)
                        .putBoolean("hide_toolbar", true)
                        .putBoolean("hide_status_bar", true)
                        .applyExtras();
                // A detached fragment has no activity, and the tap is then ignored.
                Activity activityRef = DranenexListFragment.this.getActivity();
                if (activityRef != null) {
                    activityRef.startActivity(intent);
                }
            }

            ItemClickHandler() {
                super(3);
            }
        }

        ItemClickHandler clickHandler = new ItemClickHandler();
        final class ItemBinder extends Lambda
                implements Function3 {

            @Override
            public Object invoke(Object p1, Object p2, Object p3) {
                bindItem((View) p1, (Presenter.Holder) p2, (Game) p3);
                return Unit.INSTANCE;
            }

            /**
             * Fills one card: the avatar from the game's creator, a title built from the creator's
             * first name plus a localized suffix, and the players, rounds and code lines. For
             * example, 4 players and 3 turns give "4 " followed by the players label and "3 "
             * followed by the rounds label. The code line is the code label, " - " and the game
             * code.
             */
            public final void bindItem(View view, Presenter.Holder holder, Game dranenex) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(dranenex, "dranenex");
                AvatarLoader imageLoader = getImageLoader(DranenexListFragment.this);
                // imageLoader is created in onCreate; a null value throws before any view is
                // touched.
                if (imageLoader == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imageLoader");
                    throw null;
                }
                View itemView = holder.itemView;
                AvatarView avatar = (AvatarView) itemView.findViewById(ViewIds.avatar);
                imageLoader.loadImage(avatar, dranenex.getCreator().getAvatarUrl(), dranenex.getCreator().getName());
                TextView textView = (TextView) holder.itemView.findViewById(ViewIds.title);
                // stringPlus joins the first name and the suffix with no separator, so any spacing
                // must come from the localized string.
                textView.setText(Intrinsics.stringPlus(dranenex.getCreator().getFirstName(), getTranslator(DranenexListFragment.this).getString("dranenex.label.persons_game")));
                textView = (TextView) holder.itemView.findViewById(ViewIds.players);
                textView.setText(dranenex.getNumberOfPlayers() + " " + getTranslator(DranenexListFragment.this).getString("dranenex.label.players"));
                textView = (TextView) holder.itemView.findViewById(ViewIds.rounds);
                textView.setText(dranenex.getNumberOfTurns() + " " + getTranslator(DranenexListFragment.this).getString("dranenex.label.rounds"));
                textView = (TextView) holder.itemView.findViewById(ViewIds.code);
                textView.setText(getTranslator(DranenexListFragment.this).getString("dranenex.label.code") + " - " + dranenex.getCode());
            }

            ItemBinder() {
                super(3);
            }
        }

        ItemBinder binder2 = new ItemBinder();
        // Combines the card layout with the three callbacks above into one presenter for the
        // adapter.
        ItemBinding init = new ItemBinding<>(activity, R.layout.dranenex_card, 0, binder, clickHandler, binder2);
        Adapter.Builder adapter = builder
                .addPresenter(init);
        View view2 = getView();
        View boundListView = view2 == null ? null : view2.findViewById(ViewIds.list);
        View boundList = boundListView;
        Intrinsics.checkNotNullExpressionValue(boundList, "list");
        adapter.into((RecyclerView) boundList);
    }

    @Override
    protected void onLayoutReady() {
        // The tooltip check runs here and again in the load callback through renderView.
        loadPictionaries();
        showTooltipIfNeeded();
    }

    @Override
    public void reload() {
        // Refreshes with a no-op completion, because reload has nothing to signal when it is done.
        refresh(new EmptyCallback());
    }

    /**
     * Fetches the list from remote. On error a fixed "LOAD FAILED" toast is shown and completion
     * is still run.
     */
    @Override
    public void refresh(RefreshAction completion) {
        DranenexService service = dranenexService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexService");
            throw null;
        }
        service.fetchRemote(
                new Callback<DranenexList>() {
                    @Override
                    public void onError(List<String> errorMessages) {
                        ToastUtils.showToast(DranenexListFragment.this.requireActivity(), "LOAD FAILED");
                        if (completion != null) {
                            completion.execute();
                        }
                    }

                    @Override
                    public void onSuccess(DranenexList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // Completion runs before any list rebuild, so the caller is signalled even
                        // when the data is unchanged.
                        RefreshAction action = completion;
                        if (action != null) {
                            action.execute();
                        }

                        // Rebuild the list only when the fetched data differs from what is shown
                        if (DranenexListFragment.this.isReady() && !Intrinsics.areEqual(getPictionaries(DranenexListFragment.this), data)) {
                            // The fetched data is not stored directly. The rebuild goes back
                            // through loadPictionaries, so the list shown is whatever
                            // loadInBackground returns.
                            reloadPictionaries(DranenexListFragment.this);
                        }

                    }
                });
    }

    @Override
    public void bindViews() {
        DranenexListFragment Object = this;
        // Registers this fragment with the themer through the shared subscriptions.
        getSubscriptions().subscribe(Object, getThemer());
        View view = getView();
        View searchField = view == null ? null : view.findViewById(ViewIds.search);
        ((EditText) searchField).addTextChangedListener(new TextWatcher() {
            // Each watcher holds one Timer at a time. The field starts with a Timer from the
            // initializer below, so the first afterTextChanged has one to cancel.
            private Timer timer;


            @Override
            public void afterTextChanged(Editable s) {
                Intrinsics.checkNotNullParameter(s, "s");
                // Debounce: restart the delay on every edit before searching
                timer.cancel();
                timer = new Timer();
                searchTimer = timer;
                // A java.util.Timer cannot schedule after cancel, which is why every edit gets a
                // new Timer. For example, typing "a" then "b" 300 ms apart schedules a search for
                // "a", cancels it on "b" and schedules another, so only one search runs, 700 ms
                // after the last key. The task keeps the Editable and reads the text as it stands
                // when the task fires.
                timer.schedule(new SearchDebounceTask(DranenexListFragment.this, s), 700L);
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only afterTextChanged does work; the other two callbacks just check their
                // argument.
                Intrinsics.checkNotNullParameter(s, "s");
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            {
                // Instance initializer: it gives the watcher its first Timer and mirrors it into
                // searchTimer, so onDestroyView can cancel it even before any edit.
                this.timer = new Timer();
                searchTimer = this.timer;
            }
        });
    }

    @Override
    public void applyTheme() {
        // Styles the root with the card gradient, then styles the search box and app bar and loads
        // the background and logo images from the config.
        ThemeHelper themer = getThemer();
        View rootView = requireView();
        Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
        themer.applyCardGradient(rootView);
        themer = getThemer();
        View view = getView();
        View searchField = view == null ? null : view.findViewById(ViewIds.search);
        // The generic background-text style goes on first; the config colours set below then
        // override any background, text or hint colour it set.
        themer.styleBackgroundText(CollectionsKt.listOf((TextView) searchField));
        view = getView();
        EditText search = (EditText) (view == null ? null : view.findViewById(ViewIds.search));
        ThemeHelper colorHelper = getThemer();
        DranenexConfig config = dranenexConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        // The search box uses the card colours so that it matches the list cards.
        search.setBackgroundColor(colorHelper.parseColor(config.getCardBgColor()));
        view = getView();
        search = (EditText) (view == null ? null : view.findViewById(ViewIds.search));
        colorHelper = getThemer();
        config = dranenexConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        search.setTextColor(colorHelper.parseColor(config.getCardTextColor()));
        view = getView();
        ((EditText) (view == null ? null : view.findViewById(ViewIds.search))).setHint(getLocaliser().getString("global.labels.search"));
        view = getView();
        search = (EditText) (view == null ? null : view.findViewById(ViewIds.search));
        colorHelper = getThemer();
        config = dranenexConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        // The hint text shares cardTextColor with the typed text.
        search.setHintTextColor(colorHelper.parseColor(config.getCardTextColor()));
        view = getView();
        AppBarLayout appBar = (AppBarLayout) (view == null ? null : view.findViewById(ViewIds.appBar));
        appBar.setBackgroundColor(getThemer().getClearColor());
        Picasso picasso = Picasso.get();
        config = dranenexConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        // Picasso loads the background and logo asynchronously from the URLs in the config.
        RequestCreator creator = picasso.load(config.getBackgroundImageUrl());
        view = getView();
        creator.into((ImageView) (view == null ? null : view.findViewById(ViewIds.background)));
        picasso = Picasso.get();
        DranenexConfig dranenexConfigv = dranenexConfig;
        if (dranenexConfigv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dranenexConfig");
            throw null;
        }
        creator = picasso.load(dranenexConfigv.getLogoUrl());
        view = getView();
        creator.into((ImageView) (view != null ? view.findViewById(ViewIds.logo) : null));
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onDestroyView() {
        // Cancels the latest debounce Timer so that a search still waiting does not run after the
        // view is gone. A task that has already fired and posted to the main thread is not
        // affected.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        super.onDestroyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feature_id is required: a missing bundle or key makes checkNotNull throw a
        // NullPointerException during creation.
        Bundle arguments = getArguments();
        Intrinsics.checkNotNull(arguments);
        String featureId = arguments.getString("feature_id");
        Intrinsics.checkNotNull(featureId);
        Intrinsics.checkNotNullExpressionValue(featureId, "extras!!.getString(\"feature_id\")!!");
        setFeatureId(featureId);
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        OrganisationRepository organisationService = new OrganisationRepository(activity, getLevel());
        // The feature comes from the organisation returned by getCachedOrganisation; an id that is
        // not there makes checkNotNull throw.
        Feature feature = organisationService.getCachedOrganisation().getFeatureById(getFeatureId());
        Intrinsics.checkNotNull(feature);
        this.feature = feature;
        // feature was checked non-null just above, so the else branch always runs.
        if (feature == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feature");
            throw null;
        } else {
            FeatureConfig config = feature.getConfig();
            dranenexConfig = new DranenexConfig(config);
            activity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            OrganisationLevel componentv = getLevel();
            String featureId1 = getFeatureId();
            // The service, config and image loader are created once here and reused by every load,
            // refresh and card bind.
            dranenexService = new DranenexService(activity, componentv, featureId1);
            imageLoader = new AvatarLoader();
        }
    }

    public void resetView() {
    }


    @Override
    protected int contentLayoutId() {
        return R.layout.dranenex_game_listing;
    }

    /**
     * These static accessors give the inner binder and click classes, and SearchDebounceTask,
     * access to private state.
     */
    public static final AvatarLoader getImageLoader(DranenexListFragment fragment) {
        return fragment.imageLoader;
    }

    public static final OrganisationLevel getComponent(DranenexListFragment fragment) {
        return fragment.getLevel();
    }

    public static final StringResolver getTranslator(DranenexListFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final DranenexList getPictionaries(DranenexListFragment fragment) {
        return fragment.pictionaries;
    }

    public static final DranenexConfig getDranenexConfig(DranenexListFragment fragment) {
        return fragment.dranenexConfig;
    }

    public static final ThemeHelper getStyler(DranenexListFragment fragment) {
        return fragment.getThemer();
    }

    public static final void renderView(DranenexListFragment fragment) {
        fragment.showTooltipIfNeeded();
    }

    /**
     * Reloads through the service rather than using the data just fetched.
     */
    public static final void reloadPictionaries(DranenexListFragment fragment) {
        fragment.loadPictionaries();
    }

    /**
     * Called by SearchDebounceTask on the main thread just before refreshList.
     */
    public static final void setSearchQuery(DranenexListFragment fragment, String searchQuery) {
        fragment.searchQuery = searchQuery;
    }

    public static final void setPictionaries(DranenexListFragment fragment, DranenexList pictionaries) {
        fragment.pictionaries = pictionaries;
    }

    public static final void refreshList(DranenexListFragment fragment) {
        fragment.populateList();
    }

}
