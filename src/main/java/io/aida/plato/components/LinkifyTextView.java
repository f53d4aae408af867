/*
 * A text view that turns every link pattern Linkify can find into clickable spans and handles taps
 * on them itself. The constructor sets the auto-link mask, and setText clears the movement method
 * after each text change. onTouchEvent maps a touch point to a character offset and looks for a
 * ClickableSpan there: a press selects the span's range and a release fires its click.
 */
package io.aida.plato.components;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public final class LinkifyTextView extends AppCompatTextView {
   public LinkifyTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.enableLinkify();
   }

   private final void enableLinkify() {
      this.setAutoLinkMask(Linkify.ALL);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      CharSequence text = this.getText();
      if (text instanceof Spannable) {
         int act = event.getAction();
         // Only press (0) and release (1) are handled; moves and cancels return false, so they are
         // not consumed.
         if (act != 0 && act != 1) {
            return false;
         }

         int x = (int)event.getX();
         int y = (int)event.getY();
         // Converts the view-relative touch point into layout coordinates by removing padding and
         // adding scroll, so the Layout lookups below hit the right line and character.
         x -= this.getTotalPaddingLeft();
         y -= this.getTotalPaddingTop();
         x += this.getScrollX();
         y += this.getScrollY();
         Layout l = this.getLayout();
         int line = l.getLineForVertical(y);
         int off = l.getOffsetForHorizontal(line, (float)x);
         Spannable locBuffer = (Spannable)text;
         // A zero-width query at off returns spans that cover that character; when several
         // overlap, only the first is used.
         ClickableSpan[] spans = locBuffer.getSpans(off, off, ClickableSpan.class);
         if (spans.length != 0) {
            if (act == 0) {
               Selection.setSelection(locBuffer, locBuffer.getSpanStart(spans[0]), locBuffer.getSpanEnd(spans[0]));
            } else if (act == 1) {
               spans[0].onClick(this);
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public void setText(CharSequence text, TextView.BufferType type) {
      super.setText(text, type);
      // Runs after each text change, so any movement method installed during setText, such as the
      // one auto-linking can set, is dropped and taps reach onTouchEvent.
      this.setMovementMethod(null);
   }
}
