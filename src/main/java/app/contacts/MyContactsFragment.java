/*
 * Lists the user's contacts in a RecyclerView, optionally narrowed to one category, and wires a
 * floating button to open the contact scan modal. onCreate reads the feature id and tag from the
 * arguments and builds the ContactsFeature service, which every later load depends on.
 * onLayoutReady hides the button and, when the user is logged in, calls loadContacts. The load
 * callback builds a new layout manager and adapter and attaches both to the list. The static
 * accessors give CategoryFilter and the callbacks access to private state, and reload and refresh
 * repaint the visible rows before loading again.
 */
package app.contacts;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.ContactsFeature;
import app.feature.FragmentGuard;

import app.recycler.RecyclerUtils;

import app.sync.ItemSync;

import app.util.AppBarHelper;
import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import app.events2.RefreshAction;

import io.aida.plato.activities.my_contacts.ScanContactModalActivity;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.UserNote;
import io.aida.plato.models.UserNoteList;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Objects;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;

import app.config.OrganisationLevel;

import app.collection.CollectionUtil;

import app.ui.ViewIds;

public final class MyContactsFragment extends BaseStarterFragment {

    /**
     * Null until the first load callback runs, and replaced by a new instance on every load.
     */
    private MyContactsAdapter adapter;

    private LinearLayoutManager layoutManager;
    private ContactsFeature contactsService;
    private String featureId;
    /**
     * Category from the "tag" argument, or -1 when it is absent. Values 1 to 3 narrow the list,
     * and any other value shows every contact.
     */
    private int tag;

    public static final MyContactsAdapter getAdapter(MyContactsFragment myContactsFragment) {
        return myContactsFragment.adapter;
    }

    public static final String getFeatureId(MyContactsFragment myContactsFragment) {
        return myContactsFragment.featureId;
    }

    public static final LinearLayoutManager getLayoutManager(MyContactsFragment myContactsFragment) {
        return myContactsFragment.layoutManager;
    }

    public static final OrganisationLevel levelOf(MyContactsFragment myContactsFragment) {
        return myContactsFragment.getLevel();
    }

    public static final StringResolver localiserOf(MyContactsFragment myContactsFragment) {
        return myContactsFragment.getLocaliser();
    }

    public static final int getTag(MyContactsFragment myContactsFragment) {
        return myContactsFragment.tag;
    }

    /**
     * Only calls showTooltipIfNeeded, so no contact data is fetched or rebuilt here.
     */
    public static final void refreshList(MyContactsFragment myContactsFragment) {
        myContactsFragment.showTooltipIfNeeded();
    }

    public static final void setAdapter(MyContactsFragment myContactsFragment, MyContactsAdapter myContactsAdapter) {
        myContactsFragment.adapter = myContactsAdapter;
    }

    public static final void setLayoutManager(MyContactsFragment myContactsFragment, LinearLayoutManager linearLayoutManager) {
        myContactsFragment.layoutManager = linearLayoutManager;
    }

    /** FAB tap opens the contact scan modal. */
    private static final void onAddContactClick(MyContactsFragment fragment, View view) {
        // The extras carry the level, the feature id, and true for both hide_toolbar and
        // hide_status_bar.
        Intent intent = new Intent(fragment.getActivity(), ScanContactModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(fragment.getLevel()).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).putString("feature_id", fragment.featureId).applyExtras();
        // requireActivity throws if the fragment is no longer attached when the button is tapped.
        fragment.requireActivity().startActivity(intent);
    }

    private static final void onRetryReload(MyContactsFragment fragment) {
        fragment.loadContacts();
    }

    private static final void onFallbackRefresh(MyContactsFragment fragment) {
        fragment.showTooltipIfNeeded();
    }

    private static final void onAccessGranted(MyContactsFragment fragment) {
        fragment.loadContacts();
    }

