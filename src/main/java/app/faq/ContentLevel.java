/*
 * Adapts one FAQ section of a ChoiceList2 into tab cards. The tab list is read once in the
 * constructor, so the row count and each bind follow that single TabList. Each holder keeps the
 * PageSection it last bound, and its click listener, set once, passes that tab to openTab. openTab
 * packs the level and the tab's string form into the activity's extras.
 */
package app.faq;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import app.config.OrganisationLevel;
import app.ui.base.ThemeHelper;
import app.util.LevelBundleKt;
import io.aida.plato.activities.faqs.FaqModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.models.ChoiceList2;
import io.aida.plato.models.FaqSection;
import io.aida.plato.models.PageSection;
import io.aida.plato.models.TabList;

/**
 * Lists the FAQ tabs of a feature's single FAQ section, one card per tab with its title. A tap
 * opens the tab in FaqModalActivity, which gets the tab's JSON under "faq_tab".
 * (Written from its caller, FaqsFragment: the class was missing.)
 */
public final class ContentLevel extends RecyclerView.Adapter<ContentLevel.TabViewHolder> {
    private final Context context;
    private final OrganisationLevel level;
    private final TabList tabs;
    private final ThemeHelper themer;
    private final LayoutInflater inflater;

    public ContentLevel(Context context, ChoiceList2 faqs, OrganisationLevel level) {
        this.context = context;
        this.level = level;
        FaqSection section = faqs.getSingle();
        // With no single section the list stays null and getItemCount reports 0, so no row is ever
        // bound.
        this.tabs = section != null ? section.getFaqTabs() : null;
        this.themer = new ThemeHelper(context, level);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.count();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(inflater.inflate(R.layout.faq_tab_card, parent, false));
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        // The holder keeps the tab it now shows, so its one click listener opens the right tab
        // after the view is recycled for another position.
        holder.tab = tabs.get(position);
        holder.title.setText(holder.tab.getTitle());
    }

    private void openTab(PageSection tab) {
        Intent intent = new Intent(context, FaqModalActivity.class);
        android.os.Bundle extras = new android.os.Bundle();
        LevelBundleKt.putLevel(extras, level);
        // The tab travels as its toString text, and the activity reads it back under "faq_tab";
        // putLevel adds the level so the opened screen keeps the same scope.
        extras.putString("faq_tab", tab.toString());
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public final class TabViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        PageSection tab;

        TabViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            // Styling runs once per holder, when it is created, not on every bind. The title is
            // the only text view passed.
            themer.styleCardWithAccentText(view, new ArrayList<TextView>(), Arrays.asList(title));
            view.setOnClickListener(v -> {
                // A holder that has not been bound yet ignores taps.
                if (tab != null) {
                    openTab(tab);
                }
            });
        }
    }
}
