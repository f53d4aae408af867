/*
 * Shows the user's apps as two three-column grids, demo and non-demo, plus a search bar that looks
 * up an organisation by code and a QR scan path that adds one and launches PreSplashActivity.
 * onCreate builds the services and the config from the "feature_id" argument and the level.
 * onLayoutReady starts a remote fetch for the cover and then calls reloadData, which loads the
 * lists and shows the tooltip. Every load path (loadContainers, refresh, closing the search) ends
 * in bindContainerLists, which either auto-opens a lone app and finishes the activity or rebuilds
 * both grids. The late-initialised fields are read through getters that throw
 * IllegalStateException until set, so onCreate must run before the view callbacks.
 */
package app.myevents;
import views.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.feature.FragmentGuard;
import app.feature.MyEventsFeed;
import app.feature.OrganisationFeature;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;
import app.json.JsonObjectBuilder;
import de.greenrobot.event.EventBus;
import app.search.SearchBar;
import app.search.SearchCallback;
import app.agenda.SearchQuery;
import app.sync.FeatureSync;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.search.ScanQrCodeModalActivity;
import io.aida.plato.models.CoverHolder;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.Network;
import io.aida.plato.models.OptionalItemList;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.MapsKt;

import org.json.JSONObject;
import android.app.Activity;

