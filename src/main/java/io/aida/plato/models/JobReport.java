/*
 * Parses a job report layout from a JSON array into an ordered list of SectionGroup entries, each
 * either a footer or a body group. findFooter picks the first footer group, getNonFooterItems
 * keeps the body groups, and getReportFields flattens the column labels of the first body group
 * into one list. The aliases at the end forward to these three queries unchanged.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import app.collection.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JobReport extends ArrayList<SectionGroup> {
    public JobReport() {
    }

    /**
     * Returns the first group whose isFooter is false, or null when every group is a footer or the
     * list is empty.
     */
    private final SectionGroup findFirstNonFooter() {
        for (SectionGroup jobReportItem : this) {
            if (!jobReportItem.isFooter()) {
                return jobReportItem;
            }
        }

        return null;
    }

    /**
     * Only the first footer is returned; a second footer group is reachable only by iterating the
     * list.
     */
    public final SectionGroup findFooter() {
        for (SectionGroup jobReportItem : this) {
            if (jobReportItem.isFooter()) {
                return jobReportItem;
            }
        }

        return null;
    }

    /**
     * Only the first body group supplies labels, with its sections' columns appended in section
     * order. Example: sections with columns [A, B] and [C] give [A, B, C]. With no body group the
     * result is an empty list.
     */
    public final List<Label> getReportFields() {
        ArrayList<Label> labels = new ArrayList<>();

        SectionGroup nonFooterItem = findFirstNonFooter();

        if (nonFooterItem != null) {
            for (ColumnSection sections : nonFooterItem.getSections()) {
                labels.addAll(sections.getColumns());
            }
        }

        return labels;
    }

    public final List<SectionGroup> getNonFooterItems() {
        List<SectionGroup> items = CollectionUtil.select(this, new NonFooterFilter());

        // Throws if select returns null, so the caller always gets a list.
        Intrinsics.checkNotNullExpressionValue(items, "select(this, object : Predicate<JobReportItem>() {\n            override fun apply(input: JobReportItem): Boolean {\n                return !input.isFooter\n            }\n        })");

        return items;
    }

    /**
     * Every array element must be a JSON object or construction throws; groups keep the array's
     * order.
     */
    public JobReport(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");

        int count = post.length();
        if (count > 0) {
            int i = 0;
            do {
                int index = i;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(post, index);
                Intrinsics.checkNotNull(obj);
                this.add(new SectionGroup(obj));
                ++i;
            } while (i < count);
        }
    }

    // The names the Excel report (jobreport.JobReportFragment) calls these by.
    public final List<Label> getHeaderColumns() {
        return getReportFields();
    }

    public final List<SectionGroup> getSections() {
        return getNonFooterItems();
    }

    public final SectionGroup getFooter() {
        return findFooter();
    }
}
