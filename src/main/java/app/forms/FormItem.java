/*
 * Models one form field: a fixed description (key, label, integer type code, length, numeric
 * bounds, options, nested sub-items, config) plus a value that setValue can replace. The nested
 * FormItemType hands out the type codes both as methods and as fields, reached through the shared
 * TYPES instance, also published as Companion. An item may name another item's key in dependsOn,
 * together with a list of acceptable values. isDependencySatisfied looks that item up in a
 * FormItemList and compares its current value, and FormItemList uses this to pick which items to
 * validate.
 */
package app.forms;

import io.aida.plato.models.GroupList2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import app.util.StringUtils;

public final class FormItem {
    /**
     * FormItemType holds no state, so this one instance serves every caller.
     */
    public static final FormItemType TYPES = new FormItemType(null);
    /** The type codes under the name the poll form reads them by. */
    public static final FormItemType Companion = TYPES;
    /**
     * Values of the dependsOn item that make this item apply; when this is empty and that item is
     * present in the form, the dependency is never satisfied.
     */
    private final List<String> acceptableValues;
    private final JSONObject config;
    /**
     * Key of the item this one depends on, found through FormItemList.findByKey; null means the
     * item always applies.
     */
    private final String dependsOn;
    private final String key;
    private final String label;
    /**
     * Also returned by getPosition, so the same number serves as a length and as a step position.
     */
    private final int length;
    /**
     * Used with min by FormItemList.findOutOfRange, and only for NUMBER items; if min is
     * Integer.MIN_VALUE or max is Integer.MAX_VALUE, neither bound is checked.
     */
    private final long max;
    private final long min;
    private final GroupList2 options;
    private final boolean required;
    private final FormItemList subItems;
    private final int type;
    private final boolean visible;
    /**
     * The only mutable field; it may hold several selections joined by commas, which
     * isDependencySatisfied splits apart.
     */
    private String value;

    /**
     * Stateless table of plain int codes: UNSET -1, HIDDEN -2, then NONE 0 up to PHONE 14.
     */
    public static final class FormItemType {
        private FormItemType() {
        }

        /**
         * The marker argument is ignored; it gives the static TYPES field a public way to build
         * the instance while the no-argument constructor stays private.
         */
        public FormItemType(DefaultConstructorMarker marker) {
            this();
        }

        public final int UNSET() {
            return -1;
        }

        public final int HIDDEN() {
            return -2;
        }

        public final int NONE() {
            return 0;
        }

        public final int PASSWORD() {
            return 1;
        }

        public final int EMAIL() {
            return 2;
        }

        public final int RADIO() {
            return 3;
        }

        public final int NUMBER() {
            return 4;
        }

        public final int TEXTAREA() {
            return 5;
        }

        public final int CHECKBOX() {
            return 6;
        }

        public final int IMAGE() {
            return 7;
        }

        public final int TIME() {
            return 8;
        }

        public final int DATE() {
            return 9;
        }

        public final int TEXT() {
            return 10;
        }

        public final int DROPDOWN() {
            return 11;
        }

        public final int URL() {
            return 12;
        }

        public final int BOOLEAN() {
            return 13;
        }

        public final int PHONE() {
            return 14;
        }

        // The codes the ticketing forms ask for by the row they want: a free-text field (NONE, FormAdapter's free
        // text row), a single choice (PASSWORD, its single-select row), a group's heading (HIDDEN, its plain label).
        public final int getTextType() {
            return NONE();
        }

        public final int getFieldType() {
            return NONE();
        }

        public final int getSelectType() {
            return PASSWORD();
        }

        public final int getGroupType() {
            return HIDDEN();
        }

        public final int getHeaderType() {
            return HIDDEN();
        }

        // The same codes as fields, the form Kotlin callers read them in (FormItem.TYPES.NONE).
        public final int UNSET = UNSET();
        public final int HIDDEN = HIDDEN();
        public final int NONE = NONE();
        public final int PASSWORD = PASSWORD();
        public final int EMAIL = EMAIL();
        public final int RADIO = RADIO();
        public final int NUMBER = NUMBER();
        public final int TEXTAREA = TEXTAREA();
        public final int CHECKBOX = CHECKBOX();
        public final int IMAGE = IMAGE();
        public final int TIME = TIME();
        public final int DATE = DATE();
        public final int TEXT = TEXT();
        public final int DROPDOWN = DROPDOWN();
        public final int URL = URL();
        public final int BOOLEAN = BOOLEAN();
        public final int PHONE = PHONE();
    }

