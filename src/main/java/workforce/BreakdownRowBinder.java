/*
 * Fills one achievement breakdown row from a map entry. The key becomes the label text, and the
 * integer value, formatted by AmountFormatter, becomes the value text. One shared instance serves
 * as a Kotlin three-argument function, and invoke casts the untyped arguments and returns Unit.
 */
package workforce;

import android.view.View;
import android.widget.TextView;

import app.ui.ViewIds;
import app.util.AmountFormatter;

import com.otaliastudios.elements.Presenter;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class BreakdownRowBinder extends Lambda implements Function3 {
      public static final BreakdownRowBinder INSTANCE = new BreakdownRowBinder();

      BreakdownRowBinder() {
         super(3);
      }

      /**
       * Views are looked up on holder.itemView, not on the row argument, which this method never
       * reads. A null entry value fails at intValue.
       */
      public final void bindRow(View row, Presenter.Holder holder, Map.Entry<String, Integer> field) {
         ((TextView)holder.itemView.findViewById(ViewIds.workforce_ach_breakdown_list_item_label)).setText(field.getKey());
         ((TextView)holder.itemView.findViewById(ViewIds.workforce_ach_breakdown_list_item_value)).setText(AmountFormatter.INSTANCE.format(((Number)field.getValue()).intValue()));
      }

      @Override
      public Object invoke(Object var1, Object var2, Object var3) {
         this.bindRow((View)var1, (Presenter.Holder)var2, (Map.Entry)var3);
         Unit var4 = Unit.INSTANCE;
         return var4;
      }
   }
