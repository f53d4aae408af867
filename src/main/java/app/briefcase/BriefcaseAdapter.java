/*
 * Builds a sectioned RecyclerView of profile rows, with sticky section headers, from grouped field
 * definitions and the current user. Each position resolves through SectionList2 and the user to a
 * ProfileField. That field's data type decides both the layout and holder class made in
 * onCreateViewHolder and how onBindViewHolder fills it, so the two methods must agree type for
 * type. Taps on action rows post level-carrying events on the default EventBus or start activities
 * and URL intents. Document rows download a file once into a per-level documents directory and
 * open it as a PDF. The badge row hosts a nested adapter whose taps assign a badge through
 * UserService.
 */
package app.briefcase;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.base.LevelCarrier;
import app.base.LevelRequest;
import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import de.greenrobot.event.EventBus;
import app.feature.Callback;
import app.feature.UserService;
import app.feature.OrganisationRepository;
import app.base.LevelHolder;
import app.likes.ItemTypePair;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import app.ui.base.BaseViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.ApiRequestBuilder;
import app.util.IntentExtrasBuilder;
import app.util.StorageFiles;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.activities.my_calendar.MyCalendarModalActivity;
import io.aida.plato.activities.profile.ActivityLogModalActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.profile.MyQrCodeModalActivity;
import io.aida.plato.activities.profile.settings.SettingsModalActivity;
import io.aida.plato.models.Badge;
import io.aida.plato.models.BadgeList;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.ProfileEntity;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.ProfileField2;
import io.aida.plato.models.SectionList2;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves both as the row adapter and as the header source for the sticky-header decoration. Every
 * position it receives is interpreted against additionalUserFieldGroups together with user, and
 * both are fixed at construction.
 */
public final class BriefcaseAdapter extends RecyclerView.Adapter<BriefcaseAdapter.ItemViewHolder> implements StickyHeaderAdapter<BriefcaseAdapter.HeaderViewHolder> {
	/**
	 * Supplies field values, appointment credits and badges, and is passed to every SectionList2
	 * lookup, so positions and counts are computed for this user.
	 */
	private final User2 user;
	/**
	 * Used only to ask isReady() after a badge assignment succeeds.
	 */
	private final ProfileFragment fragment;
	private final Context context;
	private final ThemeHelper themer;
	private final OrganisationLevel level;
	/**
	 * Read from the repository cache once, in the constructor. Its app config supplies the
	 * terms-of-service and privacy-policy URLs that are opened on click.
	 */
	private final Organisation style;
	private final LayoutInflater inflater;
	/**
	 * Source of every position, section index and item count this adapter reports.
	 */
	private final SectionList2 additionalUserFieldGroups;
	private final StringResolver localiser;

	public BriefcaseAdapter(
		Context context,
		SectionList2 additionalUserFieldGroups,
		OrganisationLevel level,
		ThemeHelper themer,
		StringResolver localiser,
		User2 user,
		ProfileFragment fragment
	) {
		// Each intrinsic check throws at once on a null argument, so a missing dependency fails at
		// construction rather than during binding.
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(additionalUserFieldGroups, "additionalUserFieldGroups");
		Intrinsics.checkNotNullParameter(level, "level");
		Intrinsics.checkNotNullParameter(themer, "themer");
		Intrinsics.checkNotNullParameter(localiser, "localiser");
		Intrinsics.checkNotNullParameter(user, "user");
		Intrinsics.checkNotNullParameter(fragment, "fragment");

		this.user = user;
		this.context = context;
		this.additionalUserFieldGroups = additionalUserFieldGroups;
		this.level = level;
		this.themer = themer;
		this.localiser = localiser;
		this.fragment = fragment;

		LayoutInflater from = LayoutInflater.from(context);
		Intrinsics.checkNotNullExpressionValue(from, "from(context)");
		this.inflater = from;

		// The repository is built only to read the cached organisation and is not kept.
		OrganisationRepository organisationRepository = new OrganisationRepository(context, level);

		this.style = organisationRepository.getCachedOrganisation();
	}

	@Override
	public long getHeaderId(int i) {
		return this.additionalUserFieldGroups.getSectionIndexAt(i, this.user);
	}

	@Override
	public int getItemCount() {
		return this.additionalUserFieldGroups.getTotalCount(this.user);
	}

	@Override
	public int getItemViewType(int i) {
		ProfileField profileField = this.additionalUserFieldGroups.getItemAt(i, this.user);
		Intrinsics.checkNotNull(profileField);
		return profileField.getDataType();
	}