    public final boolean isDependencySatisfied(FormItemList formItems) {
        Intrinsics.checkNotNullParameter(formItems, "formItems");
        String dependencyKey = this.dependsOn;
        // No dependency, so the item always applies.
        if (dependencyKey == null) {
            return true;
        }
        // findByKey searches the top-level items and their direct sub-items and returns the first
        // match.
        FormItem formItem = formItems.findByKey(dependencyKey);
        if (formItem != null) {
            // A value without commas is compared whole; a value with commas is split on them
            // without trimming, so "a,b" gives ["a","b"] but "a, b" gives ["a"," b"].
            List<String> selectedValues = CollectionsKt.listOf(formItem.value);
            if (StringsKt.contains(formItem.value, ',', false)) {
                selectedValues = StringsKt.split(formItem.value, new String[]{","}, false, 0);
            }
            List<String> list = this.acceptableValues;
            boolean satisfied = false;
            // Satisfied as soon as any acceptable value equals one of the selected values.
            // Example: value "red,blue" with acceptableValues ["blue"] gives true, and with
            // ["green"] gives false; an empty list leaves satisfied false.
            if (!(list instanceof Collection) || !list.isEmpty()) {
                Iterator<String> it = list.iterator();
                while (it.hasNext()) {
                    if (selectedValues.contains(it.next())) {
                        satisfied = true;
                        break;
                    }
                }
            }
            return satisfied;
        }
        // A dependency on an item that is not in the form counts as satisfied.
        return true;
    }

    public FormItem(String key, String label, int type, boolean visible, int length, GroupList2 options, long min, long max, String value, FormItemList subItems, String dependsOn, List<String> acceptableValues, JSONObject config, boolean required) {
        // Every reference argument except dependsOn must be non-null; a null fails here, before
        // any field is set.
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(options, "options");
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(subItems, "subItems");
        Intrinsics.checkNotNullParameter(acceptableValues, "acceptableValues");
        Intrinsics.checkNotNullParameter(config, "config");
        this.key = key;
        this.label = label;
        this.type = type;
        this.visible = visible;
        this.length = length;
        this.options = options;
        this.min = min;
        this.max = max;
        this.value = value;
        this.subItems = subItems;
        this.dependsOn = dependsOn;
        this.acceptableValues = acceptableValues;
        this.config = config;
        this.required = required;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public FormItem(String key, String label, int type, boolean visible, int length, GroupList2 options, long min, long max, String value, FormItemList subItems, String dependsOn, List list, JSONObject config, boolean required, int mask, DefaultConstructorMarker marker) {
        // The mask bits are 32 for options, 512 for subItems, 1024 for dependsOn, 2048 for
        // acceptableValues, 4096 for config and 8192 for required; no other bit is read. Example:
        // mask 9216 (1024 + 8192) keeps the given options and config but sets dependsOn to null
        // and required to false.
        this(key, label, type, visible, length, (mask & 32) != 0 ? new GroupList2() : options, min, max, value, (mask & 512) != 0 ? new FormItemList() : subItems, (mask & 1024) != 0 ? null : dependsOn, (mask & 2048) != 0 ? CollectionsKt.emptyList() : list, (mask & 4096) != 0 ? new JSONObject() : config, (mask & 8192) != 0 ? false : required);
    }

    /** The job form's shorter forms: no sub-items, dependency or config, and not required. */
    public FormItem(String key, String label, int type, boolean visible, int length, GroupList2 options, long min, long max, String value) {
        // Adds an empty sub-item list; the next constructor then fills in the remaining defaults.
        this(key, label, type, visible, length, options, min, max, value, new FormItemList());
    }

    public FormItem(String key, String label, int type, boolean visible, int length, GroupList2 options, long min, long max, String value, FormItemList subItems) {
        // No dependency (null dependsOn, no acceptable values) and an empty config.
        this(key, label, type, visible, length, options, min, max, value, subItems, null, CollectionsKt.emptyList(), new JSONObject());
    }

    public FormItem(String key, String label, int type, boolean visible, int length, GroupList2 options, long min, long max, String value, FormItemList subItems, String dependsOn, List<String> acceptableValues, JSONObject config) {
        // Items built through this constructor are never required.
        this(key, label, type, visible, length, options, min, max, value, subItems, dependsOn, acceptableValues, config, false);
    }

    public final JSONObject getConfig() {
        return this.config;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isRequired() {
        return this.required;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getLabel() {
        return this.label;
    }

    public final long getMin() {
        return this.min;
    }

    public final long getMax() {
        return this.max;
    }

    public final GroupList2 getOptions() {
        return this.options;
    }

    public final int getLength() {
        return this.length;
    }

    /** The step of the job form the item is on (its length argument). */
    public final int getPosition() {
        return this.length;
    }

    public final FormItemList getSubItems() {
        return this.subItems;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * Delegates to StringUtils.isNotBlank; FormItemList.findMissingRequired reports the visible
     * items for which this is false.
     */
    public final boolean hasValue() {
        return StringUtils.isNotBlank(this.value);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setValue(String str) {
        // Rejects null. This is the only way an item's value changes after construction.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.value = str;
    }
}
