/*
 * Holds one field's progress toward a target. Name, id and highlight flag are parsed from JSON;
 * total and max value are supplied later through setters. Percentage, colour and the display
 * labels are worked out from those two values on each call. Until both are set, the derived values
 * come back as null, "N/A" or "0". The counts-by-type map starts empty and is returned by
 * reference.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import app.util.AmountFormatter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public final class FieldProgress extends BaseModel {
    private final String fieldId;
    private final String fieldName;
    private Double total;

    private Double maxValue;
    private final boolean highlighted;
    private HashMap<JobField, HashMap<String, Integer>> countsByType;


    public FieldProgress(JSONObject json) {
        super(json.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // A job_transition object is required: if it is absent, requireNonNull throws
        // NullPointerException and construction fails.
        new StateTransition(Objects.requireNonNull(jsonHelper.getObjectOrNull(json,"job_transition")));
        this.highlighted = jsonHelper.getBooleanOr(json, "is_highlighted", false);
        this.fieldName = jsonHelper.getStringOr(json, "field_name", "");
        this.fieldId = jsonHelper.getStringOr(json, "field_id", "");
        // A raw HashMap cast to the typed map. It starts empty, and getCountsByType and
        // getAchievementBreakdown both hand out this same map instance.
        HashMap counts = new HashMap();
        this.countsByType = (HashMap<JobField, HashMap<String, Integer>>) counts;
    }

    /**
     * Returns "N/A" until setTotal supplies a non-null value, and also when the formatter returns
     * null.
     */
    public final String getFormattedTotal() {
        Double total = this.total;
        String text = "N/A";
        if (total != null) {
            String formatted = AmountFormatter.companionInstance.formatAmount(total.doubleValue());
            if (formatted != null) {
                text = formatted;
            }
        }
        return text;
    }

    // Hue runs from 0 to 100 with the capped percentage; saturation 1, lightness 0.5
    public final int getColor() {
        Double percentage = this.getPercentage();
        // A null percentage counts as 0 and values above 100 are capped. For example, a total of
        // 30 against a max of 60 gives 50%, a ratio of 0.5 and a hue of 50. Negative percentages
        // are not clamped.
        double ratio = Math.min(1.0, (percentage != null ? percentage : 0.0) / 100.0);
        float hue = (float)(ratio * (double)100);
        return androidx.core.graphics.ColorUtils.HSLToColor(new float[]{hue, 1.0F, 0.5F});
    }

    public final Double getTotal() {
        return this.total;
    }

    public final HashMap<JobField, HashMap<String, Integer>> getCountsByType() {
        return this.countsByType;
    }

    public final Double getPercentage() {
        Double result;
        // Returns null when either value is missing. A max of zero or less gives 0 instead of
        // dividing: total 5 with max 0 gives 0.0, and total 5 with max 20 gives 25.0.
        if (this.maxValue == null) {
            result = null;
        } else if (this.getTotal() == null) {
            result = null;
        } else {
            double percentage = 0.0;
            if (!(Objects.requireNonNull(this.getMaxValue()) <= 0.0)) {
                percentage = 100 * (Objects.requireNonNull(this.getTotal()) / Objects.requireNonNull(this.getMaxValue()));
            }
            result = percentage;
        }

        return result;
    }

    public final String getFieldId() {
        return this.fieldId;
    }

    public final String getFieldName() {
        return this.fieldName;
    }

    public final Double getMaxValue() {
        return this.maxValue;
    }

    public final boolean isHighlighted() {
        return this.highlighted;
    }

    public final void setTotal(Double total) {
        this.total = total;
    }

    public final void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public final String getFormattedMaxValue() {
        Double maxValue = this.maxValue;
        String text = "N/A";
        if (maxValue != null) {
            String formatted = AmountFormatter.companionInstance.formatAmount(maxValue.doubleValue());
            if (formatted != null) {
                text = formatted;
            }
        }
        return text;
    }

    /**
     * Unlike getFormattedMaxValue, this falls back to "0" and formats with DecimalFormat instead
     * of AmountFormatter.
     */
    public final String getMaxValueText() {
        Double maxValue = this.maxValue;
        String text = "0";
        if (maxValue != null) {
            // The ###.## pattern keeps at most two decimals and drops trailing zeros. For example,
            // 12.0 shows as 12 and 3.456 as 3.46, using DecimalFormat's default HALF_EVEN
            // rounding.
            String formatted = new DecimalFormat("###.##").format(maxValue.doubleValue());
            if (formatted != null) {
                text = formatted;
            }
        }
        return text;
    }

    // The names the targets screens read: the labels are the formatted values, the achievement breakdown is the
    // counts by type, highlighted is isHighlighted.
    public final String getMaxLabel() {
        return getFormattedMaxValue();
    }

    public final String getTotalLabel() {
        return getFormattedTotal();
    }

    public final HashMap<JobField, HashMap<String, Integer>> getAchievementBreakdown() {
        return getCountsByType();
    }

    public final boolean getHighlighted() {
        return isHighlighted();
    }
}
