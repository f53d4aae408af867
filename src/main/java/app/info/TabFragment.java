/*
 * Renders one tab of a page as a vertical list of sections. onCreate parses the "tab" argument as
 * JSON and builds a PageSection with the "tab_belongs_to" value. initViews finds the sections
 * RecyclerView, and applyTheme gives it the card gradient. onLayoutReady attaches a
 * TabSectionAdapter over the page's sections, then calls showTooltipIfNeeded. setupRecycler and
 * applyTheme need both tabModel and sectionsView to be set first, or the null checks throw.
 */
package app.info;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.PageSection;
import io.aida.plato.models.SectionList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import org.json.JSONObject;

public final class TabFragment extends BaseStarterFragment {
    /**
     * Built once in onCreate from the fragment arguments, and null until then.
     */
    private PageSection tabModel;
    /**
     * Set in initViews from the inflated view, and null before that.
     */
    private RecyclerView sectionsView;

    @Override
    protected void onLayoutReady() {
        setupRecycler();
        showTooltipIfNeeded();
    }

    /**
     * The adapter gets the activity, the section list of the parsed tab and the current themer. If
     * onCreate or initViews has not run yet, checkNotNull throws NullPointerException.
     */
    protected final void setupRecycler() {
        RecyclerView sections = this.sectionsView;
        Intrinsics.checkNotNull(sections);
        sections.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView sections2 = this.sectionsView;
        Intrinsics.checkNotNull(sections2);
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        PageSection page = this.tabModel;
        Intrinsics.checkNotNull(page);
        SectionList sectionList = page.getSections();
        ThemeHelper themer = getThemer();
        sections2.setAdapter(new TabSectionAdapter(requireActivity, sectionList, themer));
    }

    @Override
    public void initViews() {
        this.sectionsView = requireView().findViewById(R.id.sections);
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        RecyclerView sectionsView = this.sectionsView;
        Intrinsics.checkNotNull(sectionsView);
        // The gradient is applied to the RecyclerView itself, not to its individual rows.
        themer.applyCardGradient(sectionsView);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Both arguments are required, and a missing "tab" or "tab_belongs_to" string throws
        // NullPointerException during creation. The tab string is parsed as a JSON object before
        // it is wrapped in PageSection.
        String string = requireArguments().getString("tab");
        Intrinsics.checkNotNull(string);
        Intrinsics.checkNotNullExpressionValue(string, "requireArguments().getString(\"tab\")!!");
        JSONObject parseObject = jsonHelper.parseObject(string);
        String tabBelongsTo = requireArguments().getString("tab_belongs_to");
        Intrinsics.checkNotNull(tabBelongsTo);
        Intrinsics.checkNotNullExpressionValue(tabBelongsTo, "requireArguments().getString(\"tab_belongs_to\")!!");
        this.tabModel = new PageSection(parseObject, tabBelongsTo);
    }

    /**
     * Left empty, so all view binding happens in setupRecycler once the layout is ready.
     */
    @Override
    protected void bindViews() {
    }

    @Override
    protected int contentLayoutId() {
        // This layout must contain a RecyclerView with id sections, because initViews looks it up
        // by that id.
        return R.layout.tab_fragment;
    }
}
