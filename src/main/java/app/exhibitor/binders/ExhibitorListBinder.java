/*
 * Lists the exhibitor's documents in a vertical RecyclerView using DocumentAdapter, built once
 * when start is first called. Only the activity, level, view and exhibitor are kept. The fragment,
 * themer and localiser are null-checked and then dropped.
 */
package app.exhibitor.binders;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.exhibitor2.DocumentAdapter;
import app.exhibitor2.ExhibitorDetailFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import ids.ViewIds;

import io.aida.plato.models.Exhibitor;

public final class ExhibitorListBinder {

    private final Activity activity;
    private final OrganisationLevel level;
    private final View view;
    private final Exhibitor exhibitor;

    /**
     * Set on the first start so a repeat call does not replace the adapter.
     */
    private boolean initialized;


    /**
     * A null for any argument makes Kotlin's check throw NullPointerException before any field is
     * assigned.
     */
    public ExhibitorListBinder(Activity activity, ExhibitorDetailFragment fragment, OrganisationLevel level, View view, ThemeHelper themer, StringResolver localiser, Exhibitor exhibitor) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(exhibitor, "exhibitor");
        this.activity = activity;
        this.level = level;
        this.view = view;
        this.exhibitor = exhibitor;
    }

    /**
     * The document list is passed to the adapter as the exhibitor returns it. setHasFixedSize
     * tells the RecyclerView that adapter changes do not alter its own size.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        DocumentAdapter adapter = new DocumentAdapter(this.activity, this.exhibitor.getDocuments(), this.level);
        ((RecyclerView) view.findViewById(ViewIds.exhibitorList)).setLayoutManager(layoutManager);
        ((RecyclerView) view.findViewById(ViewIds.exhibitorList)).setHasFixedSize(true);
        ((RecyclerView) view.findViewById(ViewIds.exhibitorList)).setAdapter(adapter);
    }

    /**
     * The empty onPrepare and onBindComplete hooks bracket setupList in this fixed order.
     */
    public void start() {
        if (initialized) return;
        initialized = true;
        onPrepare();
        setupList();
        onBindComplete();
    }

    private void onPrepare() {
    }

    private void onBindComplete() {}

}
