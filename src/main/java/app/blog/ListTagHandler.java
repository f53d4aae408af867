package app.blog;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import kotlin.jvm.internal.Intrinsics;

public final class ListTagHandler implements Html.TagHandler {
    private String listType;
    private boolean atItemStart = true;
    /**
     * an opening <ol> tag resets this, so each separate <ol> list handled by the same instance
     * starts at 1
     */
    private int orderedIndex = 1;

    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(output, "output");
        Intrinsics.checkNotNullParameter(xmlReader, "xmlReader");
        if (Intrinsics.areEqual(tag, "ul")) {
            listType = "ul";
        } else if (Intrinsics.areEqual(tag, "ol")) {
            listType = "ol";
            if (opening) {
                orderedIndex = 1;
            }
        }
        // each <li> arrives twice (open and close); the flag makes only the first one add a marker
        if (Intrinsics.areEqual(tag, "li")) {
            // listType holds the last ul or ol tag seen, opening or closing; an <li> with no ul
            // seen before it is numbered
            if (Intrinsics.areEqual(listType, "ul")) {
                if (atItemStart) {
                    output.append("\n\t• ");
                    atItemStart = false;
                } else {
                    atItemStart = true;
                }
            } else if (atItemStart) {
                // e.g. the third item appends "\n\t3. "
                output.append("\n\t" + orderedIndex + ". ");
                atItemStart = false;
                orderedIndex++;
            } else {
                atItemStart = true;
            }
        }
    }
}
