/*
 * Lists the engagement items of one feature and keeps the list current. onCreate reads the feature
 * id and builds the repository, and onLayoutReady then calls loadItems, which loads the items in
 * the background and wires a fresh adapter into the list. refresh fetches from the server and
 * reloads only when the fetched list differs from the shown one. While the view exists, the
 * fragment listens on the EventBus for poll updates and patches the matching row through the
 * adapter.
 */
package app.engagement;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events2.RefreshAction;
import app.json.JsonHelper;
import app.likes.ItemTypePair;
import app.recycler.RecyclerUtils;
import app.feature.EngagementRepository;
import app.feature.FragmentGuard;
import app.feature.ResultCallback;
import app.sync.SyncRepository;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.view.ViewIds;

import de.greenrobot.event.EventBus;

import io.aida.plato.models.EngagementItemList;
import io.aida.plato.models.Poll;
import io.aida.plato.org.R;

import java.util.List;
import java.util.Objects;

public final class EngagementItemsFragment extends BaseStarterFragment {
 private String featureId;
 private SyncRepository engagementItemsService;
 /**
  * Starts as an empty list, so refresh has something to compare against before the first load
  * finishes.
  */
 private EngagementItemList items = new EngagementItemList();
 private EngagementAdapter adapter;

 @Override
 protected int contentLayoutId() {
  return R.layout.engagement_items;
 }

 private final void loadItems() {
  if (isReady()) {
   engagementItemsService.loadInBackground(new FragmentGuard<EngagementItemList>(this) {
    @Override
    public void onFragmentReady(boolean dataValid, EngagementItemList data) {
     items = data;
     EngagementItemsFragment fragment = EngagementItemsFragment.this;
     // A new adapter is built on every load, holding the same list object as items, so updates
     // made through updateItem are seen in items as well.
     adapter = new EngagementAdapter(fragment.requireActivity(), fragment.getLevel(), featureId, items);
     LinearLayoutManager manager = new LinearLayoutManager(fragment.getActivity());
     View view1 = fragment.getView();
     ((RecyclerView) (view1 == null ? null : view1.findViewById(ViewIds.list))).setLayoutManager(manager);
     View view2 = fragment.getView();
     ((RecyclerView) (view2 == null ? null : view2.findViewById(ViewIds.list))).setHasFixedSize(true);
     View view3 = fragment.getView();
     RecyclerView recyclerView = (RecyclerView) (view3 == null ? null : view3.findViewById(ViewIds.list));
     // The RecyclerView holds whatever wrapAdapter returns rather than the bare adapter.
     recyclerView.setAdapter(fragment.wrapAdapter(Objects.requireNonNull(adapter)));
     fragment.showTooltipIfNeeded();
    }
   });
  }
 }

 @Override
 protected void onLayoutReady() {
  loadItems();
 }

 @Override
 public void reload() {
  // Passes an action that does nothing, so only the reload decision in refresh's onSuccess
  // matters.
  refresh(new RefreshAction() {
   @Override
   public void execute() {
   }
  });
 }

 public final void onEvent(ItemTypePair event) {
  // Only events whose type name matches the Poll type are handled; all others are ignored.
  if (Objects.equals(event.getType(), Poll.COMPANION.getTypeName())) {
   EngagementAdapter adapter = this.adapter;
   if (adapter != null) {
    // The adapter stays null until the first load completes, so events that arrive earlier are
    // dropped. The event's item text is parsed and rebuilt as a Poll, which updateItem then looks
    // up in the list.
    adapter.updateItem(new Poll(JsonHelper.INSTANCE.parseObject(event.getItem())));
   }
  }
 }

 @Override
 public void onViewCreated(View view, Bundle savedInstanceState) {
  super.onViewCreated(view, savedInstanceState);
  // Registering here and unregistering in onDestroyView means onEvent runs only while the view
  // exists.
  EventBus.getDefault().register(this);
 }

 @Override
 public void onDestroyView() {
  EventBus.getDefault().unregister(this);
  super.onDestroyView();
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  Bundle extras = getArguments();
  // The "feature_id" argument is required; if the arguments or the id are missing, onCreate
  // throws.
  featureId = Objects.requireNonNull(extras.getString("feature_id"));
  engagementItemsService = new EngagementRepository(requireActivity(), featureId, getLevel());
 }

 @Override
 public void applyTheme() {
  ThemeHelper theme = getThemer();
  View requireView = requireView();
  theme.applyCardGradient(requireView);
 }

 @Override
 public void refresh(RefreshAction refreshAction) {
  engagementItemsService.fetchRemote(new ResultCallback<EngagementItemList>() {
   @Override
   public void onError(List<String> messages) {
   }

   @Override
   public void onSuccess(EngagementItemList data) {
    if (refreshAction != null) {
     // The caller's action runs before any reload, and only when the fetch succeeds.
     refreshAction.execute();
    }
    // The equality check skips rebuilding the adapter when nothing changed. loadItems then reloads
    // through the repository rather than using data directly.
    if (EngagementItemsFragment.this.isReady() && !Objects.equals(items, data)) {
     loadItems();
    }
   }
  });
 }

 public void scrollToTop() {
  View view = getView();
  RecyclerUtils.scrollToTop((RecyclerView) (view == null ? null : view.findViewById(ViewIds.list)));
 }

 @Override
 public void bindViews() {
  getSubscriptions().bind(this, getThemer());
 }
}
