/*
 * A list of FormItem that adds lookup, validation and JSON output over its items. Most operations
 * first flatten the list, which places each item's direct sub-items right after it, so they see
 * one level of nesting; toJson reads only the top-level items. The two validators keep the items
 * whose dependency holds against a caller-supplied list, then report NUMBER items outside their
 * bounds or visible items with no value. fillJson turns dotted keys into nested objects by way of
 * groupByPrefix.
 */
package app.forms;

import app.collection.CollectionUtil;
import app.collection.Predicate;

import app.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.util.StringUtils;

public class FormItemList extends ArrayList<FormItem> {
    public FormItemList() {
    }

    public FormItemList(Collection<? extends FormItem> collection) {
        super(collection);
    }

    // Groups items by the part of their key before the first dot; keys without a dot go to "--default--".
    private HashMap<String, FormItemList> groupByPrefix() {
        HashMap<String, FormItemList> hashMap = new HashMap<>();
        // The default bucket is created up front, even if every key has a dot, so fillJson always
        // visits it.
        hashMap.put("--default--", new FormItemList());
        Iterator it = iterator();
        while (it.hasNext()) {
            FormItem formItem = (FormItem) it.next();
            if (formItem.getKey().contains(".")) {
                // Only the text before the first dot is the prefix: "address.city" is grouped
                // under "address".
                String prefix = formItem.getKey().split("\\.")[0];
                if (hashMap.containsKey(prefix)) {
                    hashMap.get(prefix).add(formItem);
                } else {
                    hashMap.put(prefix, new FormItemList());
                    hashMap.get(prefix).add(formItem);
                }
            } else {
                hashMap.get("--default--").add(formItem);
            }
        }
        return hashMap;
    }

    public FormItem findByKey(String key) {
        // Searches the flattened list, so a matching sub-item is found too; the first match wins,
        // and null means no item has that key.
        Iterator it = flatten().iterator();
        while (it.hasNext()) {
            FormItem formItem = (FormItem) it.next();
            if (formItem.getKey().equals(key)) {
                return formItem;
            }
        }
        return null;
    }

    public FormItemList flatten() {
        // One level only: for [A with sub-items B and C, D] the result is [A, B, C, D], and any
        // sub-items of B or C are left out.
        FormItemList formItemList = new FormItemList();
        Iterator it = iterator();
        while (it.hasNext()) {
            FormItem formItem = (FormItem) it.next();
            formItemList.add(formItem);
            formItemList.addAll(formItem.getSubItems());
        }
        return formItemList;
    }

    public FormItemList findOutOfRange(FormItemList formItems) {
        FormItemList result = new FormItemList();
        // Only items whose dependency holds against formItems are checked.
        Iterator it = CollectionUtil.filter(flatten(), new Predicate<FormItem>() {
            @Override
            public boolean apply(FormItem item) {
                return item.isDependencySatisfied(formItems);
            }
        }).iterator();
        while (it.hasNext()) {
            FormItem formItem = (FormItem) it.next();
            if (formItem.getType() == FormItem.TYPES.NUMBER() && StringUtils.isNotBlank(formItem.getValue())) {
                // Any non-blank NUMBER value is parsed as a double; text that does not parse
                // throws NumberFormatException out of this method.
                double number = Double.parseDouble(formItem.getValue());
                // Either sentinel bound skips the whole check. Example: with min 1 and max 10,
                // "12" and "0.5" are flagged but "10" is not; with min Integer.MIN_VALUE and max
                // 10, nothing is flagged.
                if (!(formItem.getMin() == -2147483648L || formItem.getMax() == 2147483647L)) {
                    if (number < ((double) formItem.getMin()) || number > ((double) formItem.getMax())) {
                        result.add(formItem);
                    }
                }
            }
        }
        return result;
    }

    public FormItemList findMissingRequired(FormItemList formItems) {
        FormItemList result = new FormItemList();
        Iterator it = CollectionUtil.filter(flatten(), new Predicate<FormItem>() {
            @Override
            public boolean apply(FormItem item) {
                return item.isDependencySatisfied(formItems);
            }
        }).iterator();
        while (it.hasNext()) {
            FormItem formItem = (FormItem) it.next();
            // Reports visible items whose value is blank; the item's required flag is not read,
            // and invisible items are never reported.
            if (formItem.isVisible() && !formItem.hasValue()) {
                result.add(formItem);
            }
        }
        return result;
    }

    public JSONObject toJson() {
        JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
        Iterator it = iterator();
        while (it.hasNext()) {
            FormItem formItem = (FormItem) it.next();
            // BOOLEAN items become JSON booleans via Boolean.parseBoolean, so only "true" in any
            // letter case gives true. Every other type is written as its string, and dotted keys
            // are kept whole.
            if (formItem.getType() == FormItem.TYPES.BOOLEAN()) {
                jsonObjectBuilder.putBoolean(formItem.getKey(), Boolean.parseBoolean(formItem.getValue()));
            } else {
                jsonObjectBuilder.putString(formItem.getKey(), formItem.getValue());
            }
        }
        return jsonObjectBuilder.build();
    }

    // Keys of the form "prefix.name" are written as nested objects under "prefix".
    public JSONObject fillJson(JsonObjectBuilder jsonObjectBuilder) {
        // Unlike toJson, this works on the flattened list, and it writes into the caller's builder
        // before returning that builder's build().
        HashMap<String, FormItemList> groupByPrefix = flatten().groupByPrefix();
        for (String prefix : groupByPrefix.keySet()) {
            if (prefix.equals("--default--")) {
                Iterator it = groupByPrefix.get(prefix).iterator();
                while (it.hasNext()) {
                    FormItem formItem = (FormItem) it.next();
                    jsonObjectBuilder.putString(formItem.getKey(), formItem.getValue());
                }
            } else {
                JsonObjectBuilder nestedBuilder = new JsonObjectBuilder();
                Iterator nestedIt = groupByPrefix.get(prefix).iterator();
                while (nestedIt.hasNext()) {
                    FormItem nestedItem = (FormItem) nestedIt.next();
                    // The nested key is the text between the first and second dot, so
                    // "address.city" becomes {"address": {"city": value}}.
                    nestedBuilder.putString(nestedItem.getKey().split("\\.")[1], nestedItem.getValue());
                }
                jsonObjectBuilder.putObject(prefix, nestedBuilder.build());
            }
        }
        return jsonObjectBuilder.build();
    }

    public String getValue(String key) {
        // Returns the value of the first flattened item with this key, or null when none matches;
        // an item with an empty value gives the empty string.
        Iterator it = flatten().iterator();
        while (it.hasNext()) {
            FormItem formItem = (FormItem) it.next();
            if (formItem.getKey().equals(key)) {
                return formItem.getValue();
            }
        }
        return null;
    }

    /** getValue under the name the poll form reads it by. */
    public String valueFor(String key) {
        return getValue(key);
    }
}
