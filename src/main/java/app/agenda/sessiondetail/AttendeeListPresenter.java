/*
 * Shows the people linked to one session's hand raises as cards in a RecyclerView, or a message
 * instead when the attendee list is turned off and the current user is not an admin. start() runs
 * once: it styles the message view, then loadAttendees() either shows that message or calls
 * setupAttendeeList(). setupAttendeeList() builds an Elements Adapter fed by the LiveData, with
 * one presenter whose three callbacks style each card, open user details on click and fill the
 * card from its HandRaise. The binding callback reads the adapter field to find the last card, so
 * that field must be assigned before any card is bound.
 */
package app.agenda.sessiondetail;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.agenda.SessionFragment;
import app.avatar.AvatarLoader;
import presenters.ItemBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.config.OrganisationLevel;
import app.feature.SessionsService;
import app.feature.UserService;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import app.util.StringUtils;
import app.util.UiUtils;
import app.ids.ViewIds;
import kotlin.Unit;
import app.sessions.FeatureFlags;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.collections.CollectionUtils2;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;

import io.aida.plato.app.R;
import io.aida.plato.models.HandRaise;
import io.aida.plato.models.Session;
import io.aida.plato.models.User2;

import java.util.List;

public final class AttendeeListPresenter {

    private final Activity activity;

    private final SessionFragment fragment;

    private final View view;

    private final ThemeHelper themer;

    private final StringResolver localiser;

    private final FeatureFlags agendaConfig;

    private final UserService userService;

    private final Session session;

    private final LiveData<List<HandRaise>> liveAttendees;

    private final AvatarLoader avatarLoader;

    /**
     * Set by the first start() so later calls do nothing.
     */
    private boolean started;

    /**
     * Assigned only in setupAttendeeList(); the card binder reads it and throws if it is still
     * unassigned.
     */
    private Adapter adapter;

