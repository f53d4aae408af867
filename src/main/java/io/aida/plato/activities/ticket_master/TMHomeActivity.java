/*
 * Shows a list of organisations, first from what the author repository returns directly, then from
 * a network fetch. Each resume loads the repository's list, shows it sorted by name, and starts a
 * fetch. When the fetch succeeds with a list that differs from the current one, the list is
 * replaced and the view rebuilt. The fetching flag lets only one fetch run at a time. The static
 * helpers give the anonymous callback access to the activity's state.
 */
package io.aida.plato.activities.ticket_master;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.AuthorRepository;
import app.feature.ResultCallback;
import app.ui.base.ThemeHelper;
import app.util.ToastUtils;

import io.aida.plato.models.OrganisationList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import kotlin.collections.CollectionsKt;

import ticketing.OrganisationsAdapter;
import ticketing.ThemedActivity;

import views.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class TMHomeActivity extends ThemedActivity {
    /**
     * Starts empty, so populateList has a list before the first load. It is replaced on each
     * resume and after a fetch that changes it.
     */
    private OrganisationList organisations = new OrganisationList();
    private AuthorRepository authorService;
    private OrganisationsAdapter adapter;
    // Set while a fetch is in flight so that overlapping fetches are skipped
    private boolean fetching;

    /**
     * Rebuilds the list view from the current organisations. The fetch callback calls it after
     * swapping in a new list.
     */
    public  static final void refresh(TMHomeActivity this$0){
        this$0.populateList();
    }

    public static final OrganisationList getOrganisations(TMHomeActivity this$0) {
        return this$0.organisations;
    }

    public static final void setOrganisations(TMHomeActivity this$0, OrganisationList organisationList) {
        this$0.organisations = organisationList;
    }

    public static final void setFetching(TMHomeActivity this$0, boolean flag) {
        this$0.fetching = flag;

    }

    /**
     * Sorts the stored list in place by name, so the field itself changes order. Lists of zero or
     * one entry are left as they are. A new adapter is created and set on every call rather than
     * updating the old one.
     */
    private final void populateList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        List list = organisations;
        if (list.size() > 1) {
            CollectionsKt.sortWith(list, new OrganisationComparator<>());
        }

        adapter = new OrganisationsAdapter(this,  getOrganisationLevel(),organisations);

        ((RecyclerView)findViewById(ViewIds.recyclerView)).setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        ((RecyclerView)findViewById(ViewIds.recyclerView)).setHasFixedSize(true);

        RecyclerView recyclerView = (RecyclerView)this.findViewById(ViewIds.recyclerView);

        recyclerView.setAdapter(wrapAdapter((RecyclerView.Adapter)adapter));
    }

    private final void fetchOrganisations(){

        // A resume while a fetch is pending returns here without another request. Both callbacks
        // clear the flag, so a later resume can fetch again.
        if (!fetching) {
            fetching = true;
            ((MaterialProgressBar)findViewById(ViewIds.progressBar)).setVisibility(View.VISIBLE);
            AuthorRepository authorService = this.authorService;
            if (authorService == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authorService");
                throw null;
            }

            authorService.fetchOrganisations(new ResultCallback<OrganisationList>() {

                @Override
                public void onError(List<String> message) {
                    setFetching(TMHomeActivity.this, false);
                    ((MaterialProgressBar)findViewById(ViewIds.progressBar)).setVisibility(View.INVISIBLE);
                   // The error list is ignored and the list already on screen stays as it was.
                   ToastUtils.showToast( TMHomeActivity.this,"Fetching apps failed");
                }

                @Override
                public void onSuccess(OrganisationList organisations) {
                    setFetching(TMHomeActivity.this, false);
                    ((MaterialProgressBar)findViewById(ViewIds.progressBar)).setVisibility(View.INVISIBLE);
                    OrganisationList current = getOrganisations(TMHomeActivity.this);
                    OrganisationList fetched = organisations;

                    // areEqual compares the two lists with equals. An equal result leaves the view
                    // untouched; only a different list is stored and redrawn, which also sorts it.
                    if (!Intrinsics.areEqual(current, fetched)) {
                        TMHomeActivity activity = TMHomeActivity.this;
                        setOrganisations(activity, fetched);
                        refresh(activity);
                    }

                }
            });
        }
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void initialize() {
        // authorService must be set here, because onResume reads it and throws if it is still
        // unset.
        setContentView(R.layout.tm_home);

        AuthorRepository repository = new AuthorRepository(this, this.getOrganisationLevel());
        authorService = repository;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeHelper themeHelper =  getThemeHelper();
        RelativeLayout container = (RelativeLayout) findViewById(ViewIds.container);
        Intrinsics.checkNotNullExpressionValue(container, "container");
        themeHelper.styleCardWithText((View)container, new ArrayList(), CollectionsKt.listOf((TextView)findViewById(ViewIds.titleText)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AuthorRepository authorService = this.authorService;
        if (authorService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authorService");
            throw null;
        }
       // Shows whatever the repository returns at once, before the network result arrives.
       organisations = authorService.getOrganisations();

        populateList();
        // Runs after populateList, so the stored list is visible while the fetch is pending.
        fetchOrganisations();
    }
}
