/*
 * A stateless three-argument callback shared through one instance. It receives a page, a holder
 * and a breakdown entry element, and it binds nothing. invoke casts the untyped Kotlin arguments
 * and returns Unit, so callers see a completed function.
 */
package workforce;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class BreakdownPageBinder extends Lambda implements Function3 {
      public static final BreakdownPageBinder INSTANCE = new BreakdownPageBinder();

      BreakdownPageBinder() {
         // The arity given to Lambda is 3, matching the three arguments that invoke unpacks.
         super(3);
      }

      public final void bindPageHeader(Page page, Presenter.Holder holder, Element<Map.Entry<String, Integer>> element) {
         // Nothing to bind here; rows are filled by BreakdownRowBinder.
      }

      @Override
      public Object invoke(Object var1, Object var2, Object var3) {
         this.bindPageHeader((Page)var1, (Presenter.Holder)var2, (Element)var3);
         Unit var4 = Unit.INSTANCE;
         return var4;
      }
   }