    /**
     * Every argument is checked non-null with Intrinsics, which throws before any field is
     * assigned.
     */
    public AttendeeListPresenter(Activity activity, SessionFragment fragment, OrganisationLevel orgLevel, View view, ThemeHelper themer, StringResolver localiser, FeatureFlags agendaConfig, SessionsService sessionsService, UserService userService, Session session, LiveData<List<HandRaise>> liveAttendees) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(orgLevel, "level");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(agendaConfig, "agendaConfig");
        Intrinsics.checkNotNullParameter(sessionsService, "sessionsService");
        Intrinsics.checkNotNullParameter(userService, "userService");
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(liveAttendees, "liveAttendees");
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.agendaConfig = agendaConfig;
        this.userService = userService;
        this.session = session;
        this.liveAttendees = liveAttendees;
        this.avatarLoader = new AvatarLoader();
    }

    private final void setupAttendeeList() {
        ((RecyclerView) this.view.findViewById(ViewIds.session_people_list)).setLayoutManager(new LinearLayoutManager(this.activity));
        // Wraps the attendees LiveData so the adapter's content follows each list it emits.
        Source source = Source.Companion.fromLiveData(this.liveAttendees, 0);
        // Styles each card holder from the shared ThemeHelper; it adapts the Kotlin two-argument
        // function type, unboxing the position and returning Unit.
        final class AttendeeListPresenter$HolderStyler extends Lambda implements Function2 {
            @Override // kotlin.jvm.functions.Function2
            public Object invoke(Object holder, Object position) {
                style((Presenter.Holder) holder, ((Number) position).intValue());
                return Unit.INSTANCE;
            }

            public final void style(final Presenter.Holder holder, final int position) {
                Intrinsics.checkNotNullParameter(holder, "holder");
                holder.itemView.setBackgroundColor(AttendeeListPresenter.this.getThemer().getClearColor());
                // Status, designation and company go in the first list and the name alone in the
                // second, so the name gets the separate treatment that styleBodyText gives its
                // second list.
                AttendeeListPresenter.this.getThemer().styleBodyText(CollectionUtils2.asList(new TextView[]{(TextView) holder.itemView.findViewById(ViewIds.status), (TextView) holder.itemView.findViewById(ViewIds.designation), (TextView) holder.itemView.findViewById(ViewIds.company)}), CollectionUtils2.singletonList((TextView) holder.itemView.findViewById(ViewIds.name)));
                AttendeeListPresenter.this.getThemer().styleFilledButtons(CollectionUtils2.singletonList((TextView) holder.itemView.findViewById(ViewIds.user_badge)));
                // The divider takes the body text colour at 0.1 alpha, so it follows the theme
                // rather than a fixed colour.
                holder.itemView.findViewById(ViewIds.seperator).setBackgroundColor(UiUtils.withAlpha(AttendeeListPresenter.this.getThemer().getBodyTextColor(), 0.1f));
            }

            AttendeeListPresenter$HolderStyler() {
                super(2);
            }
        }
        // Handles a tap on a card by opening that attendee's details in the fragment.
        final class AttendeeListPresenter$UserClickListener extends Lambda implements Function3 {
            @Override // kotlin.jvm.functions.Function3
            public Object invoke(Object page, Object holder, Object element) {
                click((Page) page, (Presenter.Holder) holder, (Element) element);
                return Unit.INSTANCE;
            }

            public final void click(final Page page, final Presenter.Holder holder, final Element<HandRaise> element) {
                Intrinsics.checkNotNullParameter(page, "page");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(element, "element");
                HandRaise handRaise = element.getData();
                // Nothing happens if the element has no HandRaise or the HandRaise has no user.
                if (handRaise != null) {
                    final AttendeeListPresenter attendeeListPresenter = AttendeeListPresenter.this;
                    User2 user = handRaise.getUser();
                    if (user != null) {
                        attendeeListPresenter.getFragment().showUserDetails(user);
                    }
                }
            }

            AttendeeListPresenter$UserClickListener() {
                super(3);
            }
        }
        // Fills a card from one HandRaise; the first view argument is not used, as all views are
        // looked up through the holder.
        final class AttendeeListPresenter$CardBinder extends Lambda implements Function3 {
            @Override // kotlin.jvm.functions.Function3
            public Object invoke(Object view, Object holder, Object handRaise) {
                bind((View) view, (Presenter.Holder) holder, (HandRaise) handRaise);
                return Unit.INSTANCE;
            }

            public final void bind(final View cardView, final Presenter.Holder holder, final HandRaise handRaise) {
                Intrinsics.checkNotNullParameter(cardView, "$noName_0");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(handRaise, "slu");
                User2 user = handRaise.getUser();
                // With no user the card is left untouched, so a recycled holder keeps whatever the
                // previous binding showed.
                if (user != null) {
                    final AttendeeListPresenter attendeeListPresenter = AttendeeListPresenter.this;
                    attendeeListPresenter.avatarLoader.loadAvatar((AvatarView) holder.itemView.findViewById(ViewIds.image), user.getPhotoUrl(), user.getFullName());
                    ((TextView) holder.itemView.findViewById(ViewIds.name)).setText(user.getFullName());
                    // The badge tells whether the attendee hosts or speaks at the session
                    User2 attendee = handRaise.getUser();
                    Unit result;
                    if (attendee == null) {
                        result = null;
                    } else {
                        // Admin is tested first, so an admin who is also a speaker gets the host
                        // label, not the speaker label; anyone who is neither has the badge
                        // removed with GONE.
                        if (attendee.getAdmin()) {
                            ((TextView) holder.itemView.findViewById(ViewIds.user_badge)).setText(attendeeListPresenter.getLocaliser().translate("attendee_card.labels.host"));
                            ((TextView) holder.itemView.findViewById(ViewIds.user_badge)).setVisibility(View.VISIBLE);
                        } else if (attendeeListPresenter.getSession().isSpeaker(attendee)) {
                            ((TextView) holder.itemView.findViewById(ViewIds.user_badge)).setText(attendeeListPresenter.getLocaliser().translate("attendee_card.labels.speaker"));
                            ((TextView) holder.itemView.findViewById(ViewIds.user_badge)).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) holder.itemView.findViewById(ViewIds.user_badge)).setVisibility(View.GONE);
                        }
                        result = Unit.INSTANCE;
                    }
                    // When the second lookup yields no user the badge is hidden as well.
                    if (result == null) {
                        ((TextView) holder.itemView.findViewById(ViewIds.user_badge)).setVisibility(View.GONE);
                    }
                    // Status, designation and company each show only when StringUtils.hasText
                    // accepts the value, and are set to GONE otherwise, so a recycled card does
                    // not keep another user's text.
                    if (StringUtils.hasText(user.getStatus())) {
                        ((TextView) holder.itemView.findViewById(ViewIds.status)).setVisibility(View.VISIBLE);
                        ((TextView) holder.itemView.findViewById(ViewIds.status)).setText(user.getStatus());
                    } else {
                        ((TextView) holder.itemView.findViewById(ViewIds.status)).setVisibility(View.GONE);
                    }
                    if (StringUtils.hasText(user.getDesignation())) {
                        ((TextView) holder.itemView.findViewById(ViewIds.designation)).setVisibility(View.VISIBLE);
                        ((TextView) holder.itemView.findViewById(ViewIds.designation)).setText(user.getDesignation());
                    } else {
                        ((TextView) holder.itemView.findViewById(ViewIds.designation)).setVisibility(View.GONE);
                    }
                    if (StringUtils.hasText(user.getCompany())) {
                        ((TextView) holder.itemView.findViewById(ViewIds.company)).setVisibility(View.VISIBLE);
                        ((TextView) holder.itemView.findViewById(ViewIds.company)).setText(user.getCompany());
                    } else {
                        ((TextView) holder.itemView.findViewById(ViewIds.company)).setVisibility(View.GONE);
                    }
                    // The adapter's item count decides which card is last, so the adapter field
                    // must already hold the value returned by into().
                    int adapterPosition = holder.getAdapterPosition();
                    Adapter listAdapter = attendeeListPresenter.adapter;
                    if (listAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    // The last card has no divider below it
                    if (adapterPosition == listAdapter.getItemCount() - 1) {
                        holder.itemView.findViewById(ViewIds.seperator).setVisibility(View.GONE);
                    } else {
                        holder.itemView.findViewById(ViewIds.seperator).setVisibility(View.VISIBLE);
                    }
                }
            }

            AttendeeListPresenter$CardBinder() {
                super(3);
            }
        }
        // One presenter, inflating R.layout.user_card, gets the styler, click handler and binder;
        // the source supplies the data it binds.
        Adapter.Builder builder = new Adapter.Builder(this.fragment, 0, 2, null).addSource(source).addPresenter(new ItemBinding<>(this.activity, R.layout.user_card, 0, new AttendeeListPresenter$HolderStyler(), new AttendeeListPresenter$UserClickListener(), new AttendeeListPresenter$CardBinder()));
        RecyclerView recyclerView = (RecyclerView) this.view.findViewById(ViewIds.session_people_list);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "view.session_people_list");
        // into() attaches the built adapter to the list view; it is kept for the binder's
        // last-item check.
        this.adapter = builder.into(recyclerView);
    }

    /**
     * The list is shown when the config allows attendees or, failing that, when the current user
     * is an admin. With the flag off and no signed-in user, or a non-admin, the localised disabled
     * message is shown and the list is never set up.
     */
    private final void loadAttendees() {
        if (!this.agendaConfig.showAttendees()) {
            User2 currentUser = this.userService.currentUser();
            if (currentUser == null || !currentUser.getAdmin()) {
                ((TextView) this.view.findViewById(ViewIds.people_message)).setText(this.localiser.translate("attendees.message.list_disabled_attendee"));
                ((TextView) this.view.findViewById(ViewIds.people_message)).setVisibility(View.VISIBLE);
                return;
            }
        }
        ((TextView) this.view.findViewById(ViewIds.people_message)).setVisibility(View.GONE);
        setupAttendeeList();
    }

    /**
     * Read by the click handler to open user details.
     */
    public final SessionFragment getFragment() {
        return this.fragment;
    }

    /**
     * Only the message view is styled here; cards are styled per holder by the styler.
     */
    private final void applyTheme() {
        this.themer.styleBodyText(CollectionUtils2.singletonList((TextView) this.view.findViewById(ViewIds.people_message)), CollectionUtils2.emptyList());
    }

    /**
     * Safe to call again: only the first call styles and loads, and styling runs before the list
     * or message is shown.
     */
    public void start() {
        if (!this.started) {
            this.started = true;
            applyTheme();
            loadAttendees();
        }
    }

    /**
     * Read by the card styler.
     */
    public final ThemeHelper getThemer() {
        return this.themer;
    }

    /**
     * Read by the card binder to translate the badge labels.
     */
    public final StringResolver getLocaliser() {
        return this.localiser;
    }

    /**
     * Read by the card binder to test whether an attendee is a speaker.
     */
    public final Session getSession() {
        return this.session;
    }
}
