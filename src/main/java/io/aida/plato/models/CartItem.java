/*
 * Reads a cart line from JSON. Title and description default to empty, id is required, and unit
 * decides whether the incentive is a currency amount or a percentage. The incentive is not read
 * from JSON; it starts at 0 and changes only through setIncentive.
 */
package io.aida.plato.models;

import java.text.DecimalFormat;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class CartItem extends JsonModel {
    private final String description;
    private final String id;
    private double incentive;
    private final String title;
    private final int unit;

    public CartItem(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.description = jsonHelper.getStringOr(json, "description", "");
        this.title = jsonHelper.getStringOr(json, "title", "");
        String stringOrNull = jsonHelper.getStringOrNull(json, "id");
        // A missing id throws here, so every CartItem has a non-null id.
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
        this.unit = jsonHelper.getIntOr(json, "unit", 0);
    }

    public final String getDescription() {
        return this.description;
    }

    public final double getIncentive() {
        return this.incentive;
    }

    public final String getFormattedIncentive() {
        // Groups thousands and keeps at most two decimals, rounding half-even: in a US-style
        // locale 1234.567 gives 1,234.57 and 50.0 gives 50.
        String format = new DecimalFormat("#,###.##").format(this.incentive);
        Intrinsics.checkNotNullExpressionValue(format, "DecimalFormat(\"#,###.##\").format(incentive)");
        return format;
    }

    public final boolean isCurrencyUnit() {
        return this.unit == 0;
    }

    public final boolean isPercentUnit() {
        return this.unit == 1;
    }

    public final void setIncentive(double d) {
        this.incentive = d;
    }

    /**
     * Every unit other than 1 shows the rupee sign, including an unknown value.
     */
    public final String getUnitSymbol() {
        return isPercentUnit() ? "%" : "₹";
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }
}
