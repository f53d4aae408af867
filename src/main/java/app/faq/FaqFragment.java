/*
 * Shows one FAQ tab as a list of sections. onCreate parses the JSON passed as the faq_tab argument
 * into a PageSection, and initViews finds the list view. onLayoutReady builds a TabSectionAdapter
 * over the page's sections, wraps it with wrapAdapter, attaches it, and then shows the tooltip if
 * needed. Building the adapter needs both faqData and recyclerView set first, so it relies on the
 * base fragment calling these hooks in that order.
 */
package app.faq;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import app.info.TabSectionAdapter;

import io.aida.plato.app.R;
import io.aida.plato.models.PageSection;
import io.aida.plato.models.SectionList;

import app.json.JsonHelper;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class FaqFragment extends BaseStarterFragment {
    private PageSection faqData;
    private TabSectionAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected int contentLayoutId() {
        return R.layout.faq;
    }

    @Override
    public void initViews() {
        View vRequireView = requireView();
        this.recyclerView = (RecyclerView) vRequireView.findViewById(R.id.list);
    }

    /**
     * Nothing to bind here; the list is filled in onLayoutReady.
     */
    @Override
    protected void bindViews() {
    }

    @Override
    public void applyTheme() {
        ThemeHelper themeHelper = this.getThemer();
        View vRequireView = requireView();
        Intrinsics.checkNotNullExpressionValue(vRequireView, "requireView()");
        themeHelper.applyCardGradient(vRequireView);
    }

    /**
     * A missing argument bundle or faq_tab string makes checkNotNull throw, so the fragment cannot
     * be created without them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        Intrinsics.checkNotNull(arguments);
        String string = arguments.getString("faq_tab");
        Intrinsics.checkNotNull(string);
        Intrinsics.checkNotNullExpressionValue(string, "extras!!.getString(\"faq_tab\")!!");
        JSONObject jSONObjectParseObject = jsonHelper.parseObject(string);
        this.faqData = new PageSection(jSONObjectParseObject, "faq");
    }

    @Override
    protected void onLayoutReady() {
        this.setupRecyclerView();
        this.showTooltipIfNeeded();
    }

    /**
     * Throws through checkNotNull if onCreate or initViews has not yet set faqData or
     * recyclerView. setHasFixedSize(true) tells RecyclerView that content changes do not change
     * the list view's own size.
     */
    private final void setupRecyclerView() {
        FragmentActivity activity = this.getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        FragmentActivity requiredActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requiredActivity, "requireActivity()");
        PageSection pageSection = this.faqData;
        Intrinsics.checkNotNull(pageSection);
        SectionList sections = pageSection.getSections();
        ThemeHelper themer = this.getThemer();
        this.adapter = new TabSectionAdapter(requiredActivity, sections, themer);
        RecyclerView recyclerView = this.recyclerView;
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView2 = this.recyclerView;
        Intrinsics.checkNotNull(recyclerView2);
        recyclerView2.setHasFixedSize(true);
        RecyclerView recyclerView3 = this.recyclerView;
        Intrinsics.checkNotNull(recyclerView3);
        TabSectionAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        recyclerView3.setAdapter(this.wrapAdapter(adapter));
    }
}