public final class ContainerMyEventsFragment 
extends BaseStarterFragment {
    /**
     * Checked before a scanned organisation is stored; an organisation already in this list is
     * neither stored nor cached again, though the launch still happens.
     */
    private final OrganisationList containers = new OrganisationList();
    /**
     * Set once the single-app auto-open has launched; nothing in this class clears it, so later
     * binds of a one-item list show the grids instead.
     */
    private boolean hasAutoOpened;
    /**
     * This and the next public fields are late-initialised: read them through their getters, which
     * throw IllegalStateException while the field is still null. Most are set in onCreate, the
     * search bar in initViews, and the adapters only when a list is bound.
     */
    public SearchBar searchableComponent;
    public OrganisationRepository organisationsService;
    public OrganisationsAdapter subOrganisationsSearchAdapter;
    public OrganisationGridAdapter subOrganisationsGridAdapter;
    public OrganisationGridAdapter subDemoOrganisationsGridAdapter;
    public OrganisationFeature subOrganisationsService;
    public MyEventsFeed containerMyEventsService;
    /**
     * Built in onCreate from the feature's JsonConfig, which is null when the feature id is not
     * found; its flags decide auto-open, the add-app entry and whether the search container is
     * shown.
     */
    public PageChangedEvent containerMyEventsConfig;
    public Organisation container;
    public String featureId;
    /**
     * Starts as an empty list rather than null, so the first remote result is compared against it
     * with Objects.equals and only a different result updates the cover.
     */
    private OptionalItemList containerList = new OptionalItemList();

    public final void setSubOrganisationsService(OrganisationFeature service) {
        subOrganisationsService = service;
    }

    /**
     * Replaces the search results adapter with one over the given list, using a vertical linear
     * layout. It is called with an empty list when search opens, which clears old results, and
     * with a one-item list when a typed code resolves.
     */
    private final void bindContainers(OrganisationList organisations) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        FragmentActivity activity = requireActivity();
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        SearchBar searchBar = getSearchableComponent();
        setSubOrganisationsSearchAdapter(new OrganisationsAdapter(activity, organisations, level, featureId, searchBar));
        View view = getView();
        ((RecyclerView) view.findViewById(ViewIds.search_results)).setLayoutManager(layoutManager);
        view = getView();
        ((RecyclerView) view.findViewById(ViewIds.search_results)).setHasFixedSize(true);
        view = getView();
        ((RecyclerView) view.findViewById(ViewIds.search_results)).setAdapter(wrapAdapter(getSubOrganisationsSearchAdapter()));
    }

    /**
     * Shows the loading overlay, resolves the scanned code through organisationsService, and on
     * success stores and caches the organisation if new, resets the search bar and starts
     * PreSplashActivity for its level.
     */
    private final void addOrganisationByCode(String code) {
        View view = getView();
        ((LinearLayout) view.findViewById(ViewIds.loading_container)).setVisibility(View.VISIBLE);
        getOrganisationsService().fetchSubOrganisation(code, new ResultCallback<Network>() {
            @Override
            public void onSuccess(Network org) {
                // The reply can arrive after the view is gone; returning here skips storing and
                // the launch altogether.
                if(!ContainerMyEventsFragment.this.isReady()) {
                    return;
                }
                View view = ContainerMyEventsFragment.this.getView();
                ((LinearLayout) view.findViewById(ViewIds.loading_container)).setVisibility(View.GONE);
                // The storage key serves twice: as the level for the per-organisation repository
                // cache and as the level handed to PreSplashActivity.
                OrganisationLevel level = org.getStorageKey();
                if(!ContainerMyEventsFragment.this.containers.hasOrganisation(org)) {
                    OrganisationFeature service = ContainerMyEventsFragment.this.getSubOrganisationsService();
                    service.storeItemWithFlag(org, false);
                    FragmentActivity activity = ContainerMyEventsFragment.this.requireActivity();
                    OrganisationRepository repository = new OrganisationRepository(activity, level);
                    repository.cacheOrganisation(org);
                }

                // Reset and launch run whether or not the organisation was already in containers,
                // so scanning a known code still opens it.
                ContainerMyEventsFragment.this.getSearchableComponent().reset();
                ContainerMyEventsFragment.this.startPreSplashActivity(level);
            }

            @Override
            public void onError(List<String> errors) {
                if(ContainerMyEventsFragment.this.isReady()) {
                    View view = ContainerMyEventsFragment.this.getView();
                    ((LinearLayout) view.findViewById(ViewIds.loading_container)).setVisibility(View.GONE);
                }
                // The toast sits outside the readiness check, so the failure message is attempted
                // even when the overlay could not be hidden.
                ToastUtils.showToast(ContainerMyEventsFragment.this.getActivity(), "Unable to add app, please try again");
            }
        });
    }

    /**
     * Serialises the level to JSON under the "level" extra and starts PreSplashActivity from the
     * host activity; callers that leave the list also finish or reset state themselves.
     */
    private final void startPreSplashActivity(OrganisationLevel level) {
        Intent intent = new Intent(getActivity(), PreSplashActivity.class);
        new IntentExtrasBuilder(intent).putString("level", level.toJson()).applyExtras();
        requireActivity().startActivity(intent);
    }

    /**
     * Primary app types bind from two sources: the stored list (only when FragmentGuard reports it
     * loaded) and a remote fetch with empty parameters (only while ready). Either result replaces
     * the grids, so the lists can be bound twice, the later reply winning. Other types go through
     * refresh.
     */
    private final void loadContainers() {
        if (getContainer().isPrimaryAppType()) {
            getSubOrganisationsService().loadItems(new FragmentGuard<OrganisationList>(this) {
                @Override
                protected void onFragmentReady(boolean loaded, OrganisationList data) {
                    if(loaded) {
                        ContainerMyEventsFragment.this.bindContainerLists(data);
                    }
                }
            });
            // Remote errors are ignored here, so the grids keep whatever the stored list produced.
            getSubOrganisationsService().fetchRemote(MapsKt.emptyMap(), new ResultCallback<OrganisationList>() {
                @Override
                public void onError(List<String> errors) {
                }

                @Override
                public void onSuccess(OrganisationList data) {
                    if(ContainerMyEventsFragment.this.isReady()) {
                        ContainerMyEventsFragment.this.bindContainerLists(data);
                    }
                }
            });

        }
        else {
            // The action does nothing; refresh's own load, bind and per-organisation update are
            // what is wanted, and refresh accepts the action only to run it before binding.
            refresh(new RefreshAction() {
                @Override
                public void execute() {
                }
            });

        }
    }

    /**
     * Lists load before the tooltip check; on the refresh path showTooltipIfNeeded is called here
     * and again inside refresh's callback.
     */
    private final void reloadData() {
        loadContainers();
        showTooltipIfNeeded();
    }

    /**
     * Example: auto-open enabled and a list of one app opens that app's level, sets the flag and
     * finishes the activity, leaving the grids untouched. With one demo and one non-demo app and
     * add-app enabled, the My apps grid gets two entries (the app and the "-1" entry) and the demo
     * grid one, so both sections are shown.
     */
    private final void bindContainerLists(OrganisationList organisations) {
        // A single app is opened directly, but only once per fragment
        if(getContainerMyEventsConfig().isAutoOpenEnabled() && organisations.size() == 1 && !this.hasAutoOpened) {
            this.startPreSplashActivity(organisations.get(0).getStorageKey());
            this.hasAutoOpened = true;
            this.requireActivity().finish();
        }
        else {
            // The demo apps feed the second grid below; the non-demo apps feed the My apps grid.
            OrganisationList gridContainers1 = organisations.getDemoOrganisations();
            OrganisationList gridContainers2 = organisations.getNonDemoOrganisations();
            GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 3);
            if(getContainerMyEventsConfig().isAddAppEnabled()) {
                // extra grid entry with id "-1"
                JSONObject json = new JsonObjectBuilder().putString("id", "-1").build();
                // Appended before the emptiness check below, so while add-app is enabled the My
                // apps section is always visible.
                gridContainers2.add(new Network(json));
            }

            boolean noContainers = gridContainers2.isEmpty();
            if(!noContainers) {
                View view = getView();
                ((RecyclerView) view.findViewById(ViewIds.my_events_list)).setVisibility(View.VISIBLE);
                view = getView();
                ((TextView) view.findViewById(ViewIds.my_events)).setVisibility(View.VISIBLE);
                FragmentActivity activity = this.requireActivity();
                OrganisationLevel level = this.getLevel();
                String featureId = this.getFeatureId();
                // A new adapter is built on each bind; refresh later calls notifyDataSetChanged on
                // whichever adapter this field holds.
                this.setSubOrganisationsGridAdapter(new OrganisationGridAdapter(activity, gridContainers2, level, featureId));
                view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.my_events_list)).setLayoutManager(layoutManager1);
                view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.my_events_list)).setHasFixedSize(true);
                view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.my_events_list)).setAdapter(wrapAdapter(this.getSubOrganisationsGridAdapter()));
            }
            else {
                // An empty non-demo list hides both the grid and its heading rather than showing
                // an empty section.
                View view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.my_events_list)).setVisibility(View.GONE);
                view = this.getView();
                ((TextView) view.findViewById(ViewIds.my_events)).setVisibility(View.GONE);
            }

            boolean noDemoContainers = gridContainers1.isEmpty();
            if(!noDemoContainers) {
                View view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.demo_events_list)).setVisibility(View.VISIBLE);
                view = this.getView();
                ((TextView) view.findViewById(ViewIds.demo_events)).setVisibility(View.VISIBLE);
                FragmentActivity activity = this.getActivity();
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
                activity = this.requireActivity();
                OrganisationLevel level = this.getLevel();
                String featureId = this.getFeatureId();
                // The demo grid gets its own GridLayoutManager, also three columns, since a layout
                // manager belongs to one RecyclerView.
                this.setSubDemoOrganisationsGridAdapter(new OrganisationGridAdapter(activity, gridContainers1, level, featureId));
                view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.demo_events_list)).setLayoutManager(layoutManager);
                view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.demo_events_list)).setHasFixedSize(true);
                view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.demo_events_list)).setAdapter(wrapAdapter(this.getSubDemoOrganisationsGridAdapter()));
            }
            else {
                // With no demo apps the demo grid and its heading are hidden.
                View view = this.getView();
                ((RecyclerView) view.findViewById(ViewIds.demo_events_list)).setVisibility(View.GONE);
                view = this.getView();
                ((TextView) view.findViewById(ViewIds.demo_events)).setVisibility(View.GONE);
            }
        }
    }

    // The base has no reload hook (onContentShown would call showTooltipIfNeeded again and loop); the first
    // show runs reloadData from onLayoutReady.
    protected void onReload() {
        this.reloadData();
    }

    @Override
    protected void onLayoutReady() {
        // The remote fetch runs alongside reloadData below, which does not wait for it; errors are
        // ignored, leaving the current cover.
        getContainerMyEventsService().fetchRemote(new ResultCallback<OptionalItemList>() {
            @Override
            public void onError(List<String> errors) {
            }

            @Override
            public void onSuccess(OptionalItemList data) {
                // Skips the update when the fragment is not ready or the data equals what was last
                // stored, so repeated identical replies do not reset the cover.
                if(ContainerMyEventsFragment.this.isReady() && !Objects.equals(ContainerMyEventsFragment.this.getCurrentContainerData(), data)) {
                    ContainerMyEventsFragment.this.setCurrentContainerData(data);
                    // When getSingle yields null the stored data still changes but the previous
                    // cover stays on screen.
                    CoverHolder cover = data.getSingle();
                    if(cover != null) {
                        View view = ContainerMyEventsFragment.this.getView();
                        ((CoverImageView) view.findViewById(ViewIds.cover)).setCover(cover.getCover());
                    }
                }

            }
        });
        this.reloadData();
    }

    @Override
    public void refresh(RefreshAction refreshAction) {
        // Loads the stored list, runs the optional action, binds the grids, then asks each
        // organisation's own repository for a fresh copy and writes back any copy that differs.
        this.getSubOrganisationsService().loadItems(new FragmentGuard<OrganisationList>(this) {
            @Override
            protected void onFragmentReady(boolean loaded, OrganisationList organisations) {
                // A null action is allowed and simply skipped.
                if(refreshAction != null) {
                    refreshAction.execute();
                }

                // Binding first puts the stored data on screen straight away; the per-organisation
                // replies below only patch it afterwards.
                ContainerMyEventsFragment.this.bindContainerLists(organisations);
                Iterator iterator = organisations.iterator();
                while(iterator.hasNext()) {

                    Object object = iterator.next();
                    // Every item is cast to Network; any other element type throws
                    // ClassCastException here.
                    final Network container = (Network)object;
                    final OrganisationLevel level = container.getStorageKey();
                    ContainerMyEventsFragment host = ContainerMyEventsFragment.this;
                    FragmentActivity activity = host.requireActivity();
                    // Each organisation gets its own repository keyed by its storage level, so
                    // each fetch reads that organisation's own source.
                    OrganisationRepository repository = new OrganisationRepository(activity, level);
                    final ContainerMyEventsFragment fragment = ContainerMyEventsFragment.this;
                    repository.fetchOrganisation(new ResultCallback<Network>() {
                        @Override
                        public void onError(List<String> errors) {
                        }

                        @Override
                        public void onSuccess(Network data) {
                            // Unchanged copies are skipped, so an organisation that has not
                            // changed causes no save and no redraw.
                            if(fragment.isReady() && !Objects.equals(data, container)) {
                                FeatureSync service = fragment.getSubOrganisationsService();
                                // The stored item's timestamp is the position key for saveItemAt;
                                // an item with no timestamp throws NullPointerException here and
                                // that update is dropped.
                                Long id = container.getTimestamp();
                                Objects.requireNonNull(id);
                                long itemId = id.longValue();
                                service.saveItemAt(data, itemId, false);
                                // Replaces the entry in the list that was just bound, then redraws
                                // the non-demo grid; the field is tested directly because the
                                // getter would throw while no grid has been bound.
                                organisations.replaceOrganisation(data);
                                if(fragment.subOrganisationsGridAdapter != null) {
                                    fragment.getSubOrganisationsGridAdapter().notifyDataSetChanged();
                                }
                            }

                        }
                    });
                }

                // Runs right after the fetches are started, not after they complete.
                ContainerMyEventsFragment.this.showTooltipIfNeeded();
            }
        });

    }

    /**
     * Like the other getters, returns the late-initialised field or throws IllegalStateException
     * naming it.
     */
    public final Organisation getContainer() {
        Organisation organisation = this.container;
        if(organisation == null) {
            throw new IllegalStateException("container has not been initialized");
        }

        return organisation;
    }

    /**
     * No null check is needed because the field starts as an empty list and is only replaced by
     * fetched data.
     */
    public final OptionalItemList getCurrentContainerData() {
        return this.containerList;
    }

    public final PageChangedEvent getContainerMyEventsConfig() {
        PageChangedEvent config = this.containerMyEventsConfig;
        if(config == null) {
            throw new IllegalStateException("containerMyEventsConfig has not been initialized");
        }

        return config;
    }

    public final MyEventsFeed getContainerMyEventsService() {
        MyEventsFeed service = this.containerMyEventsService;
        if(service == null) {
            throw new IllegalStateException("containerMyEventsService has not been initialized");
        }

        return service;
    }

    public final String getFeatureId() {
        String featureId = this.featureId;
        if(featureId == null) {
            throw new IllegalStateException("featureId has not been initialized");
        }

        return featureId;
    }

    public final OrganisationRepository getOrganisationsService() {
        OrganisationRepository service = this.organisationsService;
        if(service == null) {
            throw new IllegalStateException("organisationsService has not been initialized");
        }

        return service;
    }

    public final SearchBar getSearchableComponent() {
        SearchBar searchBar = this.searchableComponent;
        if(searchBar == null) {
            throw new IllegalStateException("searchableComponent has not been initialized");
        }

        return searchBar;
    }

    public final OrganisationGridAdapter getSubDemoOrganisationsGridAdapter() {
        OrganisationGridAdapter adapter = this.subDemoOrganisationsGridAdapter;
        if(adapter == null) {
            throw new IllegalStateException("subDemoOrganisationsGridAdapter has not been initialized");
        }

        return adapter;
    }

    public final OrganisationGridAdapter getSubOrganisationsGridAdapter() {
        OrganisationGridAdapter adapter = this.subOrganisationsGridAdapter;
        if(adapter == null) {
            throw new IllegalStateException("subOrganisationsGridAdapter has not been initialized");
        }

        return adapter;
    }

    @Override
    public void initViews() {
        // The search container's visibility follows the config flag, but the search bar below is
        // created and bound in both cases.
        if(this.getContainerMyEventsConfig().isSearchEnabled()) {
            View view = this.getView();
            view.findViewById(ViewIds.search_container).setVisibility(View.VISIBLE);
        }
        else {
            View view = this.getView();
            view.findViewById(ViewIds.search_container).setVisibility(View.GONE);
        }

        this.setSearchableComponent(new SearchBar());
        // Each text change posts a SearchQuery on the default EventBus and looks the text up as a
        // code; a successful lookup replaces the results with that single organisation.
        this.getSearchableComponent().bind(this.getActivity(), this.getView(), this.getThemer(), Boolean.TRUE, 1000, new SearchCallback() {
            @Override
            protected void onTextChanged(String query) {
                EventBus.getDefault().post(new SearchQuery(query));
                OrganisationRepository service = ContainerMyEventsFragment.this.getOrganisationsService();
                // Uppercased with Locale.ROOT so the code does not depend on the device locale;
                // "abc12" becomes "ABC12" everywhere, including under Turkish rules for i.
                String code = query.toUpperCase(Locale.ROOT);
                service.fetchSubOrganisation(code, new ResultCallback<Network>() {
                    @Override
                    public void onError(List<String> errors) {
                    }

                    @Override
                    public void onSuccess(Network data) {
                        if(ContainerMyEventsFragment.this.isReady()) {
                            OrganisationList organisations = new OrganisationList();
                            organisations.add(data);
                            ContainerMyEventsFragment.this.bindContainers(organisations);
                        }
                    }
                });
            }

            @Override
            protected void onSearchOpened() {
                View view = ContainerMyEventsFragment.this.getView();
                ((CoverImageView) view.findViewById(ViewIds.cover)).setVisibility(View.GONE);
                view = ContainerMyEventsFragment.this.getView();
                ((RecyclerView) view.findViewById(ViewIds.my_events_list)).setVisibility(View.GONE);
                view = ContainerMyEventsFragment.this.getView();
                ((TextView) view.findViewById(ViewIds.my_events)).setVisibility(View.GONE);
                view = ContainerMyEventsFragment.this.getView();
                ((RecyclerView) view.findViewById(ViewIds.search_results)).setVisibility(View.VISIBLE);
                ContainerMyEventsFragment.this.bindContainers(new OrganisationList());
            }

            @Override
            protected void onSearchClosed() {
                EventBus.getDefault().post(new SearchQuery(""));
                View view = ContainerMyEventsFragment.this.getView();
                ((CoverImageView) view.findViewById(ViewIds.cover)).setVisibility(View.VISIBLE);
                view = ContainerMyEventsFragment.this.getView();
                ((TextView) view.findViewById(ViewIds.my_events)).setVisibility(View.VISIBLE);
                view = ContainerMyEventsFragment.this.getView();
                ((RecyclerView) view.findViewById(ViewIds.my_events_list)).setVisibility(View.VISIBLE);
                view = ContainerMyEventsFragment.this.getView();
                ((RecyclerView) view.findViewById(ViewIds.search_results)).setVisibility(View.GONE);
                ContainerMyEventsFragment.this.getSubOrganisationsService().loadItems(new FragmentGuard<OrganisationList>(ContainerMyEventsFragment.this) {

                    @Override
                    protected void onFragmentReady(boolean loaded, OrganisationList data) {
                        ContainerMyEventsFragment.this.bindContainerLists(data);
                    }
                });
            }

            @Override
            protected Bitmap createSearchIcon(Context context, ThemeHelper themer) {
                // The search icon is the QR drawable tinted with the theme's accent text colour.
                return UiUtils.getTintedBitmap(context, R.drawable.qr, themer.getAccentTextColor());
            }

            @Override
            protected void onSearchBlocked(SearchBar searchableComponent) {
                Intent intent = new Intent(ContainerMyEventsFragment.this.getActivity(), ScanQrCodeModalActivity.class);
                new IntentExtrasBuilder(intent).putLevel(ContainerMyEventsFragment.this.getLevel()).applyExtras();
                // 1010: QR code scan request, handled in onActivityResult
                ContainerMyEventsFragment.this.startActivityForResult(intent, 1010);
            }
        });
        // Subscriptions are bound after the search bar exists.
        this.getSubscriptions().bind(this, this.getThemer());
    }

    public final OrganisationsAdapter getSubOrganisationsSearchAdapter() {
        OrganisationsAdapter adapter = this.subOrganisationsSearchAdapter;
        if(adapter == null) {
            throw new IllegalStateException("subOrganisationsSearchAdapter has not been initialized");
        }

        return adapter;
    }

    public final OrganisationFeature getSubOrganisationsService() {
        OrganisationFeature service = this.subOrganisationsService;
        if(service == null) {
            throw new IllegalStateException("subOrganisationsService has not been initialized");
        }

        return service;
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void applyTheme() {
        // The root is styled as a card with no extra views and the two section headings as its
        // texts; the loading overlay gets accent text styling separately.
        ThemeHelper themer = this.getThemer();
        View rootView = this.requireView();
        ArrayList views = new ArrayList();
        View view = this.getView();
        TextView myEvents = view.findViewById(ViewIds.my_events);
        view = this.getView();
        List texts = Arrays.asList(new TextView[]{myEvents, view.findViewById(ViewIds.demo_events)});
        themer.styleCardWithText(rootView, views, texts);
        ThemeHelper loadingThemer = this.getThemer();
        view = this.getView();
        View loadingContainer = view.findViewById(ViewIds.loading_container);
        view = this.getView();
        List loadingTexts = Arrays.asList(new TextView[]{view.findViewById(ViewIds.loading_text)});
        loadingThemer.styleCardWithAccentText(loadingContainer, loadingTexts, new ArrayList());
        view = this.getView();
        ((TextView) view.findViewById(R.id.my_events)).setText(this.getLocaliser().getString("container.labels.my_apps"));
        view = this.getView();
        ((TextView) view.findViewById(R.id.demo_events)).setText(this.getLocaliser().getString("container.labels.demo_apps"));
    }

    public final void setContainer(Organisation container) {
        this.container = container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan reply is handled; other request codes and cancelled scans are
        // ignored after the superclass sees them.
        if(requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            // A reply with no intent or no extras throws NullPointerException here.
            Objects.requireNonNull(data);
            Bundle extras = data.getExtras();
            Objects.requireNonNull(extras);
            // A missing "data" extra falls back to the default, and the lookup is still attempted
            // with it.
            String code = extras.getString("data", "");
            this.addOrganisationByCode(code);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: featureId is set first because the feed and the config lookup read it,
        // and the container must be set before its feature is looked up; missing arguments or a
        // missing "feature_id" throw NullPointerException.
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        Objects.requireNonNull(arguments);
        String id = arguments.getString("feature_id");
        Objects.requireNonNull(id);
        this.setFeatureId(id);
        FragmentActivity activity = this.requireActivity();
        OrganisationLevel level = this.getLevel();
        this.setOrganisationsService(new OrganisationRepository(activity, level));
        activity = this.requireActivity();
        String organisationId = this.getLevel().getOrganisationId();
        level = this.getLevel();
        // The organisation feature service is keyed by the level's organisation id as well as the
        // level.
        this.setSubOrganisationsService(new OrganisationFeature(activity, organisationId, level));
        activity = this.requireActivity();
        String featureId = this.getFeatureId();
        level = this.getLevel();
        this.setContainerMyEventsService(new MyEventsFeed(activity, featureId, level));
        // If the cached organisation is null, getContainer on the next line throws
        // IllegalStateException.
        this.setContainer(this.getOrganisationsService().getCachedOrganisation());
        Feature feature = this.getContainer().getFeatureById(this.getFeatureId());
        // A missing feature gives a null config, which is still wrapped so the config getter never
        // throws after onCreate.
        JsonConfig config = feature == null ? null : feature.getConfig();
        this.setContainerMyEventsConfig(new PageChangedEvent(config));
    }

    public final void setCurrentContainerData(OptionalItemList data) {
        this.containerList = data;
    }

    public final void setContainerMyEventsConfig(PageChangedEvent config) {
        this.containerMyEventsConfig = config;
    }

    public final void setContainerMyEventsService(MyEventsFeed service) {
        this.containerMyEventsService = service;
    }

    public final void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public final void setOrganisationsService(OrganisationRepository service) {
        this.organisationsService = service;
    }

    public final void setSearchableComponent(SearchBar searchBar) {
        this.searchableComponent = searchBar;
    }

    public final void setSubDemoOrganisationsGridAdapter(OrganisationGridAdapter adapter) {
        this.subDemoOrganisationsGridAdapter = adapter;
    }

    public final void setSubOrganisationsGridAdapter(OrganisationGridAdapter adapter) {
        this.subOrganisationsGridAdapter = adapter;
    }

    public final void setSubOrganisationsSearchAdapter(OrganisationsAdapter adapter) {
        this.subOrganisationsSearchAdapter = adapter;
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.container_my_events;
    }
}
