package app.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.text.DecimalFormat;

public final class AmountFormatter {


    public static final Companion companionInstance = new Companion(null);

    /** The same formatter under the name the workforce breakdown rows call it by. */
    public static final Companion INSTANCE = companionInstance;


    public static final class Companion {
        private Companion() {
        }

        // Formats in crores above one crore, in lakhs above one lakh, otherwise as is.
        public final String formatAmount(double amount) {
            // Example: 25,000,000 gives 2.5 Cr and 150,000 gives 1.5 L.
            double crore = 10000000;
            double num = amount / crore;
            // The test is strictly greater, so exactly one crore prints as 100 L; negative amounts
            // always reach the plain format.
            if (num > 1) {

                String formattedText = new DecimalFormat("#,###.## Cr").format(num);
                Intrinsics.checkNotNullExpressionValue(formattedText, "DecimalFormat(\"#,###.## Cr\").format(num / 1_00_00_000)");
                return formattedText;
            }

            double lakh = 100000;
            double num2 = amount / lakh;
            if (num2 > 1) {

                String formattedText = new DecimalFormat("#,###.## L").format(num2);
                Intrinsics.checkNotNullExpressionValue(formattedText, "DecimalFormat(\"#,###.## L\").format(num / 1_00_000)");
                return formattedText;
            }


            // At most two decimals, so 1234.567 gives 1,234.57.
            String formattedText = new DecimalFormat("#,###.##").format(amount);
            Intrinsics.checkNotNullExpressionValue(formattedText, "DecimalFormat(\"#,###.##\").format(num)");
            return formattedText;
        }

        /** A whole count, formatted as formatAmount does (the workforce breakdown rows). */
        public final String format(int amount) {
            return formatAmount(amount);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