    /**
     * Requires onCreate to have set contactsService, otherwise requireNonNull throws. The callback
     * ignores the status flag, so the list is rebuilt from whatever data arrives.
     */
    private final void loadContacts() {
        ItemSync service = contactsService;
        Objects.requireNonNull(service);
        service.loadItems(new FragmentGuard<ArrayList<UserNote>>(this) {

            @Override
            public void onFragmentReady(boolean status, ArrayList<UserNote> data) {
                // Stored in the field so that reload can later use the same manager to find the
                // visible range.
                layoutManager = new LinearLayoutManager(MyContactsFragment.this.getActivity());
                UserNoteList mycontacts = new UserNoteList(data);

                // Tags 1 to 3 show only the contacts of that category; any other tag shows all.
                if (tag == 1 || tag == 2 || tag == 3) {
                    // For example, with tag 2, select keeps only the notes whose category is 2. It
                    // does this through CategoryFilter, which reads this same tag field.
                    mycontacts = new UserNoteList(
                            CollectionUtil.select(
                                    data,
                                    new CategoryFilter(MyContactsFragment.this)));
                }

                adapter = new MyContactsAdapter(
                        MyContactsFragment.this.requireActivity(),
                        mycontacts,
                        MyContactsFragment.levelOf(MyContactsFragment.this),
                        Objects.requireNonNull(featureId),
                        MyContactsFragment.localiserOf(MyContactsFragment.this));
                // The root view is fetched and null-checked again before each of the three list
                // calls. A missing view makes requireNonNull throw.
                View rootView = getView();
                Objects.requireNonNull(rootView);
                ((RecyclerView) rootView.findViewById(ViewIds.list)).setLayoutManager(getLayoutManager(MyContactsFragment.this));
                View rootView2 = getView();
                Objects.requireNonNull(rootView2);
                ((RecyclerView) rootView2.findViewById(ViewIds.list)).setHasFixedSize(true);
                View rootView3 = getView();
                Objects.requireNonNull(rootView3);
                ((RecyclerView) rootView3.findViewById(ViewIds.list)).setAdapter(MyContactsFragment.this.wrapAdapter(Objects.requireNonNull(getAdapter(MyContactsFragment.this))));
                // Called only after the adapter is attached, so it runs against the freshly built
                // list.
                showTooltipIfNeeded();
            }
        });
    }

    @Override
    protected void onLayoutReady() {
        // Hides the scan button first. A logged-in user then gets a full load, and any other user
        // only gets the tooltip check.
        View rootView = getView();
        Objects.requireNonNull(rootView);
        ((FloatingActionButton) rootView.findViewById(ViewIds.fab)).setVisibility(View.GONE);
        MyContactsFragment myContactsFragment = MyContactsFragment.this;
        AuthGuard.ifLoggedInElse(myContactsFragment.getActivity(), myContactsFragment.getLevel(), () -> onRetryReload(myContactsFragment), () -> onFallbackRefresh(myContactsFragment));
    }

    @Override
    public void reload() {
        // Repaints the visible rows of the current adapter first, then reloads only when the user
        // is logged in. Before the first load, adapter and layoutManager are still null here.
        RecyclerUtils.notifyItemRangeChangedVisible(adapter, layoutManager);
        MyContactsFragment myContactsFragment = MyContactsFragment.this;
        AuthGuard.ifLoggedIn(myContactsFragment.getActivity(), myContactsFragment.getLevel(), () -> onAccessGranted(myContactsFragment));
    }

    @Override
    public void refresh(RefreshAction action) {
        // The action is not inspected, so every refresh becomes a full reload.
        reload();
    }

    @Override
    public void bindViews() {
        View rootView = getView();
        Objects.requireNonNull(rootView);
        ((FloatingActionButton) rootView.findViewById(ViewIds.fab)).setOnClickListener(v -> onAddContactClick(MyContactsFragment.this, v));
    }

    @Override
    public void initViews() {
        View rootView = getView();
        // Uses a null-tolerant lookup for the list, whereas the app bar lookup below uses
        // requireView and throws when there is no view.
        RecyclerUtils.disableChangeAnimations((RecyclerView) (rootView == null ? null : rootView.findViewById(ViewIds.list)));
        AppBarHelper.configure((ViewGroup) requireView().findViewById(R.id.appbarlayout));
    }

    @Override
    public void applyTheme() {
        // The button uses the secondary color for both its normal and pressed states. Its QR icon
        // is tinted with the primary text color.
        getThemer().applyCardGradient(requireView());
        View rootView = getView();
        Objects.requireNonNull(rootView);
        ((FloatingActionButton) rootView.findViewById(ViewIds.fab)).setColorNormal(getThemer().getSecondaryColor());
        View rootView2 = getView();
        Objects.requireNonNull(rootView2);
        ((FloatingActionButton) rootView2.findViewById(ViewIds.fab)).setColorPressed(getThemer().getSecondaryColor());
        View rootView3 = getView();
        Objects.requireNonNull(rootView3);
        ((FloatingActionButton) rootView3.findViewById(ViewIds.fab)).setIconDrawable(new BitmapDrawable(requireActivity().getResources(), UiUtils.getTintedBitmap(requireActivity(), R.drawable.qr_selected, getThemer().getPrimaryTextColor())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        featureId = arguments.getString("feature_id");
        // Defaults to -1 when no tag is passed, which makes the list unfiltered.
        tag = arguments.getInt("tag", -1);
        // Built once per fragment and requires a non-null feature_id argument, otherwise
        // requireNonNull throws here.
        contactsService = new ContactsFeature(requireActivity(), Objects.requireNonNull(featureId), getLevel());
    }

    /** Layout-resource id this fragment renders. */
    @Override
    protected int contentLayoutId() {
        return R.layout.my_contacts;
    }
}
