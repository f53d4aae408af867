/*
 * Holds cart items parsed from a JSON array and derives display values from their incentive
 * amounts: a count of items with a positive incentive, a colour that shifts with that share, and a
 * formatted total. applyIncentives builds a new list whose copies carry worker incentive values
 * matched by field id, and this list stays as it was. The typed contains, indexOf, lastIndexOf and
 * remove helpers delegate straight to ArrayList, and size goes through getSize.
 */
package io.aida.plato.models;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.graphics.ColorUtils;
import app.json.JsonHelper;
import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Incentives list. contains, indexOf, lastIndexOf and remove take any Object and return false or
 * -1 for a non-CartItem without searching.
 */
public final class CartItemList extends ArrayList<CartItem> {

    // Sum of the incentives that are given in currency units.
    private final double sumPaidAmount() {
        ArrayList<CartItem> currencyItems = new ArrayList<>();
        Iterator<CartItem> iterator = iterator();
        while (iterator.hasNext()) {
            CartItem it = iterator.next();
            if (it.isCurrencyUnit()) {
                currencyItems.add(it);
            }
        }
        // Only currency-unit items are summed, so an empty list, or one without currency items,
        // gives 0.0.
        double total = 0.0D;
        for (CartItem element : currencyItems) {
            total += element.getIncentive();
        }
        return total;
    }

    public final int getProgressColor() {
        float fraction = 0.0F;
        // The size guard avoids a division by zero: an empty list keeps fraction at 0, which gives
        // hue 0.
        if (size() > 0) {
            ArrayList<CartItem> positiveItems = new ArrayList<>();
            Iterator<CartItem> iterator = iterator();
            while (iterator.hasNext()) {
                CartItem it = iterator.next();
                if (it.getIncentive() > 0.0D) {
                    positiveItems.add(it);
                }
            }
            fraction = (float) positiveItems.size() / size();
        }
        // The hue grows with the share of items that have a positive incentive.
        float value = (float) (100.0D * Math.min(1.0D, fraction));
        // Example: 3 positive items out of 4 give fraction 0.75 and hue 75, and all positive gives
        // 100. The min only caps the hue at 100, while saturation 1 and lightness 0.5 stay fixed.
        float[] hsl = { value, 1.0F, 0.5F };
        return ColorUtils.HSLToColor(hsl);
    }

    @Override
    public final boolean contains(Object element) {
        return !(element instanceof CartItem) ? false : containsItem((CartItem) element);
    }

    public final String getCountSummary() {
        ArrayList<CartItem> positiveItems = new ArrayList<>();
        Iterator<CartItem> iterator = iterator();
        while (iterator.hasNext()) {
            CartItem it = iterator.next();
            if (it.getIncentive() > 0.0D) {
                positiveItems.add(it);
            }
        }
        // Only strictly positive incentives count, so 2 positive items among 5 read "2 / 5", and
        // an empty list reads "0 / 0".
        return positiveItems.size() + " / " + size();
    }

    public boolean containsItem(CartItem element) {
        return super.contains(element);
    }

    // Copies every item and sets the matching worker incentive value on the copy, or 0 when none matches.
    public final CartItemList applyIncentives(JobIncentiveList workerJobIncentives) {
        Intrinsics.checkNotNullParameter(workerJobIncentives, "workerJobIncentives");
        CartItemList result = new CartItemList();
        for (CartItem element : this) {
            // A new CartItem built from the item's string form, so setting the value below leaves
            // this list's item unchanged.
            CartItem incentive = new CartItem(Json.INSTANCE.parseObject(element.toString()));
            JobIncentive jobIncentiveField = null;
            Iterator<JobIncentive> iterator = workerJobIncentives.iterator();
            while (iterator.hasNext()) {
                JobIncentive it = iterator.next();
                // The first worker incentive whose field id equals this item's id is used; later
                // ones with the same id are ignored.
                if (Intrinsics.areEqual(it.getJobIncentiveFieldId(), element.getId())) {
                    jobIncentiveField = it;
                    break;
                }
            }
            incentive.setIncentive((jobIncentiveField == null) ? 0.0D : jobIncentiveField.getValue());
            result.add(incentive);
        }
        return result;
    }

    public CartItemList(JSONArray item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int length = item.length();
        // An empty array returns at once with an empty list, and a null object at any index makes
        // checkNotNull throw.
        if (length <= 0) {
            return;
        }
        int index = 0;
        do {
            int current = index++;
            JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(item, current);
            Intrinsics.checkNotNull(jsonObject);
            add(new CartItem(jsonObject));
        } while (index < length);
    }

    public int getSize() {
        return super.size();
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof CartItem) ? -1 : indexOfItem((CartItem) element);
    }

    public int indexOfItem(CartItem element) {
        return super.indexOf(element);
    }

    public int lastIndexOfItem(CartItem element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof CartItem) ? -1 : lastIndexOfItem((CartItem) element);
    }

    public boolean removeItem(CartItem element) {
        return super.remove(element);
    }

    public final String formatTotal() {
        // A list of one percent-unit item shows its raw incentive, e.g. "10.0 %". Every other
        // list, including an empty one, shows the currency-unit sum with grouping, up to two
        // decimals and the rupee sign: 1234.5 gives "1,234.5 ₹" and an empty list gives "0 ₹".
        // Percent items in longer lists drop out of that sum.
        if (size() == 1 && get(0).isPercentUnit()) {
            return get(0).getIncentive() + " %";
        }
        return new DecimalFormat("#,###.##").format(sumPaidAmount()) + " \u20b9";
    }

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof CartItem) ? false : removeItem((CartItem) element);
    }

    @Override
    public final int size() {
        return getSize();
    }

    public CartItemList() {}
}
