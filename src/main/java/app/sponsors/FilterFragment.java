/*
 * Lets the user pick sponsor categories with check boxes. bindViews reads the feature's categories
 * from SponsorCategoriesFeed, checks those whose ids appear in the "filter" argument, and builds
 * one box per category. Boxes and categories are filled in the same loop, so index i of each
 * refers to the same category. Apply reads back through that shared index and posts the result on
 * the default EventBus.
 */
package app.sponsors;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.feature.SponsorCategoriesFeed;
import app.json.Json;
import app.ui.base.BaseStarterFragment;
import de.greenrobot.event.EventBus;
import io.aida.plato.models.CategoryList2;
import io.aida.plato.models.SponsorGroup;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The sponsors filter panel (written here: the class was missing). Lists the feature's cached
 * sponsor categories as check boxes, pre-checked from the "filter" argument
 * ({"categories": "[...]"}); Apply posts a FilterEvent with the checked categories (none = all).
 */
public final class FilterFragment extends BaseStarterFragment {
    private final List<CheckBox> boxes = new ArrayList<>();
    private CategoryList2 categories;

    @Override
    protected int contentLayoutId() {
        return R.layout.sponsor_filter;
    }

    @Override
    protected void bindViews() {
        String featureId = requireArguments().getString("feature_id");
        categories = new SponsorCategoriesFeed(requireActivity(), getLevel(), featureId).readAll();
        // The ids sit in a JSON array stored as a string inside the filter object, so they are
        // parsed twice. For example, {"categories":"[{\"id\":\"a\"}]"} pre-checks category "a". A
        // missing argument becomes "{}", then "[]", and nothing is checked.
        CategoryList2 selected = new CategoryList2(Json.INSTANCE.parseArray(
                Json.INSTANCE.getStringOr(Json.INSTANCE.parseObject(requireArguments().getString("filter", "{}")), "categories", "[]")));
        List<String> selectedIds = new ArrayList<>();
        for (SponsorGroup group : selected) {
            selectedIds.add(group.getId());
        }
        LinearLayout list = requireView().findViewById(R.id.filter_list);
        // Clearing first keeps the boxes list the same length and order as categories if bindViews
        // runs again.
        boxes.clear();
        for (SponsorGroup group : categories) {
            CheckBox box = new CheckBox(requireActivity());
            box.setText(group.getTitle());
            box.setChecked(selectedIds.contains(group.getId()));
            boxes.add(box);
            list.addView(box);
        }
        Button apply = requireView().findViewById(R.id.apply_filter);
        apply.setOnClickListener(this::onApplyClicked);
        showTooltipIfNeeded();
    }

    private void onApplyClicked(View view) {
        CategoryList2 checked = new CategoryList2();
        // The index here relies on boxes and categories lining up one to one, as built above.
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                checked.add(categories.get(i));
            }
        }
        // When no box is checked, an empty list is posted. The fragment does not close itself
        // after posting.
        EventBus.getDefault().post(new FilterEvent(checked));
    }
}
