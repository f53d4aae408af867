/*
 * Shows one exhibitor in a themed card with four switchable sections (details, people, downloads,
 * gallery), a website button, a chat button and a close button. onCreate builds the organisation,
 * exhibitor and conversation services. loadData fetches the exhibitor list, picks the entry
 * matching the fragment's item id and stores it in the exhibitor field. It then binds the title,
 * website and logo and creates the four section binders, opening on the details section. The
 * segment buttons route through showSection, which needs those binders, so section switching
 * assumes a successful load has already happened. The chat button asks the conversation service
 * for the exhibitor's conversation and opens it in a separate activity.
 */
package app.exhibitor2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.exhibitor.binders.ContactCardBinder;
import app.exhibitor.binders.ContentListBinder;
import app.exhibitor.binders.ExhibitorListBinder;
import app.exhibitor.binders.GalleryBinder;
import app.feature.ConversationRepository;
import app.feature.ExhibitorFeature;
import app.feature.FragmentGuard;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.ui.base.RetryLoadingFragment;
import app.ui.base.StringResolver;
import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.LevelBundleKt;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.views.ViewIds;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.squareup.picasso.Picasso;

import image.loader.ImageLoadTarget;

import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.ChoiceList;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import profile.dialog.ProfileDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExhibitorDetailFragment extends RetryLoadingFragment {
  private ExhibitorFeature exhibitorService;
  /**
   * Null until loadData finds a matching entry; bindExhibitorViews, onChatClick and onWebsiteClick
   * all dereference it.
   */
  private Exhibitor exhibitor;

  /**
   * The four section binders are created together in initSections and replaced on every successful
   * load; showSection calls start on one of them, so they must exist before any segment is tapped.
   */
  private ContentListBinder exhibitorSectionPeople;
  private ContactCardBinder exhibitorSectionInfo;
  private ExhibitorListBinder exhibitorSectionDownloads;
  private GalleryBinder exhibitorSectionsGallery;

  /**
   * Holds the close icon tinted in applyTheme, set on the close button there.
   */
  private Bitmap closeIcon;
  /**
   * Read from the organisation cache in onCreate; bindExhibitorViews uses its store icon as the
   * logo when the exhibitor has none.
   */
  private Organisation organisation;
  private ConversationRepository conversationsService;

  @Override
  protected int contentLayoutId () {
    return R.layout.lannelix_exhibitor;
  }

  @Override
  protected void loadData (boolean forceRefresh) {
    // forceRefresh is not passed on, so every load goes through the same fetch; the callback is
    // wrapped in a FragmentGuard bound to this fragment.
    this.exhibitorService.fetch(new FragmentGuard<ChoiceList>(this) {
      @Override
      public void onFragmentReady(
          boolean fragmentReady,
          ChoiceList page
      ) {
        // The lookup key is the fragment's item id, returned by getExhibitorName.
        Exhibitor data = page.findById(getExhibitorName(ExhibitorDetailFragment.this));
        // An id missing from the list counts as not found; onLoadFailed here only shows a toast,
        // and the exhibitor and sections stay unset.
        if (data == null) {
          ExhibitorDetailFragment.this.onLoadFailed(true);
        } else {
          ExhibitorDetailFragment.setExhibitor(ExhibitorDetailFragment.this, data);
          showExhibitorData(ExhibitorDetailFragment.this);
        }
        // Runs after both branches, so the loading indicator is hidden whether or not the
        // exhibitor was found.
        finishLoading(ExhibitorDetailFragment.this);
      }
    });
  }

  /**
   * Each control is wired to a static handler that takes the fragment explicitly. Handlers that
   * read the exhibitor or section binders therefore depend on loadData having succeeded.
   */
  @Override
  public void bindViews () {
    ((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_info_button)).setOnClickListener(view -> onInfoClick(ExhibitorDetailFragment.this, view));
    ((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_people_button)).setOnClickListener(view -> onPeopleClick(ExhibitorDetailFragment.this, view));
    ((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_downloads_button)).setOnClickListener(view -> onDownloadsClick(ExhibitorDetailFragment.this, view));
    ((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_gallery_button)).setOnClickListener(view -> onGalleryClick(ExhibitorDetailFragment.this, view));
    ((FloatingActionButton) requireView().findViewById(ViewIds.chat_button)).setOnClickListener(view -> onChatClick(ExhibitorDetailFragment.this, view));
    ((Button) requireView().findViewById(ViewIds.website_button)).setOnClickListener(view -> onWebsiteClick(ExhibitorDetailFragment.this, view));
    ((ImageView) requireView().findViewById(ViewIds.close_button)).setOnClickListener(view -> onCloseClick(ExhibitorDetailFragment.this, view));
  }

  @Override
  public void initViews () {
  }

  @Override
  public void applyTheme () {
    // Gradient first, then the card with the title in the accent text colour, then the top bar
    // with no extra text or button views.
    this.getThemer().applyCardGradient(requireView());
    this.getThemer().styleCardWithAccentText(
        requireView().findViewById(ViewIds.card),
        Collections.singletonList(requireView().findViewById(ViewIds.title)),
        new ArrayList<>()
    );
    this.getThemer().styleCard(
        requireView().findViewById(ViewIds.exhibitor_top_bar),
        Collections.emptyList(),
        Collections.emptyList()
    );

    // The close icon is tinted with the text-on-primary colour so it stays readable on the
    // primary-coloured top bar.
    this.closeIcon = UiUtils.setIconColor(
        getActivity(),
        R.drawable.modal_close,
        this.getThemer().getTextOnPrimaryColor()
    );
    ((ImageView) requireView().findViewById(ViewIds.close_button)).setImageBitmap(this.closeIcon);
    ((SegmentedButtonGroup) requireView().findViewById(ViewIds.segmented_group)).setBorder(
        UiUtils.dpToPx(requireActivity(), 1),
        this.getThemer().getSecondaryColor(),
        0,
        0
    );
    ((SegmentedButtonGroup) requireView().findViewById(ViewIds.segmented_group)).setDivider(
        this.getThemer().getSecondaryColor(),
        UiUtils.dpToPx(requireActivity(), 1),
        0,
        0
    );
    // All four segment buttons share one unselected and selected palette; see styleSegmentButton.
    this.styleSegmentButton((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_info_button));
    this.styleSegmentButton((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_gallery_button));
    this.styleSegmentButton((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_downloads_button));
    this.styleSegmentButton((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_people_button));
    this.getThemer().styleButtons(
        Collections.singletonList(requireView().findViewById(ViewIds.website_button)),
        this.getThemer().getSecondaryColor(),
        this.getThemer().getPrimaryTextColor(),
        this.getThemer().getSecondaryColor()
    );

    ((FloatingActionButton) requireView().findViewById(ViewIds.chat_button)).setColorNormal(this.getThemer().getSecondaryColor());
    // getActivity may be null once the fragment is detached, and then the BitmapDrawable is built
    // without resources.
    Activity activity = this.getActivity();
    ((FloatingActionButton) requireView().findViewById(ViewIds.chat_button)).setIconDrawable(new BitmapDrawable(
        activity == null ? null : activity.getResources(),
        UiUtils.setIconColor(
            getActivity(),
            R.drawable.chat_black_filled,
            this.getThemer().getPrimaryTextColor()
        )
    ));
    // The chat button is shown or hidden from the login state at the time the theme is applied;
    // onChatClick checks for a current user again when tapped.
    AuthGuard.ifLoggedInElse(getActivity(), this.getLevel(), () -> ExhibitorDetailFragment.this.showChatButton(ExhibitorDetailFragment.this), () -> ExhibitorDetailFragment.this.hideChatButton(ExhibitorDetailFragment.this));

    ((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_info_button)).setText("Details");
    ((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_gallery_button)).setText("Gallery");
    ((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_downloads_button)).setText("Downloads");
    ((SegmentedButton) requireView().findViewById(ViewIds.exhibitor_people_button)).setText("People");

  }

  @Override
  public void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requireActivity makes onCreate depend on the fragment already being attached to an activity;
    // all three services are scoped to the fragment's level.
    this.organisation = new OrganisationRepository(requireActivity(), this.getLevel()).getCachedOrganisation();
    this.exhibitorService = new ExhibitorFeature(
        requireActivity(),
        this.getLevel(),
        this.getFeatureId()
    );
    this.conversationsService = new ConversationRepository(requireActivity(), this.getLevel());
  }

  /**
   * Opens a profile dialog for the given user, passing the level and the user serialised with
   * toString, and using the user id as the fragment tag. Nothing happens without an attached
   * activity.
   */
  public void showUserChatDialog (User2 user) {
    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
      if (supportFragmentManager != null) {
        ProfileDialog dialog = new ProfileDialog();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, this.getLevel());
        bundle.putString("user", user.toString());
        dialog.setArguments(bundle);
        // prepare is called before show, while the arguments are already set.
        dialog.prepare();
        dialog.show(supportFragmentManager, user.getId());
      }
    }
  }

  /**
   * The notFound flag is ignored; every failure shows the same toast.
   */
  @Override
  protected void onLoadFailed (boolean notFound) {
    ToastUtils.showToast(getActivity(), "Not implemented");
  }

  /**
   * Hides all four containers and then reveals the one whose id matches. For example,
   * "ExhibitorGallery" makes the gallery container visible and calls start on the gallery binder.
   * An unrecognised id leaves every section hidden and starts nothing. start runs again each time
   * a section is reselected.
   */
  private void showSection (String id) {
    requireView().findViewById(ViewIds.exhibitor_info_container).setVisibility(View.GONE);
    requireView().findViewById(ViewIds.exhibitor_downloads_container).setVisibility(View.GONE);
    requireView().findViewById(ViewIds.exhibitor_gallery_container).setVisibility(View.GONE);
    requireView().findViewById(ViewIds.exhibitor_people_container).setVisibility(View.GONE);
    if (id.equals("ExhibitorInfo")) {
      requireView().findViewById(ViewIds.exhibitor_info_container).setVisibility(View.VISIBLE);
      this.exhibitorSectionInfo.start();
    }
    if (id.equals("ExhibitorDownloads")) {
      requireView().findViewById(ViewIds.exhibitor_downloads_container).setVisibility(View.VISIBLE);
      this.exhibitorSectionDownloads.start();
    }
    if (id.equals("ExhibitorGallery")) {
      requireView().findViewById(ViewIds.exhibitor_gallery_container).setVisibility(View.VISIBLE);
      this.exhibitorSectionsGallery.start();
    }
    if (id.equals("ExhibitorPeople")) {
      requireView().findViewById(ViewIds.exhibitor_people_container).setVisibility(View.VISIBLE);
      this.exhibitorSectionPeople.start();
    }
  }

  /**
   * Needs the exhibitor field set; called from loadData through showExhibitorData after a
   * successful lookup.
   */
  private void bindExhibitorViews () {
    ((TextView) requireView().findViewById(ViewIds.title)).setText(exhibitor.getName());
    // The website button is shown with the exhibitor's label only when a website exists, and is
    // removed from layout otherwise.
    if (exhibitor.hasWebsite()) {
      ((Button) requireView().findViewById(ViewIds.website_button)).setVisibility(View.VISIBLE);
      ((Button) requireView().findViewById(ViewIds.website_button)).setText(exhibitor.getWebsiteLabel());
    } else {
      ((Button) requireView().findViewById(ViewIds.website_button)).setVisibility(View.GONE);
    }
    // Fall back to the organisation's logo when the exhibitor has none
    if (StringUtils.hasText(exhibitor.getLogoUrl())) {
      // Picasso fetches asynchronously into an ImageLoadTarget that wraps the logo view.
      Picasso.get().load(this.exhibitor.getLogoUrl()).into(new ImageLoadTarget(getActivity(), (ImageView) requireView().findViewById(ViewIds.logo), true));
    } else {
      // Relies on the cached organisation loaded in onCreate being non-null.
      Picasso.get().load(this.organisation.getStoreConfig().getIconUrl()).into(new ImageLoadTarget(getActivity(), (ImageView) requireView().findViewById(ViewIds.logo), true));
    }
    this.initSections();
  }

  /**
   * Every binder gets the same activity, level, root view, themer, localiser and exhibitor; only
   * the gallery also receives the feature id. The details section opens first.
   */
  private void initSections () {
    this.exhibitorSectionInfo = new ContactCardBinder(requireActivity(), this, this.getLevel(), requireView(), this.getThemer(), this.getLocaliser(), this.exhibitor);
    this.exhibitorSectionPeople = new ContentListBinder(requireActivity(), this, this.getLevel(), requireView(), this.getThemer(), this.getLocaliser(), this.exhibitor);
    this.exhibitorSectionDownloads = new ExhibitorListBinder(requireActivity(), this, this.getLevel(), requireView(), this.getThemer(), this.getLocaliser(), this.exhibitor);
    this.exhibitorSectionsGallery = new GalleryBinder(requireActivity(), this, this.getLevel(), requireView(), this.getThemer(), this.getLocaliser(), this.getFeatureId(), this.exhibitor);
    this.showSection("ExhibitorInfo");
  }

  /**
   * Unselected buttons have a clear background and body-coloured text and icon; selected ones use
   * the secondary colour behind primary-coloured text and icon.
   */
  private void styleSegmentButton (SegmentedButton button) {
    button.setBackgroundColor(this.getThemer().getClearColor());
    button.setTextColor(this.getThemer().getBodyTextColor());
    button.setDrawableTint(this.getThemer().getBodyTextColor());
    button.setSelectedBackgroundColor(this.getThemer().getSecondaryColor());
    button.setSelectedTextColor(this.getThemer().getPrimaryTextColor());
    button.setSelectedDrawableTint(this.getThemer().getPrimaryTextColor());
  }

  /**
   * Despite its name, this returns the fragment's item id, which loadData uses as the exhibitor
   * lookup key.
   */
  public static final String getExhibitorName (ExhibitorDetailFragment $this) {
    return $this.getItemId();
  }

  /**
   * Static accessors like this let the anonymous callbacks reach fragment members through an
   * explicit fragment argument.
   */
  public static final StringResolver getTranslator (ExhibitorDetailFragment $this) {
    return $this.getLocaliser();
  }

  public static final void finishLoading (ExhibitorDetailFragment $this) {
    $this.hideLoading();
  }

  public static final void showExhibitorData (ExhibitorDetailFragment $this) {
    $this.bindExhibitorViews();
  }

  /**
   * Only loadData sets the exhibitor, after a successful lookup.
   */
  public static final void setExhibitor (ExhibitorDetailFragment $this, Exhibitor value) {
    $this.exhibitor = value;
  }

  private static final void onInfoClick (ExhibitorDetailFragment $this, View view) {
    $this.showSection("ExhibitorInfo");
  }

  private static final void onPeopleClick (ExhibitorDetailFragment $this, View view) {
    $this.showSection("ExhibitorPeople");
  }

  private static final void onDownloadsClick (ExhibitorDetailFragment $this, View view) {
    $this.showSection("ExhibitorDownloads");
  }

  private static final void onGalleryClick (ExhibitorDetailFragment $this, View view) {
    $this.showSection("ExhibitorGallery");
  }

  /**
   * The login check uses the app's default level rather than the fragment's level, and the
   * conversation activity receives that same default level.
   */
  private static final void onChatClick (ExhibitorDetailFragment $this, View view) {
    FragmentActivity activity = $this.requireActivity();
    OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();
    // Only a signed-in user can open a conversation with the exhibitor
    if (new UserService(activity, level).getCurrentUser() != null) {
      ((FloatingActionButton) $this.requireView().findViewById(ViewIds.chat_button)).setEnabled(false);
      ((FloatingActionButton) $this.requireView().findViewById(ViewIds.chat_button)).setAlpha(0.5F);
      // The chat button is disabled and dimmed to half opacity before the request, so repeated
      // taps cannot start parallel lookups. Both callbacks restore it, but only while the view is
      // still active.
      $this.conversationsService.getConversationForEntity($this.exhibitor.getId(), "exhibitor", new ResultCallback<Conversation>() {
        @Override
        public void onSuccess (Conversation conversation) {
          // The result may arrive after the view is gone; without this check, requireView would
          // throw.
          if ($this.isViewActive()) {
            Intent intent = new Intent($this.getContext(), ConversationModalActivity.class);
            new IntentExtrasBuilder(intent)
                .putLevel(AppConfig.INSTANCE.getDefaultLevel())
                .putString("conversation", conversation.toString())
                .applyExtras();
            // The context can be null after detaching, in which case the activity is not started
            // but the button is still re-enabled.
            Context context = $this.getContext();
            if (context != null) {
              context.startActivity(intent);
            }

            ((FloatingActionButton) $this.requireView().findViewById(ViewIds.chat_button)).setEnabled(true);
            ((FloatingActionButton) $this.requireView().findViewById(ViewIds.chat_button)).setAlpha(1.0F);
          }

        }

        @Override
        public void onError (List<String> errors) {
          if ($this.isViewActive()) {
            // The returned error list is not shown; the user sees the localised generic error
            // message instead.
            ToastUtils.showToast($this.requireActivity(), getTranslator($this).getString("global.message.error"));
            ((FloatingActionButton) $this.requireView().findViewById(ViewIds.chat_button)).setEnabled(true);
            ((FloatingActionButton) $this.requireView().findViewById(ViewIds.chat_button)).setAlpha(1.0F);
          }

        }
      });
    }
  }

  /**
   * Does nothing when the exhibitor has no website. The scheme check is case-sensitive and covers
   * only http and https.
   */
  private static final void onWebsiteClick (ExhibitorDetailFragment $this, View view) {
    if ($this.exhibitor.hasWebsite()) {
      String url;
      // A website without a scheme is opened over http
      if (!$this.exhibitor.getWebsiteUrl().startsWith("http://") && !$this.exhibitor.getWebsiteUrl().startsWith("https://")) {
        url = "http://" + $this.exhibitor.getWebsiteUrl();
      } else {
        url = $this.exhibitor.getWebsiteUrl();
      }

      // Opened with a generic ACTION_VIEW intent, so the system chooses the browser.
      $this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

  }

  /**
   * Closing finishes the whole host activity, not just this fragment.
   */
  private static final void onCloseClick (ExhibitorDetailFragment $this, View view) {
    Activity activity = $this.getActivity();
    if (activity != null) {
      activity.finish();
    }

  }

  /**
   * Used as the logged-in branch of the AuthGuard check in applyTheme.
   */
  private static final void showChatButton (ExhibitorDetailFragment $this) {
    $this.requireView().findViewById(ViewIds.chat_button).setVisibility(View.VISIBLE);
  }

  /**
   * GONE rather than INVISIBLE, so the hidden chat button takes up no layout space.
   */
  private static final void hideChatButton (ExhibitorDetailFragment $this) {
    $this.requireView().findViewById(ViewIds.chat_button).setVisibility(View.GONE);
  }

}
