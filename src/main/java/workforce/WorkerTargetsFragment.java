/*
 * Screen that shows one worker's targets, achievements and incentives for a chosen month, plus an
 * overlay that breaks a single target field down by amount. onCreate reads the feature id,
 * optional worker JSON and optional ISO period from the arguments, falls back to the signed-in
 * user and today, and builds three loaders. After inflation, loadJobData fetches the job
 * configuration in the background, then builds three section controllers and pushes the current
 * period into them through refreshSections. Picking a month resets selectedPeriod to that month's
 * first day and reloads everything. showTargetField opens the overlay, and its spinner switches
 * between breakdown fields.
 */
package workforce;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.avatar.AvatarLoader;

import app.events2.RefreshAction;

import app.feature.FragmentGuard;
import app.feature.JobTargetsManager;
import app.feature.JobsConfigFeed;
import app.feature.WorkerIncentivesLoader;

import app.json.JsonHelper;

import presenters.ItemBinding;

import app.pickers.MonthYearPickerModal;

import app.incentives.JobIncentivesPanel;
import app.incentives.JobTargetsCard;
import app.incentives.SubordinateTargetAchController;

import app.ui.ViewIds;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import app.util.DateUtils;
import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;

import io.aida.plato.activities.workforce.target_ach_focus.WorkerSetTargetsModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.components.dialogpinners.SingleSpinner;
import io.aida.plato.models.FieldProgress;
import io.aida.plato.models.JobField;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.User2;
import io.sentry.Sentry;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public final class WorkerTargetsFragment
  extends BaseStarterFragment
{
  /**
   * Starts as a model over an empty JSON object until loadJobData's callback replaces it with the
   * fetched configuration.
   */
  private JobModel jobConfiguration;
  /**
   * Month on screen. Only its year and month are formatted, but the day is whatever the argument
   * or LocalDate.now gave, until a pick resets it to day 1.
   */
  private LocalDate selectedPeriod;
  /**
   * Tinted in onCreate with the theme's secondary colour, and placed in its image view by
   * applyTheme.
   */
  private Bitmap periodIcon;
  private Bitmap moreArrow;
  private WorkerIncentivesLoader jobIncentivesService;
  private JobsConfigFeed jobConfigurationService;
  /**
   * This field and the next two are built in loadJobData's callback and stay null before it runs.
   * refreshSections dereferences all three, so it needs that callback to have completed.
   */
  private JobTargetsCard targetsAndAchievements;
  private SubordinateTargetAchController subordinatesTargetsAndAchievements;
  private JobIncentivesPanel myIncentives;
  /**
   * Worker whose data is shown: the parsed "worker" argument, or else the signed-in user.
   */
  private User2 worker;
  private final AvatarLoader avatarLoader = new AvatarLoader();
  private JobTargetsManager jobTargetsService;
  private String featureId;

  public WorkerTargetsFragment() {
    jobConfiguration = new JobModel(new JSONObject());
  }

  /**
   * Gives the year and two-digit month joined by a dash; for example, a period in month 3 yields
   * the year followed by "-03". The targets card, the incentives panel and the set-targets intent
   * all receive this string.
   */
  public final String formatSelectedPeriod() {
    DateTimeFormatter periodFormatter = DateTimeFormatter.ofPattern("y-MM", Locale.ENGLISH);
    String isoString = periodFormatter.format(this.selectedPeriod);
    return isoString;
  }

  /**
   * GONE removes the container from layout entirely rather than leaving blank space.
   */
  public final void setSubordinatesVisible(boolean visible) {
    if (visible) {
      View root = this.getView();
      ((ConstraintLayout) (root == null ? null : root.findViewById(ViewIds.subordinates_set_target_container))).setVisibility(View.VISIBLE);
    } else {
      View root = this.getView();
      ((ConstraintLayout) (root == null ? null : root.findViewById(ViewIds.subordinates_set_target_container))).setVisibility(View.GONE);
    }

  }

  /**
   * Shows the overlay and its scrim, and fills in the field name and total. It then resets the
   * list, label, spinner and divider to visible and both empty texts to gone before choosing a
   * state. The state depends on whether the field has any achievement breakdown.
   */
  public final void showTargetField(final FieldProgress targetField) {
    View root = this.getView();
    ((ConstraintLayout) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown))).setVisibility(View.VISIBLE);
    root = this.getView();
    (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_close_overlay)).setVisibility(View.VISIBLE);
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_field_name))).setText(targetField.getFieldName());
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_field_total))).setText(targetField.getTotalLabel());
    root = this.getView();
    ((RecyclerView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_list))).setVisibility(View.VISIBLE);
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_target_label))).setVisibility(View.VISIBLE);
    root = this.getView();
    ((SingleSpinner) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_spinner))).setVisibility(View.VISIBLE);
    root = this.getView();
    (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_divider)).setVisibility(View.VISIBLE);
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_breakdown_empty))).setVisibility(View.GONE);
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_achievement_empty))).setVisibility(View.GONE);
    // The breakdown maps each breakdown field to a label-to-amount map. An empty outer map hides
    // the list, label, spinner and divider and shows the achievement-empty text instead.
    if (!targetField.getAchievementBreakdown().isEmpty()) {
      ArrayAdapter breakdownSpinnerAdapter = new ArrayAdapter(this.requireActivity(), android.R.layout.simple_spinner_item);
      Set<JobField> breakdownFields = targetField.getAchievementBreakdown().keySet();
      // The key set is copied to a list so it can be ordered by position and indexed by spinner
      // position. The spinner labels, the index search below and onTargetFieldSelected all rely on
      // this one order.
      final List<JobField> breakdownFieldsList = CollectionsKt.toList(breakdownFields);
      // A list of zero or one field is already in order, so sorting is skipped.
      if (breakdownFieldsList.size() > 1) {
        CollectionsKt.sortWith(breakdownFieldsList, new AchievementComparator<>());
      }

      // Held in a Ref so the spinner callback and the code below share one mutable selection.
      final Ref.ObjectRef<JobField> selectedField = new Ref.ObjectRef<>();
      // The initial selection is the first field in position order.
      selectedField.element = CollectionsKt.firstOrNull(breakdownFieldsList);
      // Adds one spinner option per field, in list order, so option position equals list index.
      for (JobField fieldType : breakdownFieldsList) {
        breakdownSpinnerAdapter.add(fieldType.getName());
      }

      // Each pick goes to onTargetFieldSelected with the shared selection, the sorted list and
      // this field's progress.
      root = this.getView();
      ((SingleSpinner) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_spinner)))
        .setOptions(breakdownSpinnerAdapter, pos -> onTargetFieldSelected(selectedField, breakdownFieldsList, targetField, pos));
      // Because the selection is the list's first element, the id search matches at index 0 and
      // the spinner shows the first option.
      if (selectedField.element != null) {
        int lastIndex = breakdownFieldsList.size() - 1;
        for (int index = 0; index <= lastIndex; index++) {
          String fieldId = breakdownFieldsList.get(index).getId();
          if (Objects.equals(selectedField.element.getId(), fieldId)) {
            root = this.getView();
            ((SingleSpinner) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_spinner))).setSelected(Integer.valueOf(index));
            break;
          }
        }

        // A missing map leaves the list visible but not filled by this call. An empty map swaps
        // the list for the breakdown-empty text. Any other map is shown as rows.
        HashMap<String, Integer> breakdown = targetField.getAchievementBreakdown().get(selectedField.element);
        if (breakdown != null) {
          if (!breakdown.isEmpty()) {
            this.showAchievementBreakdown(breakdown);
          } else {
            root = this.getView();
            ((RecyclerView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_list))).setVisibility(View.GONE);
            root = this.getView();
            ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_breakdown_empty))).setVisibility(View.VISIBLE);
          }
        }
      }
    } else {
      root = this.getView();
      ((RecyclerView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_list))).setVisibility(View.GONE);
      root = this.getView();
      ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_target_label))).setVisibility(View.GONE);
      root = this.getView();
      ((SingleSpinner) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_spinner))).setVisibility(View.GONE);
      root = this.getView();
      (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_divider)).setVisibility(View.GONE);
      root = this.getView();
      ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_achievement_empty))).setVisibility(View.VISIBLE);
    }

  }

  /**
   * Rebuilds the adapter on every call with a vertical LinearLayoutManager and a single source
   * holding the map's entries. Rows follow HashMap iteration order, so they have no set order.
   */
  private void showAchievementBreakdown(HashMap<String, Integer> hashMap) {
    View root = this.getView();
    RecyclerView recyclerView = (RecyclerView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_list));
    recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
    Set<Map.Entry<String, Integer>> entries = hashMap.entrySet();
    // Tags every entry with element type 0.
    Adapter.Builder adapterBuilder = new Adapter.Builder(this, 0, 2, null)
      .addSource(Source.Companion.fromList(CollectionsKt.toList(entries), 0));
    FragmentActivity activity = this.requireActivity();

    // Styles each row once its holder is created.
    final class BreakdownItemBinder extends Lambda implements Function2 {
      /**
       * Arity 2: the holder and its element type.
       */
      BreakdownItemBinder() {
        super(2);
      }

      @Override
      public Object invoke(Object holder, Object elementType) {
        // The element type arrives as a boxed Number and is unboxed before binding.
        this.bindHolder((Presenter.Holder) holder, ((Number) elementType).intValue());
        return Unit.INSTANCE;
      }

      public final void bindHolder(Presenter.Holder holder, int elementType) {
        // The themer is read through the enclosing fragment on each call, so rows use the theme
        // current at bind time.
        ThemeHelper themer = WorkerTargetsFragment.this.getThemer();
        ConstraintLayout layout = (ConstraintLayout) holder.itemView.findViewById(ViewIds.workforce_ach_breakdown_list_item_container);
        // Styles the row container as a card, passing the label and the value views as the two
        // view lists.
        themer.styleCardWithAccentText(layout,
          CollectionsKt.listOf((TextView) holder.itemView.findViewById(ViewIds.workforce_ach_breakdown_list_item_label)),
          CollectionsKt.listOf((TextView) holder.itemView.findViewById(ViewIds.workforce_ach_breakdown_list_item_value)));
        // The marker strip takes the accent text colour directly.
        holder.itemView.findViewById(ViewIds.workforce_ach_breakdown_list_item_marker)
          .setBackgroundColor(WorkerTargetsFragment.this.getThemer().getAccentTextColor());
      }
    }

    BreakdownItemBinder itemBinder = new BreakdownItemBinder();
    BreakdownPageBinder pageBinder = BreakdownPageBinder.INSTANCE;
    BreakdownRowBinder rowBinder = BreakdownRowBinder.INSTANCE;
    // Hands ItemBinding the row layout plus three callbacks: the styler above, the no-op
    // BreakdownPageBinder, and BreakdownRowBinder, which writes each entry's label and formatted
    // amount.
    Adapter.Builder presenterBuilder = adapterBuilder.addPresenter(new ItemBinding<>(activity,
      R.layout.workforce_ach_breakdown_list_item, 0, itemBinder, pageBinder, rowBinder));
    root = this.getView();
    // Attaches the built adapter to the same breakdown list the layout manager was set on.
    presenterBuilder.into((RecyclerView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_list)));
  }

  @Override
  protected int contentLayoutId() {
    return R.layout.workforce_worker_target_ach;
  }

  @Override
  protected void bindViews() {
    // Wires three clicks: the overlay's close button, the set-targets container and the period
    // selector.
    View root = this.getView();
    View closeButton = root == null ? null : root.findViewById(ViewIds.achievement_breakdown_close);
    ((Button) closeButton).setOnClickListener(it -> onHideDetailsClick(it));
    root = this.getView();
    ((ConstraintLayout) (root == null ? null : root.findViewById(ViewIds.subordinates_set_target_container)))
      .setOnClickListener(it -> onSetTargetsClick(it));
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.workforce_period_selector)))
      .setOnClickListener(it -> onPeriodClick(it));
  }

  /**
   * Hides the set-targets container when the shown worker is not the signed-in user, then fetches
   * the job configuration. All view filling and section setup happens in the callback.
   */
  private void loadJobData() {
    String workerId = this.worker.getId();
    User2 currentUser = this.getUserService().currentUser();
    // With no signed-in user, the worker counts as different unless its own id is also null.
    if (!Objects.equals(workerId, currentUser == null ? null : currentUser.getId())) {
      View root = this.getView();
      ((ConstraintLayout) (root == null ? null : root.findViewById(ViewIds.subordinates_set_target_container))).setVisibility(View.GONE);
    }

    // The result arrives through FragmentGuard, which is tied to this fragment.
    this.jobConfigurationService.loadInBackground(new FragmentGuard<JobModel>(this) {
      @Override
      public void onFragmentReady(boolean isAdded, JobModel data) {
        // requireActivity and requireView throw IllegalStateException when the fragment has no
        // activity or view. Such a failure is reported to Sentry and stops the rest of the setup,
        // and sections built before the failure stay in place.
        try {
          WorkerTargetsFragment.this.jobConfiguration = data;
          // English "MMM y", upper-cased afterwards, so month 3 shows as "MAR" followed by the
          // year.
          DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("MMM y", Locale.ENGLISH);
          View root = WorkerTargetsFragment.this.getView();
          TextView periodSelector = (TextView) (root == null ? null : root.findViewById(ViewIds.workforce_period_selector));
          String rawText = WorkerTargetsFragment.this.selectedPeriod.format(dateTimeFormatter).toUpperCase();
          periodSelector.setText(rawText);
          root = WorkerTargetsFragment.this.getView();
          AvatarView avatarView = (AvatarView) (root == null ? null : root.findViewById(ViewIds.worker_avatar));
          // The avatar is loaded from the worker's photo URL, with the first name also given to
          // the loader.
          WorkerTargetsFragment.this.avatarLoader.loadAvatar(avatarView, WorkerTargetsFragment.this.worker.getPhotoUrl(), WorkerTargetsFragment.this.worker.getFirstName());
          root = WorkerTargetsFragment.this.getView();
          ((TextView) (root == null ? null : root.findViewById(ViewIds.worker_name))).setText(WorkerTargetsFragment.this.worker.getFullName());
          root = WorkerTargetsFragment.this.getView();
          ((TextView) (root == null ? null : root.findViewById(ViewIds.worker_profile_description))).setText(WorkerTargetsFragment.this.worker.getDesignation());

          // Every load builds fresh controllers over the same view and configuration. A period
          // change, which runs onPeriodPicked and then loadJobData, therefore replaces all three
          // sections.
          WorkerTargetsFragment.this.targetsAndAchievements = new JobTargetsCard(
            WorkerTargetsFragment.this.requireActivity(),
            WorkerTargetsFragment.this.requireView(),
            WorkerTargetsFragment.this,
            WorkerTargetsFragment.this.getThemer(),
            WorkerTargetsFragment.this.getLocaliser(),
            WorkerTargetsFragment.this.jobConfiguration,
            WorkerTargetsFragment.this.worker,
            WorkerTargetsFragment.this.jobTargetsService);
          WorkerTargetsFragment.this.targetsAndAchievements.initialize();

          WorkerTargetsFragment.this.subordinatesTargetsAndAchievements = new SubordinateTargetAchController(
            WorkerTargetsFragment.this.requireActivity(),
            WorkerTargetsFragment.this.requireView(),
            WorkerTargetsFragment.this.getLevel(),
            WorkerTargetsFragment.this,
            WorkerTargetsFragment.this.getThemer(),
            WorkerTargetsFragment.this.getLocaliser(),
            WorkerTargetsFragment.this.jobConfiguration,
            WorkerTargetsFragment.this.worker,
            WorkerTargetsFragment.this.jobTargetsService,
            WorkerTargetsFragment.this.featureId);
          // The subordinates controller gets the level and the feature id, which the other two
          // sections are not given.
          WorkerTargetsFragment.this.subordinatesTargetsAndAchievements.start();

          WorkerTargetsFragment.this.myIncentives = new JobIncentivesPanel(
            WorkerTargetsFragment.this.requireActivity(),
            WorkerTargetsFragment.this.requireView(),
            WorkerTargetsFragment.this,
            WorkerTargetsFragment.this.getThemer(),
            WorkerTargetsFragment.this.getLocaliser(),
            WorkerTargetsFragment.this.jobConfiguration,
            WorkerTargetsFragment.this.worker,
            WorkerTargetsFragment.this.jobIncentivesService);
          WorkerTargetsFragment.this.myIncentives.initialize();

          // Runs only after all three controllers exist, pushing the current period into each.
          WorkerTargetsFragment.this.refreshSections();
          WorkerTargetsFragment.this.showTooltipIfNeeded();
        } catch (IllegalStateException e) {
          Sentry.captureException(e);
        }

      }
    });
  }

  /**
   * The targets card and the incentives panel get the year-month string, while the subordinates
   * controller gets the LocalDate itself.
   */
  private void refreshSections() {
    this.targetsAndAchievements.onPeriodSelected(this.formatSelectedPeriod());
    this.subordinatesTargetsAndAchievements.onPeriodSelected(this.selectedPeriod);
    this.myIncentives.setPeriod(this.formatSelectedPeriod());
  }

  /**
   * Needs loadJobData's callback to have built the sections first.
   */
  public void refresh() {
    this.refreshSections();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both the arguments and "feature_id" are required. requireNonNull throws NullPointerException
    // before any loader is built when either is missing.
    Bundle extras = Objects.requireNonNull(this.getArguments());
    this.featureId = Objects.requireNonNull(extras.getString("feature_id"));
    // All three loaders share the activity, the feature id and the level.
    this.jobConfigurationService = new JobsConfigFeed(this.requireActivity(), this.featureId, this.getLevel());
    this.jobTargetsService = new JobTargetsManager(this.requireActivity(), this.featureId, this.getLevel());
    this.jobIncentivesService = new WorkerIncentivesLoader(this.requireActivity(), this.featureId, this.getLevel());
    String workerParam = extras.getString("worker");
    User2 worker;
    if (workerParam == null) {
      worker = null;
    } else {
      // A present "worker" string is parsed as JSON into a User2.
      JSONObject workerJson = JsonHelper.INSTANCE.parseObject(workerParam);
      worker = new User2(workerJson);
    }

    if (worker == null) {
      // Falls back to the signed-in user, and throws if there is none.
      worker = Objects.requireNonNull(this.getUserService().currentUser());
    }
    this.worker = worker;

    String periodParam = extras.getString("period");
    LocalDate period = null;
    if (periodParam != null) {
      period = DateUtils.parseIsoDate(periodParam);
    }

    // An absent "period" argument, or a null result from parseIsoDate, falls back to today.
    if (period == null) {
      period = LocalDate.now();
    }

    this.selectedPeriod = period;
    // Both icons are tinted once here with the secondary colour, and applyTheme sets them on their
    // image views.
    this.moreArrow = UiUtils.setIconColor(this.getActivity(), R.drawable.faqs_more, this.getThemer().getSecondaryColor());
    this.periodIcon = UiUtils.setIconColor(this.getActivity(), R.drawable.agenda_selected, this.getThemer().getSecondaryColor());
  }

  @Override
  protected void onViewInflated() {
    // Loading starts only after inflation, because the callback fills views found through getView.
    this.loadJobData();
  }

  @Override
  public void applyTheme() {
    ThemeHelper themer = this.getThemer();
    View root = this.getView();
    View container = root == null ? null : root.findViewById(ViewIds.container);
    // The period card gets an empty first list and only the period selector in its second.
    List emptyViews = CollectionsKt.emptyList();
    root = this.getView();
    themer.styleCardWithText(container, emptyViews, CollectionsKt.listOf(root == null ? null : root.findViewById(ViewIds.workforce_period_selector)));

    themer = this.getThemer();
    root = this.getView();
    container = root == null ? null : root.findViewById(ViewIds.subordinates_set_target_container);
    emptyViews = CollectionsKt.emptyList();
    root = this.getView();
    themer.styleCardWithAccentText(container, emptyViews, CollectionsKt.listOf(root == null ? null : root.findViewById(ViewIds.set_targets_cta_label)));

    themer = this.getThemer();
    root = this.getView();
    container = root == null ? null : root.findViewById(ViewIds.worker_profile_container);
    root = this.getView();
    List descriptionViews = CollectionsKt.listOf(root == null ? null : root.findViewById(ViewIds.worker_profile_description));
    root = this.getView();
    themer.styleCardWithAccentText(container, descriptionViews, CollectionsKt.listOf(root == null ? null : root.findViewById(ViewIds.worker_name)));

    root = this.getView();
    ImageView arrowView = (ImageView) (root == null ? null : root.findViewById(ViewIds.subordinates_set_target_arrow));
    arrowView.setImageBitmap(this.moreArrow);
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.set_targets_cta_label))).setTextColor(this.getThemer().getSecondaryColor());
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.set_targets_cta_label))).setText(this.getLocaliser().getString("jobs.tarach.set_targets"));
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.workforce_period_selector))).setTextColor(this.getThemer().getSecondaryColor());

    themer = this.getThemer();
    root = this.getView();
    container = root == null ? null : root.findViewById(ViewIds.achievement_breakdown);
    // The overlay's label views are the two empty texts and the breakdown-by label.
    TextView[] labelViews = new TextView[3];
    root = this.getView();
    labelViews[0] = (TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_breakdown_empty));
    root = this.getView();
    labelViews[1] = (TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_achievement_empty));
    root = this.getView();
    labelViews[2] = (TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_target_label));
    List labelList = CollectionsKt.<TextView>listOf(labelViews);
    TextView[] accentViews = new TextView[3];
    root = this.getView();
    accentViews[0] = (TextView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_field_name));
    root = this.getView();
    accentViews[1] = (TextView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_field_total));
    root = this.getView();
    // The spinner is styled as a TextView here, so this cast needs SingleSpinner to be a TextView
    // subtype.
    accentViews[2] = (TextView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_spinner));
    themer.styleCardWithAccentText(container, labelList, CollectionsKt.<TextView>listOf(accentViews));

    themer = this.getThemer();
    root = this.getView();
    themer.styleSecondaryButtons(CollectionsKt.listOf(root == null ? null : root.findViewById(ViewIds.achievement_breakdown_close)));
    root = this.getView();
    (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_divider_vert)).setBackgroundColor(UiUtils.withAlpha(this.getThemer().getAccentTextColor(), 0.1F));
    root = this.getView();
    (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_divider)).setBackgroundColor(UiUtils.withAlpha(this.getThemer().getAccentTextColor(), 0.1F));
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_target_label))).setText(this.getLocaliser().getString("jobs.tarach.breakdown_by"));
    root = this.getView();
    ((Button) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_close))).setText(this.getLocaliser().getString("jobs.tarach.breakdown_close"));
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_breakdown_empty))).setText(this.getLocaliser().getString("jobs.tarach.no_breakdown"));
    root = this.getView();
    ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_achievement_empty))).setText(this.getLocaliser().getString("jobs.tarach.no_breakdown"));
    root = this.getView();
    (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_close_overlay)).setBackgroundColor(UiUtils.withAlpha(this.getThemer().getDarkScrimColor(), 0.5F));
    root = this.getView();
    ImageView periodIconView = (ImageView) (root == null ? null : root.findViewById(ViewIds.workforce_period_icon));
    periodIconView.setImageBitmap(this.periodIcon);
    root = this.getView();
    ((ConstraintLayout) (root == null ? null : root.findViewById(ViewIds.subordinates_set_target_container))).setVisibility(View.GONE);
  }

  @Override
  public void initViews() {
    ThemeHelper themer = this.getThemer();
    View view = this.requireView();
    // Paints the themed background on the fragment's root view.
    themer.styleBackground(view);
  }

  @Override
  public void refresh(RefreshAction action) {
    // The action is ignored, and every refresh re-pushes the current period to all sections.
    this.refresh();
  }

  /**
   * pos indexes the same sorted list whose names fill the spinner, so a position maps directly to
   * its field.
   */
  private void onTargetFieldSelected(Ref.ObjectRef<JobField> selectedField, List<JobField> breakdownFieldsList, FieldProgress targetField, int pos) {
    selectedField.element = breakdownFieldsList.get(pos);
    HashMap<String, Integer> breakdown = targetField.getAchievementBreakdown().get(selectedField.element);
    // A field with no map keeps the previous list. An empty map hides the list and shows the
    // "breakdown empty" text.
    if (breakdown != null) {
      View root = this.getView();
      ((RecyclerView) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_list))).setVisibility(breakdown.isEmpty() ? View.GONE : View.VISIBLE);
      root = this.getView();
      ((TextView) (root == null ? null : root.findViewById(ViewIds.target_ach_breakdown_empty))).setVisibility(breakdown.isEmpty() ? View.VISIBLE : View.GONE);
      // Rebuilds the adapter even for an empty map, leaving a hidden list with no rows.
      this.showAchievementBreakdown(breakdown);
    }

  }

  /**
   * Hides the overlay and its scrim, leaving their contents as they were until the next
   * showTargetField.
   */
  private void onHideDetailsClick(View it) {
    View root = this.getView();
    ((ConstraintLayout) (root == null ? null : root.findViewById(ViewIds.achievement_breakdown))).setVisibility(View.GONE);
    root = this.getView();
    (root == null ? null : root.findViewById(ViewIds.achievement_breakdown_close_overlay)).setVisibility(View.GONE);
  }

  private void onSetTargetsClick(View it) {
    Intent intent = new Intent(this.getActivity(), WorkerSetTargetsModalActivity.class);
    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("MMM y", Locale.ENGLISH);
    (new IntentExtrasBuilder(intent)).putLevel(this.getLevel()).putString("feature_id", this.featureId).putString("period_label", this.selectedPeriod.format(dateTimeFormatter).toUpperCase()).putString("period", this.formatSelectedPeriod()).applyExtras();
    // requireActivity throws IllegalStateException if the fragment is detached.
    this.requireActivity().startActivity(intent);
  }

  private void onPeriodClick(View it) {
    // The picker expects a zero-based month.
    int month = this.selectedPeriod.getMonthValue() - 1;
    // The picker opens on the current month and year, and its listener is set after show.
    MonthYearPickerModal periodPicker = MonthYearPickerModal.newInstance(month, this.selectedPeriod.getYear());
    periodPicker.show(this.getChildFragmentManager(), null);
    // onPeriodPicked adds one back, so the month the listener reports is treated as zero-based.
    periodPicker.setOnPeriodSelectedListener((year, monthIndex) -> onPeriodPicked(year, monthIndex));
  }

  private void onPeriodPicked(int year, int month) {
    // The day is fixed to 1; for example, a picked index of 11 becomes month 12, day 1. The reload
    // then rebuilds every section for the new period.
    this.selectedPeriod = LocalDate.of(year, month + 1, 1);
    this.loadJobData();
  }
}
