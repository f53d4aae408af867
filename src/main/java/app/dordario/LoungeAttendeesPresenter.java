/*
 * Lists the attendees of a lounge group in a paged, searchable RecyclerView. load() asks
 * ConnectRepository for the user's connect groups and picks the first lounge Section. It then
 * builds a ConnectGroupUsersRepository for that section, and only after that does it wire the
 * list, so every page request depends on that repository being set. Pages accumulate in the shared
 * liveAttendees LiveData, which the adapter observes, and scrolling to the bottom requests the
 * next page. The SearchBar callbacks reset paging and bump queryGeneration, and replies carrying
 * an older generation are dropped, so results for stale query text never reach the list.
 */
package app.dordario;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.ConnectGroupUsersRepository;
import app.feature.ConnectRepository;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.lounge.LoungeAttendeesFragment;
import app.sync.SyncRepository;
import app.config.OrganisationLevel;
import app.search.SearchBar;
import app.search.SearchCallback;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import avatar.AvatarLoader;

import presenters.ItemBinding;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;

import ids.ViewIds;

import io.aida.plato.models.ConnectGroupsUser;
import io.aida.plato.models.Feature;
import io.aida.plato.models.PostList6;
import io.aida.plato.models.Section;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import com.otaliastudios.elements.extensions.LiveDataSource;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class LoungeAttendeesPresenter {
    /**
     * Search bar bound in load(); its callbacks drive the query, paging and generation fields
     * below.
     */
    private SearchBar conversationLoader;

    private Adapter adapter;

    private ConnectGroupUsersRepository connectGroupService;

    /**
     * Set once a lounge section is found and the list is wired; while false, each load() call
     * repeats the remote lookup.
     */
    private boolean roomLoaded;

    /**
     * Blocks a second page request while one is in flight. Both callbacks clear it, and so does a
     * query change.
     */
    private boolean loadingAttendees;

    /**
     * Counter bumped on every query change or search close. Each request captures it, and its
     * callbacks return early if it has moved on, so a slow reply for old text cannot clear
     * loadingAttendees, advance the page or append rows.
     */
    private int queryGeneration;

    private final Activity activity;

    private final LoungeAttendeesFragment fragment;

    private final OrganisationLevel level;

    private final View view;

    private final ThemeHelper themer;

    private final StringResolver localiser;

    private final ConnectRepository connectsService;

    private final Feature connectFeature;

    private final MutableLiveData<List<User2>> liveAttendees;

    private final AvatarLoader avatarLoader;

    /**
     * Next page to request, starting at 1; raised only after a page arrives for the current
     * generation, and reset to 1 on any query change.
     */
    private int pageNumber;

    /**
     * Search text sent with each page request; empty until the user types.
     */
    private String query;

    /**
     * Each argument is rejected through the Intrinsics checks if null. The page repository is not
     * built here; load() creates it after the remote lounge lookup succeeds.
     */
    public LoungeAttendeesPresenter(Activity activity, LoungeAttendeesFragment fragment, OrganisationLevel level, View view, ThemeHelper themer,
                                    StringResolver localiser, UserService userService, ConnectRepository connectsService,
                                    Feature connectFeature, MutableLiveData<List<User2>> liveAttendees) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(userService, "userService");
        Intrinsics.checkNotNullParameter(connectsService, "connectsService");
        Intrinsics.checkNotNullParameter(connectFeature, "connectFeature");
        Intrinsics.checkNotNullParameter(liveAttendees, "liveAttendees");
        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.connectsService = connectsService;
        this.connectFeature = connectFeature;
        this.liveAttendees = liveAttendees;
        this.avatarLoader = new AvatarLoader();
        this.pageNumber = 1;
        this.query = "";
    }

    /**
     * Requests pageNumber for the current query and appends it to the list. The request is skipped
     * while loadingAttendees is set; otherwise the loading label is shown and the flag is set
     * before the call. The current LiveData value is wrapped in a new UserList as the base, and
     * the reply is added onto that base and published as the new value. Example: 20 rows are shown
     * and page 2 returns 20 more, so the value becomes 40 rows and pageNumber goes to 3.
     */
    private final void fetchAttendeesPage() {
        if (!loadingAttendees) {
            ((TextView) this.view.findViewById(ViewIds.loading_text)).setVisibility(View.VISIBLE);
            loadingAttendees = true;
            List<User2> list = liveAttendees.getValue();
            // Held in an ObjectRef so the success callback below can reach the base list built
            // here.
            ObjectRef attendees = new ObjectRef();
            attendees.element = (
                    new UserList());
            if (list != null) {
                attendees.element = (
                        new UserList(list));
            }
            SyncRepository service = connectGroupService;
            // Captured so the callbacks can tell whether the query changed while the request was
            // out.
            final int generation = queryGeneration;
            if (service != null) {
                // The page number travels as the string value of the "page" parameter, alongside
                // the query text.
                service.execute("", "", query, MapsKt.mapOf(
                        new Pair("page", String.valueOf(pageNumber))), MapsKt.emptyMap(), new ResultCallback<UserList>() {

                    @Override
                    public void onError(List<String> list) {
                        // A stale error is ignored entirely, leaving the flag and the label to the
                        // newer request.
                        if (generation != queryGeneration) {
                            return;
                        }
                        // Clearing the flag lets the next scroll to the bottom retry the same
                        // page, since pageNumber was not advanced on error.
                        loadingAttendees = false;
                        ToastUtils.showToast(activity, localiser.getString("global.message.error"));
                        ((TextView) view.findViewById(ViewIds.loading_text)).setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(UserList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        if (generation != queryGeneration) {
                            return;
                        }
                        loadingAttendees = false;
                        // Advanced only on success for the current generation.
                        pageNumber++;
                        ((UserList) attendees.element).addAll(data);
                        getLiveAttendees().setValue((List<User2>) attendees.element);
                        ((TextView) view.findViewById(ViewIds.loading_text)).setVisibility(View.GONE);
                    }
                });
            } else {
                // Reached only if a page is requested before load() has built the repository; the
                // search callbacks check for null first to avoid this.
                Intrinsics.throwUninitializedPropertyAccessException("connectGroupService");
                throw null;
            }
        }
    }

    /**
     * Wires the list once the repository exists. It sets a vertical LinearLayoutManager, builds an
     * adapter fed from liveAttendees through ItemBinding with the user_card layout, and adds a
     * scroll listener for paging, then requests the first page. load() calls it only after
     * connectGroupService is assigned.
     */
    private final void setupRecyclerView() {
        ((RecyclerView) view.findViewById(ViewIds.lounge_attendees_list)).setLayoutManager(new LinearLayoutManager(activity));
        LiveDataSource<User2> source = Source.Companion.fromLiveData(liveAttendees, 0);
        // Styles each row with theme colours when its holder is set up, independent of the user
        // shown in it.
        final class StyleHolder extends Lambda implements Function2 {
            @Override
            public Object invoke(Object holder, Object position) {
                this.bind((Presenter.Holder)holder, ((Number)position).intValue());
                return Unit.INSTANCE;
            }

            public final void bind(Presenter.Holder holder, int position) {
                Intrinsics.checkNotNullParameter(holder, "holder");
                holder.itemView.setBackgroundColor(themer.getClearColor());
                themer.styleBodyText(CollectionsKt.listOf((TextView[])(new TextView[]{
                                (TextView)holder.itemView.findViewById(ViewIds.designation),
                                (TextView)holder.itemView.findViewById(ViewIds.company),
                                (TextView)holder.itemView.findViewById(ViewIds.status)
                        })),
                        CollectionsKt.listOf((TextView)holder.itemView.findViewById(ViewIds.name)));
                themer.styleFilledButtons(CollectionsKt.listOf((TextView)holder.itemView.findViewById(ViewIds.user_badge)));
                // The separator uses the body text colour passed through UiUtils.withAlpha with
                // 0.1.
                holder.itemView.findViewById(ViewIds.seperator).setBackgroundColor(UiUtils.withAlpha(themer.getBodyTextColor(), 0.1F));
            }

            StyleHolder() {
                super(2);
            }
        }
        // Opens the user's details in the fragment when a row is tapped; an element with no data
        // does nothing.
        final class ElementClickHandler extends Lambda implements Function3 {
            @Override
            public Object invoke(Object page, Object holder, Object element) {
                this.onClick((Page)page, (Presenter.Holder)holder, (Element<User2>)element);
                return Unit.INSTANCE;
            }

            public final void onClick(Page page, Presenter.Holder holder, Element<User2> element) {
                Intrinsics.checkNotNullParameter(page, "page");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(element, "element");
                User2 user = (User2)element.getData();
                if (user != null) {
                    fragment.showUserDetails(user);
                }
            }

            ElementClickHandler() {
                super(3);
            }
        }
        // Fills a row from one User2 and hides each optional line whose text is empty.
        final class UserBinder extends Lambda implements Function3 {
            @Override
            public Object invoke(Object ignoredView, Object holder, Object user) {
                this.bind((View)ignoredView, (Presenter.Holder)holder, (User2)user);
                return Unit.INSTANCE;
            }

            public final void bind(View ignoredView, Presenter.Holder holder, User2 user) {
                Intrinsics.checkNotNullParameter(ignoredView, "$noName_0");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(user, "user");
                LoungeAttendeesPresenter.this.avatarLoader.load((AvatarView)holder.itemView.findViewById(ViewIds.image), user.getAvatarUrl(), user.getName());
                ((TextView)holder.itemView.findViewById(ViewIds.name)).setText(user.getFullName());
                // The badge shows the host label only for admins and is hidden otherwise, so a
                // recycled row does not keep a badge from an earlier user.
                if(user.getAdmin()) {
                    ((TextView)holder.itemView.findViewById(ViewIds.user_badge)).setText(localiser.getString("attendee_card.labels.host"));
                    ((TextView)holder.itemView.findViewById(ViewIds.user_badge)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView)holder.itemView.findViewById(ViewIds.user_badge)).setVisibility(View.GONE);
                }
                // The same show-or-hide pattern applies to designation, company and status;
                // StringUtils.hasText decides whether a value counts as present.
                if(StringUtils.hasText(user.getDesignation())) {
                    ((TextView)holder.itemView.findViewById(ViewIds.designation)).setVisibility(View.VISIBLE);
                    ((TextView)holder.itemView.findViewById(ViewIds.designation)).setText(user.getDesignation());
                } else {
                    ((TextView)holder.itemView.findViewById(ViewIds.designation)).setVisibility(View.GONE);
                }
                if(StringUtils.hasText(user.getCompany())) {
                    ((TextView)holder.itemView.findViewById(ViewIds.company)).setVisibility(View.VISIBLE);
                    ((TextView)holder.itemView.findViewById(ViewIds.company)).setText(user.getCompany());
                } else {
                    ((TextView)holder.itemView.findViewById(ViewIds.company)).setVisibility(View.GONE);
                }
                if(StringUtils.hasText(user.getStatus())) {
                    ((TextView)holder.itemView.findViewById(ViewIds.status)).setVisibility(View.VISIBLE);
                    ((TextView)holder.itemView.findViewById(ViewIds.status)).setText(user.getStatus());
                } else {
                    ((TextView)holder.itemView.findViewById(ViewIds.status)).setVisibility(View.GONE);
                }
                // The separator is hidden only under the final row. Example: with 5 rows, the row
                // at adapter position 4 equals getItemCount() - 1 and loses its line, while
                // positions 0 to 3 keep it.
                int pos = holder.getAdapterPosition();
                if (pos == adapter.getItemCount() - 1) {
                    holder.itemView.findViewById(ViewIds.seperator).setVisibility(View.GONE);
                } else {
                    holder.itemView.findViewById(ViewIds.seperator).setVisibility(View.VISIBLE);
                }
            }

            UserBinder() {
                super(3);
            }
        }
        Adapter.Builder builder = (new Adapter.Builder(fragment, 0, 2, null)).addSource(source).addPresenter(new ItemBinding(activity, R.layout.user_card, 0, new StyleHolder(), new ElementClickHandler(), new UserBinder()));
        RecyclerView recyclerView = (RecyclerView)view.findViewById(ViewIds.lounge_attendees_list);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "view.lounge_attendees_list");
        // Stored so UserBinder can read the item count when deciding on separators.
        adapter = builder.into(recyclerView);
        ((RecyclerView)view.findViewById(ViewIds.lounge_attendees_list)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                // canScrollVertically(1) is false once the list cannot move further down. Together
                // with scroll state 0 this asks for the next page, and the loadingAttendees guard
                // drops repeated requests.
                if (!recyclerView.canScrollVertically(1) && newState == 0) {
                    LoungeAttendeesPresenter.this.fetchAttendeesPage();
                }

            }
        });
        // The first page is requested directly because the scroll listener only reacts once the
        // user scrolls.
        fetchAttendeesPage();
    }

    /**
     * Styles the loading label as body text and sets its localised loading string;
     * fetchAttendeesPage and its callbacks only toggle its visibility.
     */
    private final void showLoading() {
        themer.styleBodyText(CollectionsKt.listOf((TextView)view.findViewById(ViewIds.loading_text)), CollectionsKt.emptyList());
        ((TextView)view.findViewById(ViewIds.loading_text)).setText(localiser.getString("global.labels.loading"));
    }

    public final Activity getActivity() {
        return activity;
    }

    public final Feature getConnectFeature() {
        return connectFeature;
    }

    public final LoungeAttendeesFragment getFragment() {
        return fragment;
    }

    public final OrganisationLevel getLevel() {
        return level;
    }

    public final MutableLiveData<List<User2>> getLiveAttendees() {
        return liveAttendees;
    }

    public final StringResolver getLocaliser() {
        return localiser;
    }

    public final ThemeHelper getThemer() {
        return themer;
    }

    public final View getView() {
        return view;
    }

    /**
     * Starts the lounge lookup and binds the search bar, both only while roomLoaded is false. The
     * remote reply is used only if fragment.isReady(). An error reply is ignored, so roomLoaded
     * stays false and a later load() call tries again.
     */
    public void load() {
        if (!roomLoaded) {
            connectsService.fetchRemote(new ResultCallback<PostList6>() {
                @Override
                public void onError(List<String> errors) {
                }

                @Override
                public void onSuccess(PostList6 data) {
                    // Stays null unless a group whose isLounge() is true is found; the loop keeps
                    // the first such group.
                    Section conversationGroup = null;
                    Intrinsics.checkNotNullParameter(data, "data");
                    // A reply arriving while the fragment is not ready is dropped, leaving
                    // roomLoaded false.
                    if (fragment.isReady()) {
                        ConnectGroupsUser connectGroupsUser = data.single();
                        if (connectGroupsUser != null) {
                            Iterable groups = connectGroupsUser.getConnectGroups();
                            if (groups != null) {
                                for (Object candidate : groups) {
                                    if (((Section) candidate).getGroup().isLounge()) {
                                        conversationGroup = (Section) candidate;
                                        break;
                                    }
                                }
                            }
                            final Section roomSection = conversationGroup;
                            if (roomSection != null) {
                                String featureId = LoungeAttendeesPresenter.this.getConnectFeature().getId();
                                // Throws if the feature has no id, since the repository is built
                                // with it.
                                Intrinsics.checkNotNull(featureId);
                                connectGroupService = new ConnectGroupUsersRepository(
                                        LoungeAttendeesPresenter.this.getActivity(),
                                        LoungeAttendeesPresenter.this.getLevel(),
                                        featureId,
                                        connectGroupsUser.getIdentity(),
                                        roomSection.getId());
                                // Marked loaded before the list is built, so later load() calls
                                // skip both the lookup and the search bar binding.
                                roomLoaded = true;
                                showLoading();
                                setupRecyclerView();
                            }
                        }
                    }
                }
            });
            // The search bar is bound right away, before the remote reply; its callbacks reset
            // state even while the repository is not built, and they fetch only once it exists.
            conversationLoader = new SearchBar();
            conversationLoader.bind(this.activity, this.view, this.themer, Boolean.FALSE, 1000, new SearchCallback() {
                @Override
                protected void onSearchClosed() {
                    // Closing the search drops the query and refetches page 1 of the unfiltered
                    // list, with the same reset and generation bump as a text change.
                    pageNumber = 1;
                    query = "";
                    queryGeneration++;
                    // Clearing the flag lets the new request start even though an older one may
                    // still be out.
                    loadingAttendees = false;
                    getLiveAttendees().setValue(new UserList());
                    if (connectGroupService != null) {
                        fetchAttendeesPage();
                    }
                }

                @Override
                protected void onSearchOpened() {
                }

                @Override
                protected void onTextChanged(String s) {
                    Intrinsics.checkNotNullParameter(s, "s");
                    // Each text change clears the list and asks for page 1 of the new text. If a
                    // request is still in flight, its reply is discarded.
                    pageNumber = 1;
                    query = s;
                    queryGeneration++;
                    loadingAttendees = false;
                    // Publishing an empty list before the fetch makes it the base that the new
                    // first page is appended to.
                    getLiveAttendees().setValue(new UserList());
                    if (connectGroupService != null) {
                        fetchAttendeesPage();
                    }
                }
            });
        }
    }
}
