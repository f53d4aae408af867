/*
 * Parses a group of sections, with an optional job id and a footer flag, from JSON.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class SectionGroup extends BaseModel {

    private final PostList10 sections;

    private final String jobId;

    private final boolean footer;

    public SectionGroup(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");

        // A missing sections key gives an empty PostList10, never null.
        this.sections = new PostList10(JsonHelper.INSTANCE.getArrayOrEmpty(json, "sections"));
        // job_id has no default, so getJobId returns null when the key is absent.
        this.jobId = JsonHelper.INSTANCE.getStringOrNull(json, "job_id");
        // An absent is_footer means the group is not a footer.
        this.footer = JsonHelper.INSTANCE.getBooleanOr(json, "is_footer", false);
    }


    public final String getJobId() {
        return this.jobId;
    }


    public final PostList10 getSections() {
        return this.sections;
    }

    public final boolean isFooter() {
        return this.footer;
    }

    // The name the Excel report (jobreport.JobReportFragment) calls the sections by.
    public final PostList10 getColumnSections() {
        return this.sections;
    }
}
