/*
 * Fills one live-session card from an Organization's session. The live label is visible only when
 * the stream status is 1. The time line is the short date and the am/pm time joined by two spaces,
 * for example date "X" and time "Y" give "X  Y". It also sets the title and the joined speaker
 * names.
 */
package app.lannelix.live;

import android.view.View;
import android.widget.TextView;

import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.Organization;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import views.ViewIds;

import app.util.DateUtils;

final class LiveSessionCardBinder extends Lambda implements Function3 {
    /**
     * One shared instance is passed to the presenter; the binder keeps no state, so sharing it is
     * fine.
     */
    public static final LiveSessionCardBinder INSTANCE = new LiveSessionCardBinder();

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        // Casts the untyped arguments in order: view, holder, then session.
        bindCard((View) p1, (Presenter.Holder) p2, (Organization) p3);
        return Unit.INSTANCE;
    }

    public final void bindCard(View view, Presenter.Holder hodler, Organization liveSession) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(hodler, "hodler");
        Intrinsics.checkNotNullParameter(liveSession, "liveSession");
        // Any status other than 1 uses INVISIBLE, so the label keeps its space and the card layout
        // does not shift.
        if (liveSession.getSession().getStreamStatus() == 1) {
            view.findViewById(ViewIds.live_label).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(ViewIds.live_label).setVisibility(View.INVISIBLE);
        }
        ((TextView) view.findViewById(ViewIds.session_time)).setText(DateUtils.formatShortDateYear(liveSession.getSession().getDuration()) + "  " + DateUtils.formatAmPmDateTime(liveSession.getSession().getDuration()));
        ((TextView) view.findViewById(ViewIds.session_title)).setText(liveSession.getSession().getTitle());
        ((TextView) view.findViewById(ViewIds.session_speakers)).setText(liveSession.getSession().getSpeakers().joinNames(true));
    }

    LiveSessionCardBinder() {
        // Declares an arity of 3, matching invoke.
        super(3);
    }
}
