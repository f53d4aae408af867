/*
 * Builds a list of SurveyOption objects from a JSON array in array order, and adds lookup by id
 * beside helpers that delegate to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SectionList3 extends ArrayList<SurveyOption> {

    public SectionList3(final JSONArray sectionsJson) {
        super();
        Intrinsics.checkNotNullParameter(sectionsJson, "sections");

        for (int i = 0, len = sectionsJson.length(); i < len; i++) {
            final JSONObject jo = JsonHelper.INSTANCE.getObjectAt(sectionsJson, i);
            // A null element from getObjectAt aborts construction with an exception, so the caller
            // never gets a partial list.
            Intrinsics.checkNotNull(jo);
            add(new SurveyOption(jo));
        }
    }

    public boolean containsSection(final SurveyOption section) {
        return super.contains(section);
    }

    @Nullable
    public final SurveyOption findById(@NotNull String sectionId) {
        Intrinsics.checkNotNullParameter(sectionId, "id");

        Iterator<SurveyOption > it = this.iterator();

        while (it.hasNext()) {
            SurveyOption section = it.next();
            if (Intrinsics.areEqual(section.getId(), sectionId)) {
                return section;
            }
        }

        return null;
    }

    public int indexOfSection(final SurveyOption section) {
        return super.indexOf(section);
    }

    public int lastIndexOfSection(final SurveyOption section) {
        return super.lastIndexOf(section);
    }

    public boolean removeSection(final SurveyOption section) {
        return super.remove(section);
    }

    public int count() {
        return super.size();
    }

}