	@Override
	public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int i) {
		Intrinsics.checkNotNullParameter(headerViewHolder, "headerViewHolder");
		Object obj = this.additionalUserFieldGroups.get(this.additionalUserFieldGroups.getSectionIndexAt(i, this.user));
		Intrinsics.checkNotNullExpressionValue(obj, "additionalUserFieldGroups[additionalUserFieldGroups.getGroupIndexForFieldAt(i, user)]");
		headerViewHolder.getTitle().setText(((ProfileField2) obj).getName());
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int i) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		ProfileField item = this.additionalUserFieldGroups.getItemAt(i, this.user);
		// Set on every bind because holders are recycled; the click listener reads this field
		// rather than the adapter position.
		holder.setItem(item);
		Intrinsics.checkNotNull(item);
		// Data type 6 is the document row. It also gets item2 for the download handler, and its
		// progress area is hidden on each bind so a recycled holder starts without a visible
		// progress area.
		if (item.getDataType() == 6) {
			DocumentViewHolder documentViewHolder = (DocumentViewHolder) holder;
			documentViewHolder.setItem2(item);
			documentViewHolder.getTitle().setText(item.getFieldName());
			documentViewHolder.getProgressContainer().setVisibility(View.GONE);
			documentViewHolder.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.documents, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getTicketsType()) {
			// The icon rows below differ only in the drawable, which is tinted with the theme's
			// secondary colour.
			ImageItemViewHolder imageItemViewHolder = (ImageItemViewHolder) holder;
			imageItemViewHolder.getTitle().setText(item.getFieldName());
			imageItemViewHolder.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.qr, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getMySessionsType()) {
			ImageItemViewHolder imageItemViewHolder2 = (ImageItemViewHolder) holder;
			imageItemViewHolder2.getTitle().setText(item.getFieldName());
			imageItemViewHolder2.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.agenda, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getAppointmentCreditsType()) {
			TextViewHolder textViewHolder = (TextViewHolder) holder;
			textViewHolder.getTitle().setText(item.getFieldName());
			// Credits show as plain text; for example, a credit count of 3 becomes "3" in the
			// content view.
			textViewHolder.getContent().setText(String.valueOf(this.user.getAppointmentCredits()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getActivityLogType()) {
			ImageItemViewHolder imageItemViewHolder3 = (ImageItemViewHolder) holder;
			imageItemViewHolder3.getTitle().setText(item.getFieldName());
			imageItemViewHolder3.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.activity_log, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getEditType()) {
			ImageItemViewHolder imageItemViewHolder4 = (ImageItemViewHolder) holder;
			imageItemViewHolder4.getTitle().setText(item.getFieldName());
			imageItemViewHolder4.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.profile, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getChangeLanguageType()) {
			ImageItemViewHolder imageItemViewHolder5 = (ImageItemViewHolder) holder;
			imageItemViewHolder5.getTitle().setText(item.getFieldName());
			imageItemViewHolder5.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.translate, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getSettingsType()) {
			ImageItemViewHolder imageItemViewHolder6 = (ImageItemViewHolder) holder;
			imageItemViewHolder6.getTitle().setText(item.getFieldName());
			imageItemViewHolder6.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.settings, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getTermsOfServiceType()) {
			ImageItemViewHolder imageItemViewHolder7 = (ImageItemViewHolder) holder;
			imageItemViewHolder7.getTitle().setText(item.getFieldName());
			imageItemViewHolder7.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.tos, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getPrivacyPolicyType()) {
			ImageItemViewHolder imageItemViewHolder8 = (ImageItemViewHolder) holder;
			imageItemViewHolder8.getTitle().setText(item.getFieldName());
			imageItemViewHolder8.getImage().setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.privacy_policy, this.themer.getSecondaryColor()));
		} else if (item.getDataType() == ProfileFragment.actionTypes.getExitToContainerType() || item.getDataType() == ProfileFragment.actionTypes.getSignOutType()) {
			((CenteredTextViewHolder) holder).getTitle().setText(item.getFieldName());
		} else if (item.getDataType() == ProfileFragment.actionTypes.getPickBadgeType()) {
			// A new horizontal LinearLayoutManager and a new BadgeAdapter are made on each bind of
			// this row, built from user.getBadges() as returned at that moment.
			BadgesViewHolder badgesViewHolder = (BadgesViewHolder) holder;
			badgesViewHolder.getTitle().setText(item.getFieldName());
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
			BadgeAdapter badgeAdapter = new BadgeAdapter(this.context, this.user.getBadges(), this.level);
			badgesViewHolder.getBadgeList().setLayoutManager(linearLayoutManager);
			badgesViewHolder.getBadgeList().setAdapter(badgeAdapter);
		} else {
			// Any other type is treated as an ordinary field, whose value is looked up among the
			// user's additional fields by the field id.
			TextViewHolder textViewHolder2 = (TextViewHolder) holder;
			textViewHolder2.getTitle().setText(item.getFieldName());
			textViewHolder2.getContent().setText(this.user.getAdditionalField(item.getId()));
		}
	}

	@Override
	public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
		Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
		// With attachToRoot false, RecyclerView adds the view itself, while the parent still
		// supplies layout params.
		View inflate = this.inflater.inflate(R.layout.text_header_item, viewGroup, false);
		Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.text_header_item, viewGroup, false)");
		return new HeaderViewHolder(inflate);
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		ItemViewHolder imageItemViewHolder;
		if (i == 6) {
			View inflate = this.inflater.inflate(R.layout.my_briefcase_document, parent, false);
			Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.my_briefcase_document, parent, false)");
			imageItemViewHolder = new DocumentViewHolder(inflate);
		} else if (!(i == ProfileFragment.actionTypes.getTicketsType() || i == ProfileFragment.actionTypes.getMySessionsType() || i == ProfileFragment.actionTypes.getActivityLogType() || i == ProfileFragment.actionTypes.getChangeLanguageType() || i == ProfileFragment.actionTypes.getSettingsType() || i == ProfileFragment.actionTypes.getTermsOfServiceType()
			|| i == ProfileFragment.actionTypes.getPrivacyPolicyType() || i == ProfileFragment.actionTypes.getEditType())) {
			// Reached only when the view type is outside the eight icon types. For example, a
			// sign-out type lands here and gets the centred-text layout.
			if (i == ProfileFragment.actionTypes.getExitToContainerType() || i == ProfileFragment.actionTypes.getSignOutType()) {
				View inflate2 = this.inflater.inflate(R.layout.my_briefcase_text_center, parent, false);
				Intrinsics.checkNotNullExpressionValue(inflate2, "inflater.inflate(R.layout.my_briefcase_text_center, parent, false)");
				imageItemViewHolder = new CenteredTextViewHolder(inflate2);
			} else if (i == ProfileFragment.actionTypes.getPickBadgeType()) {
				View inflate3 = this.inflater.inflate(R.layout.my_briefcase_badges, parent, false);
				Intrinsics.checkNotNullExpressionValue(inflate3, "inflater.inflate(R.layout.my_briefcase_badges, parent, false)");
				imageItemViewHolder = new BadgesViewHolder(inflate3);
			} else {
				View inflate4 = this.inflater.inflate(R.layout.my_briefcase_text, parent, false);
				Intrinsics.checkNotNullExpressionValue(inflate4, "inflater.inflate(R.layout.my_briefcase_text, parent, false)");
				imageItemViewHolder = new TextViewHolder(inflate4);
			}
		} else {
			// Reached when the view type is one of the eight icon types, such as settings, because
			// the negated group test above is then false.
			View inflate5 = this.inflater.inflate(R.layout.my_briefcase_item, parent, false);
			Intrinsics.checkNotNullExpressionValue(inflate5, "inflater.inflate(R.layout.my_briefcase_item, parent, false)");
			imageItemViewHolder = new ImageItemViewHolder(inflate5);
		}
		return imageItemViewHolder;
	}

	/**
	 * Base class for all row holders; it keeps the bound field and routes taps by that field's
	 * data type. Subclasses call applyTheme at the end of their own constructors, after their
	 * views have been looked up, because the theming needs those views.
	 */
	public abstract class ItemViewHolder extends BaseViewHolder {
		private ProfileField item;

		public ItemViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");
			// The listener covers the whole row. DocumentViewHolder later sets its own listener on
			// the same view, which replaces this one, because a View keeps only one click
			// listener.
			itemView.setOnClickListener(view -> onItemClicked(this, BriefcaseAdapter.this, view));
		}

		/**
		 * Tests the bound field's type in independent blocks. The first three post events carrying
		 * the adapter's level on the default EventBus. The next five start activities with the
		 * level as an extra, and the last two open configured URLs with ACTION_VIEW. The not-null
		 * checks throw if a tap arrives before the first bind.
		 */
		private static final void onItemClicked(ItemViewHolder this$0, BriefcaseAdapter this$1, View view) {
			Intrinsics.checkNotNullParameter(this$0, "this$0");
			Intrinsics.checkNotNullParameter(this$1, "this$1");
			ProfileField profileField = this$0.item;
			Intrinsics.checkNotNull(profileField);
			if (profileField.getDataType() == ProfileFragment.actionTypes.getSignOutType()) {
				// Sign-out posts a LevelCarrier; any effect depends on whichever subscriber is
				// registered for that event type.
				EventBus.getDefault().post(new LevelCarrier(BriefcaseAdapter.access$getLevel(this$1)));
			}
			ProfileField profileField2 = this$0.item;
			Intrinsics.checkNotNull(profileField2);
			if (profileField2.getDataType() == ProfileFragment.actionTypes.getExitToContainerType()) {
				// Exit posts a LevelRequest rather than starting anything directly.
				EventBus.getDefault().post(new LevelRequest(BriefcaseAdapter.access$getLevel(this$1)));
			}
			ProfileField profileField3 = this$0.item;
			Intrinsics.checkNotNull(profileField3);
			if (profileField3.getDataType() == ProfileFragment.actionTypes.getChangeLanguageType()) {
				EventBus.getDefault().post(new LevelHolder(BriefcaseAdapter.access$getLevel(this$1)));
			}
			ProfileField profileField4 = this$0.item;
			Intrinsics.checkNotNull(profileField4);
			if (profileField4.getDataType() == ProfileFragment.actionTypes.getEditType()) {
				Intent intent = new Intent(BriefcaseAdapter.access$getContext(this$1), EditProfileModalActivity.class);
				// The builder writes the level into the intent's extras before startActivity is
				// called.
				new IntentExtrasBuilder(intent).putLevel(BriefcaseAdapter.access$getLevel(this$1)).applyExtras();
				BriefcaseAdapter.access$getContext(this$1).startActivity(intent);
			}
			ProfileField profileField5 = this$0.item;
			Intrinsics.checkNotNull(profileField5);
			if (profileField5.getDataType() == ProfileFragment.actionTypes.getActivityLogType()) {
				Intent intent = new Intent(BriefcaseAdapter.access$getContext(this$1), ActivityLogModalActivity.class);
				new IntentExtrasBuilder(intent).putLevel(BriefcaseAdapter.access$getLevel(this$1)).applyExtras();
				BriefcaseAdapter.access$getContext(this$1).startActivity(intent);
			}
			ProfileField profileField6 = this$0.item;
			Intrinsics.checkNotNull(profileField6);
			if (profileField6.getDataType() == ProfileFragment.actionTypes.getMySessionsType()) {
				Intent intent = new Intent(BriefcaseAdapter.access$getContext(this$1), MyCalendarModalActivity.class);
				// The calendar screen gets two boolean extras set to true in addition to the
				// level.
				new IntentExtrasBuilder(intent).putLevel(BriefcaseAdapter.access$getLevel(this$1)).putBoolean("my_calendar_mode", true).putBoolean("compressed_mode", true).applyExtras();
				BriefcaseAdapter.access$getContext(this$1).startActivity(intent);
			}
			ProfileField profileField7 = this$0.item;
			Intrinsics.checkNotNull(profileField7);
			if (profileField7.getDataType() == ProfileFragment.actionTypes.getTicketsType()) {
				Intent intent = new Intent(BriefcaseAdapter.access$getContext(this$1), MyQrCodeModalActivity.class);
				new IntentExtrasBuilder(intent).putLevel(BriefcaseAdapter.access$getLevel(this$1)).applyExtras();
				BriefcaseAdapter.access$getContext(this$1).startActivity(intent);
			}
			ProfileField profileField8 = this$0.item;
			Intrinsics.checkNotNull(profileField8);
			if (profileField8.getDataType() == ProfileFragment.actionTypes.getSettingsType()) {
				Intent intent = new Intent(BriefcaseAdapter.access$getContext(this$1), SettingsModalActivity.class);
				new IntentExtrasBuilder(intent).putLevel(BriefcaseAdapter.access$getLevel(this$1)).applyExtras();
				BriefcaseAdapter.access$getContext(this$1).startActivity(intent);
			}
			ProfileField profileField9 = this$0.item;
			Intrinsics.checkNotNull(profileField9);
			if (profileField9.getDataType() == ProfileFragment.actionTypes.getTermsOfServiceType()) {
				// The URL comes from the organisation cached at construction. Uri.parse does not
				// validate it, so the resolving app receives it as stored.
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BriefcaseAdapter.access$getStyle(this$1).getAppConfig().getTermsOfServiceUrl()));
				BriefcaseAdapter.access$getContext(this$1).startActivity(intent);
			}
			ProfileField profileField10 = this$0.item;
			Intrinsics.checkNotNull(profileField10);
			if (profileField10.getDataType() == ProfileFragment.actionTypes.getPrivacyPolicyType()) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BriefcaseAdapter.access$getStyle(this$1).getAppConfig().getPrivacyPolicyUrl()));
				BriefcaseAdapter.access$getContext(this$1).startActivity(intent);
			}
		}

		public final ProfileField getItem() {
			return this.item;
		}

		public final void setItem(ProfileField profileField) {
			this.item = profileField;
		}
	}

	/**
	 * Title-and-value row, used for appointment credits and for plain fields.
	 */
	public final class TextViewHolder extends ItemViewHolder {
		private final TextView content;
		private final TextView title;

		public TextViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");

			View titleView = itemView.findViewById(R.id.title);
			Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.title)");
			this.title = (TextView) titleView;

			View contentView = itemView.findViewById(R.id.content);
			Intrinsics.checkNotNullExpressionValue(contentView, "itemView.findViewById(R.id.content)");
			this.content = (TextView) contentView;

			// Called last, so that both text views are already assigned.
			applyTheme();
		}

		public final TextView getContent() {
			return this.content;
		}

		public final TextView getTitle() {
			return this.title;
		}

		public void applyTheme() {
			ThemeHelper themeHelper = BriefcaseAdapter.this.themer;
			View itemView = this.itemView;
			Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
			// Both text views go in the first list; the second list is empty.
			themeHelper.styleCardWithAccentText(itemView, Arrays.asList(this.title, this.content), new ArrayList());
		}
	}

	/**
	 * Row hosting the horizontal badge list, whose adapter is attached in onBindViewHolder.
	 */
	public final class BadgesViewHolder extends ItemViewHolder {
		private final RecyclerView badgeList;
		private final TextView title;

		public BadgesViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");

			View titleView = itemView.findViewById(R.id.title);
			Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.title)");
			this.title = (TextView) titleView;

			View badgeListView = itemView.findViewById(R.id.list);
			Intrinsics.checkNotNullExpressionValue(badgeListView, "itemView.findViewById(R.id.list)");
			this.badgeList = (RecyclerView) badgeListView;

			applyTheme();
		}

		public final RecyclerView getBadgeList() {
			return this.badgeList;
		}

		public final TextView getTitle() {
			return this.title;
		}

		public void applyTheme() {
			ThemeHelper themeHelper = BriefcaseAdapter.this.themer;
			View itemView = this.itemView;
			Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
			themeHelper.styleCardWithAccentText(itemView, Arrays.asList(this.title), new ArrayList());
		}
	}

	/**
	 * Row used for the exit and sign-out actions.
	 */
	public final class CenteredTextViewHolder extends ItemViewHolder {
		private final TextView title;

		public CenteredTextViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");

			View titleView = itemView.findViewById(R.id.title);
			Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.title)");
			this.title = (TextView) titleView;

			applyTheme();
		}

		public final TextView getTitle() {
			return this.title;
		}

		public void applyTheme() {
			ThemeHelper themeHelper = BriefcaseAdapter.this.themer;
			View itemView = this.itemView;
			Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
			themeHelper.styleCardWithAccentText(itemView, Arrays.asList(this.title), new ArrayList());
			// Runs after the card styling, so the secondary colour overrides whatever colour that
			// call gave the title.
			this.title.setTextColor(BriefcaseAdapter.this.themer.getSecondaryColor());
		}
	}

	/**
	 * Row with a tinted icon, a title and a tinted trailing button, used for the eight icon action
	 * types.
	 */
	public final class ImageItemViewHolder extends ItemViewHolder {
		private final ImageView image;
		private final ImageView moreButton;
		private final TextView title;

		public ImageItemViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");

			View titleView = itemView.findViewById(R.id.title);
			Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.title)");
			this.title = (TextView) titleView;

			View imageView = itemView.findViewById(R.id.image);
			Intrinsics.checkNotNullExpressionValue(imageView, "itemView.findViewById(R.id.image)");
			this.image = (ImageView) imageView;

			View moreButtonView = itemView.findViewById(R.id.more_button);
			Intrinsics.checkNotNullExpressionValue(moreButtonView, "itemView.findViewById(R.id.more_button)");
			this.moreButton = (ImageView) moreButtonView;

			applyTheme();
		}

		public final ImageView getImage() {
			return this.image;
		}

		public final TextView getTitle() {
			return this.title;
		}

		public void applyTheme() {
			ThemeHelper themeHelper = BriefcaseAdapter.this.themer;
			View itemView = this.itemView;
			Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
			themeHelper.styleCardWithAccentText(itemView, Arrays.asList(this.title), new ArrayList());
			// The trailing button is tinted once here, and binding does not change it.
			this.moreButton.setImageBitmap(UiUtils.getTintedBitmap(BriefcaseAdapter.this.context, R.drawable.faqs_more, BriefcaseAdapter.this.themer.getSecondaryColor()));
		}
	}

	/**
	 * Row for data type 6. It keeps its own copy of the bound field in item2, set during binding,
	 * for the download handler.
	 */
	public final class DocumentViewHolder extends ItemViewHolder {
		private View container;
		private ProfileField item2;
		private final ImageView moreButton;
		private ImageView image;
		private ProgressBar progress;
		private View progressContainer;
		private View rootView;
		private TextView title;

		public DocumentViewHolder(View view) {
			super(view);
			Intrinsics.checkNotNullParameter(view, "view");

			// rootView is the same view passed to super, so the listener set below replaces the
			// one from ItemViewHolder.
			this.rootView = view;

			View containerView = view.findViewById(R.id.container);
			Intrinsics.checkNotNullExpressionValue(containerView, "view.findViewById(R.id.container)");
			this.container = containerView;

			View imageView = this.rootView.findViewById(R.id.image);
			Intrinsics.checkNotNullExpressionValue(imageView, "view.findViewById(R.id.image)");
			this.image = (ImageView) imageView;

			View titleView = this.rootView.findViewById(R.id.title);
			Intrinsics.checkNotNullExpressionValue(titleView, "view.findViewById(R.id.title)");
			this.title = (TextView) titleView;

			View progressView = this.rootView.findViewById(R.id.progress);
			Intrinsics.checkNotNullExpressionValue(progressView, "view.findViewById(R.id.progress)");
			this.progress = (ProgressBar) progressView;

			View progressContainerView = this.rootView.findViewById(R.id.progress_container);
			Intrinsics.checkNotNullExpressionValue(progressContainerView, "view.findViewById(R.id.progress_container)");
			this.progressContainer = progressContainerView;

			// Looked up through itemView, which is the same view as rootView.
			View moreButtonView = this.itemView.findViewById(R.id.more_button);
			Intrinsics.checkNotNullExpressionValue(moreButtonView, "itemView.findViewById(R.id.more_button)");
			this.moreButton = (ImageView) moreButtonView;

			// Taps on document rows therefore go only to onDocumentClicked.
			this.rootView.setOnClickListener(clicked -> onDocumentClicked(BriefcaseAdapter.this, this, clicked));

			applyTheme();
		}

		/**
		 * Resolves a file named after the field inside the level's documents directory. If that
		 * directory cannot be obtained, the IOException shows a localised toast and stops here.
		 * When the file is not yet present, the URL stored in the user's additional field for this
		 * id is downloaded straight to that path, and the holder's progress bar is updated during
		 * the transfer.
		 */
		private static final void onDocumentClicked(BriefcaseAdapter this$0, DocumentViewHolder this$1, final View view) {
			Intrinsics.checkNotNullParameter(this$0, "this$0");
			Intrinsics.checkNotNullParameter(this$1, "this$1");

			final File file;
			try {
				File documentsDir = StorageFiles.getDocumentsDir(BriefcaseAdapter.access$getContext(this$0), BriefcaseAdapter.access$getLevel(this$0));
				ProfileField documentField = this$1.item2;
				Intrinsics.checkNotNull(documentField);
				// For example, a field named Report.pdf maps to documentsDir/Report.pdf, and two
				// fields with the same name share one cached file.
				file = new File(documentsDir, documentField.getFieldName());
			} catch (IOException e) {
				ToastUtils.showToast(BriefcaseAdapter.access$getContext(this$0), this$0.localiser.getString("global.message.unable_to_allocate_space"));
				return;
			}
			final File file2 = file;
			// Open a cached copy directly, otherwise download it first
			if (file2.exists()) {
				this$1.openFile(file2);
				return;
			}
			// 0 is VISIBLE. The progress area stays shown until the download completes or fails.
			this$1.progressContainer.setVisibility(View.VISIBLE);
			ApiRequestBuilder create = ApiRequestBuilder.create(BriefcaseAdapter.access$getContext(this$0), BriefcaseAdapter.access$getLevel(this$0), null);
			User2 documentOwner = BriefcaseAdapter.access$getUser(this$0);
			ProfileField profileField = this$1.item2;
			Intrinsics.checkNotNull(profileField);
			// The progress lambda only prints "downloaded/total" to standard output, such as
			// "512/2048"; the visible bar is driven through progressBar().
			create.download(documentOwner.getAdditionalField(profileField.getId())).progressBar(this$1.getProgress()).progress((downloaded, total) -> logProgress(downloaded, total)).write(file2).setCallback((error, result) -> onDownloadComplete(this$1, this$0, error, result));
		}

		private static final void logProgress(long downloaded, long total) {
			System.out.println((Object) (downloaded + "/" + total));
		}

		/**
		 * Receives the error, if any, and the file that was written.
		 */
		private static final void onDownloadComplete(DocumentViewHolder this$0, BriefcaseAdapter this$1, Exception exc, File file) {
			Intrinsics.checkNotNullParameter(this$0, "this$0");
			// On an error, or a missing file after completion, the progress area is hidden, a
			// toast shows, the error is reported to Sentry and nothing is opened.
			if (exc != null || !file.exists()) {
				this$0.progressContainer.setVisibility(View.GONE);
				ToastUtils.showToast(BriefcaseAdapter.access$getContext(this$1), this$1.localiser.getString("global.message.image_setting_failure"));
				Sentry.captureException(exc);
				return;
			}
			// The progress area is hidden before the viewer is started.
			this$0.progressContainer.setVisibility(View.GONE);
			this$0.openFile(file);
		}

		/**
		 * Does nothing when the file is null.
		 */
		private final void openFile(File file) {
			if (file != null) {
				Intent intent = new Intent("android.intent.action.VIEW");
				// FileProvider needs a provider declared with an authority equal to the package
				// name. The MIME type is always PDF, whatever the file actually holds.
				intent.setDataAndType(FileProvider.getUriForFile(BriefcaseAdapter.access$getContext(BriefcaseAdapter.this), BriefcaseAdapter.access$getContext(BriefcaseAdapter.this).getPackageName(), file), "application/pdf");
				// Lets the receiving viewer read the content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The viewer activity is not kept in the back stack once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				try {
					BriefcaseAdapter.access$getContext(BriefcaseAdapter.this).startActivity(intent);
				} catch (ActivityNotFoundException unused) {
					ToastUtils.showToast(BriefcaseAdapter.access$getContext(BriefcaseAdapter.this), BriefcaseAdapter.this.localiser.getString("additionalUserField.message.install_pdf_viewer"));
					openPdfViewerMarket();
				}
			}
		}

		/**
		 * Opens a store listing through the market scheme; if no store app can handle it, the
		 * exception is caught and nothing happens.
		 */
		private final void openPdfViewerMarket() {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
			try {
				BriefcaseAdapter.access$getContext(BriefcaseAdapter.this).startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no store app available to handle the link
			}
		}

		public final ProfileField getItem2() {
			return this.item2;
		}

		public final ImageView getImage() {
			return this.image;
		}

		public final ProgressBar getProgress() {
			return this.progress;
		}

		public final View getProgressContainer() {
			return this.progressContainer;
		}

		public final TextView getTitle() {
			return this.title;
		}

		public final void setItem2(ProfileField profileField) {
			this.item2 = profileField;
		}

		/**
		 * Styles the inner container rather than itemView, so the card look applies to that view.
		 */
		public void applyTheme() {
			ThemeHelper themeHelper = BriefcaseAdapter.this.themer;
			View view = this.container;
			themeHelper.styleCardWithAccentText(view, Arrays.asList(this.title), new ArrayList());
			this.moreButton.setImageBitmap(UiUtils.getTintedBitmap(BriefcaseAdapter.this.context, R.drawable.faqs_more, BriefcaseAdapter.this.themer.getSecondaryColor()));
		}
	}

	/**
	 * Sticky section header whose title is filled in by onBindHeaderViewHolder.
	 */
	public final class HeaderViewHolder extends BaseViewHolder {
		private final TextView title;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");

			View titleView = itemView.findViewById(R.id.title);
			Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.title)");
			this.title = (TextView) titleView;

			applyHeaderTheme();
		}

		public final TextView getTitle() {
			return this.title;
		}

		public void applyHeaderTheme() {
			ThemeHelper themeHelper = BriefcaseAdapter.this.themer;
			View itemView = this.itemView;
			Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
			// Uses the secondary styling call, unlike the card styling of the item rows.
			themeHelper.styleSecondaryWithText(itemView, Arrays.asList(this.title), new ArrayList());
		}
	}

	/**
	 * Nested horizontal adapter over the user's badges; a new instance is created each time the
	 * badge row binds.
	 */
	public final class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.BadgeViewHolder> {
		private final BadgeList badges;
		private final Context context;
		private final LayoutInflater inflater;
		private final OrganisationLevel level;
		private final ThemeHelper themer;

		public BadgeAdapter(Context context, BadgeList badges, OrganisationLevel level) {
			super();

			Intrinsics.checkNotNullParameter(context, "context");
			Intrinsics.checkNotNullParameter(badges, "badges");
			Intrinsics.checkNotNullParameter(level, "level");

			this.context = context;
			this.badges = badges;
			this.level = level;

			LayoutInflater from = LayoutInflater.from(context);
			Intrinsics.checkNotNullExpressionValue(from, "from(context)");
			this.inflater = from;

			// Builds its own ThemeHelper from the context and level instead of sharing the outer
			// adapter's.
			this.themer = new ThemeHelper(context, level);
		}

		/**
		 * Static accessors that let the nested badge holder and its callbacks reach these private
		 * fields.
		 */
		public static final Context access$getContext(BadgeAdapter badgeAdapter) {
			return badgeAdapter.context;
		}

		public static final OrganisationLevel access$getLevel(BadgeAdapter badgeAdapter) {
			return badgeAdapter.level;
		}

		public static final ThemeHelper access$getThemer(BadgeAdapter badgeAdapter) {
			return badgeAdapter.themer;
		}

		@Override
		public int getItemCount() {
			// Zero badges leaves the strip empty.
			return this.badges.size();
		}

		@Override
		public void onBindViewHolder(BadgeViewHolder holder, int i) {
			Intrinsics.checkNotNullParameter(holder, "holder");
			Object obj = this.badges.get(i);
			Intrinsics.checkNotNullExpressionValue(obj, "badges[position]");
			Badge badge = (Badge) obj;
			// Stores the badge so that the click handler knows which one to assign. Picasso then
			// cancels any pending load into the same ImageView, so a recycled holder does not keep
			// a stale image.
			holder.setBadge(badge);
			Picasso.get().load(badge.getImageUrl()).into(holder.getImage());
		}

		@Override
		public BadgeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			Intrinsics.checkNotNullParameter(parent, "parent");
			View inflate = this.inflater.inflate(R.layout.user_badge_item, parent, false);
			Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.user_badge_item, parent, false)");
			return new BadgeViewHolder(inflate);
		}

		public final class BadgeViewHolder extends BaseViewHolder {
			private Badge badge;
			private final ImageView image;
			private final RelativeLayout profileCard;
			private final View rootView;

			public BadgeViewHolder(View view) {
				super(view);
				Intrinsics.checkNotNullParameter(view, "view");

				this.rootView = view;

				View imageView = view.findViewById(R.id.image);
				Intrinsics.checkNotNullExpressionValue(imageView, "view.findViewById(R.id.image)");
				this.image = (ImageView) imageView;

				View profileCardView = view.findViewById(R.id.profile_card);
				Intrinsics.checkNotNullExpressionValue(profileCardView, "view.findViewById(R.id.profile_card)");
				this.profileCard = (RelativeLayout) profileCardView;

				// Only the image is tappable, not the whole card.
				this.image.setOnClickListener(clicked -> onBadgeClicked(this, BadgeAdapter.this, BriefcaseAdapter.this, clicked));

				applyTheme();
			}

			/**
			 * Disables the image first, so repeated taps cannot start a second request while one
			 * is pending. It then asks UserService to assign the tapped badge's id to the outer
			 * adapter's user.
			 */
			private static final void onBadgeClicked(BadgeViewHolder this$0, BadgeAdapter this$1, final BriefcaseAdapter this$2, View view) {
				Intrinsics.checkNotNullParameter(this$0, "this$0");
				Intrinsics.checkNotNullParameter(this$1, "this$1");
				Intrinsics.checkNotNullParameter(this$2, "this$2");
				
				this$0.image.setEnabled(false);
				
				final BadgeViewHolder badgeViewHolder = this$0;
				Badge selectedBadge = this$0.getBadge();
				Intrinsics.checkNotNull(selectedBadge);
				new UserService(BadgeAdapter.access$getContext(this$1), BadgeAdapter.access$getLevel(this$1)).assignBadge(BriefcaseAdapter.access$getUser(this$2), selectedBadge.getId(), new Callback<User2>() {
					
					@Override
					public void onSuccess(User2 data) {
						Intrinsics.checkNotNullParameter(data, "data");
						// On success the image is re-enabled only while the fragment reports
						// ready. onError re-enables it so the badge can be tapped again.
						if(BriefcaseAdapter.access$getFragment(this$2).isReady()) {
							badgeViewHolder.image.setEnabled(true);
							// The posted pair carries an empty first value and the title taken
							// from ProfileEntity's companion.
							EventBus.getDefault().post(new ItemTypePair("", ProfileEntity.companion.getTitle2()));
						}
					}

					@Override
					public void onError(List<String> errors) {
						// The error list is ignored; the image is only re-enabled.
						badgeViewHolder.image.setEnabled(true);
					}
					
				});
			}

			public final Badge getBadge() {
				return this.badge;
			}

			public final ImageView getImage() {
				return this.image;
			}

			public final void setBadge(Badge badge) {
				this.badge = badge;
			}

			public void applyTheme() {
				// Themes only the card surface; the image is left as Picasso loaded it.
				BadgeAdapter.this.themer.setCardSurface(this.profileCard);
			}
		}
	}

	/**
	 * Static accessors for the outer adapter's private fields, called from nested holders and from
	 * listener methods that take the adapter as a parameter.
	 */
	public static final Context access$getContext(BriefcaseAdapter briefcaseAdapter) {
		return briefcaseAdapter.context;
	}

	public static final ProfileFragment access$getFragment(BriefcaseAdapter briefcaseAdapter) {
		return briefcaseAdapter.fragment;
	}

	public static final OrganisationLevel access$getLevel(BriefcaseAdapter briefcaseAdapter) {
		return briefcaseAdapter.level;
	}

	public static final StringResolver access$getLocaliser(BriefcaseAdapter briefcaseAdapter) {
		return briefcaseAdapter.localiser;
	}

	public static final Organisation access$getStyle(BriefcaseAdapter briefcaseAdapter) {
		return briefcaseAdapter.style;
	}

	public static final ThemeHelper access$getThemer(BriefcaseAdapter briefcaseAdapter) {
		return briefcaseAdapter.themer;
	}

	public static final User2 access$getUser(BriefcaseAdapter briefcaseAdapter) {
		return briefcaseAdapter.user;
	}
}
