/*
 * Lists the document items of one album as cards, each showing the document's title and its cover
 * or a placeholder, with like and comment views supplied to PostActionsViewHolder. A title filter
 * narrows the album's gallery items into filteredItems, which the item count and binding read.
 * Tapping a card looks for the document's PDF in the level's documents directory and downloads it
 * there first if it is absent. It then opens the file in an external viewer through a FileProvider
 * URI. The icons, theme, settings and like/comment endpoints are built once in the constructor and
 * shared by all holders.
 */
package albums;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.feature.GalleryEndpoints;
import app.feature.OrganisationRepository;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.ApiRequestBuilder;
import app.util.StorageFiles;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.Document;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Album;
import io.aida.plato.models.GalleryItem2;
import io.aida.plato.models.GalleryItemList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import views.ViewIds;

public final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryItemViewHolder> {
	private final Context context;
	private final Album album;
	private final OrganisationLevel level;
	private final String featureId;
	/**
	 * The last filter text, kept so reapplyFilter can rebuild the list with the same query; it
	 * stays empty until filter is first called.
	 */
	private String filterText;
	/**
	 * The list that getItemCount and onBindViewHolder read; adapter positions refer to this list,
	 * not to the album's full item list.
	 */
	private GalleryItemList filteredItems;
	private final LayoutInflater inflater;
	private final ThemeHelper theme;
	private StringResolver styleHelper;
	private final Bitmap likeIcon;
	private final Bitmap commentIcon;
	private final Bitmap likedIcon;
	private final GalleryEndpoints likeCommentService;
	private final FeatureSettings settings;

	public GalleryAdapter(Context context, Album album, OrganisationLevel level, String featureId) {
		super();
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(album, "album");
		Intrinsics.checkNotNullParameter(level, "level");
		Intrinsics.checkNotNullParameter(featureId, "featureId");
		this.context = context;
		this.album = album;
		this.level = level;
		this.featureId = featureId;
		this.filterText = "";
		this.filteredItems = album.getGalleryItems().copy();
		LayoutInflater from = LayoutInflater.from(context);
		Intrinsics.checkNotNullExpressionValue(from, "from(context)");
		this.inflater = from;
		this.theme = new ThemeHelper(context, level);
		this.styleHelper = new StringResolver(context, level);
		// The three icons are tinted once with the theme's secondary colour and handed to every
		// holder.
		this.likeIcon = UiUtils.getTintedBitmap(context, R.drawable.like, this.theme.getSecondaryColor());
		this.commentIcon = UiUtils.getTintedBitmap(context, R.drawable.comments, this.theme.getSecondaryColor());
		this.likedIcon = UiUtils.getTintedBitmap(context, R.drawable.like_filled, this.theme.getSecondaryColor());
		// Like and comment calls are scoped to this album's id.
		this.likeCommentService = new GalleryEndpoints(context, level, album.getId());
		// The feature is looked up in the cached organisation, and the null check throws if
		// featureId is not found there.
		Feature feature = new OrganisationRepository(context, level).getCachedOrganisation().getFeatureById(featureId);
		Intrinsics.checkNotNull(feature);
		this.settings = new FeatureSettings(feature.getConfig());
	}

	/**
	 * Opens the store listing for a PDF viewer app; if no app handles the market link, the
	 * exception is caught and nothing happens.
	 */
	private final void openMarketListing() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));

		try {
			this.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public int getItemCount() {
		GalleryItemList galleryItemList = this.filteredItems;
		Intrinsics.checkNotNull(galleryItemList);
		return galleryItemList.size();
	}

	/**
	 * A query that StringUtils.isBlank accepts restores all of the album's items, and any other
	 * query keeps only the items that filterByTitle matches. The query is stored either way, and
	 * the whole list is redrawn.
	 */
	public final void filter(String s) {
		Intrinsics.checkNotNullParameter(s, "s");
		this.filterText = s;
		if (StringUtils.isBlank(s)) {
			this.filteredItems = this.album.getGalleryItems().copy();
		} else {
			this.filteredItems = this.album.getGalleryItems().filterByTitle(s);
		}
		this.notifyDataSetChanged();
	}

	protected final StringResolver getStyleHelper() {
		return this.styleHelper;
	}

	@Override
	public void onBindViewHolder(GalleryAdapter.GalleryItemViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		// GalleryItemList is used here as an ArrayList, so position indexes it directly.
		ArrayList arrayList = this.filteredItems;
		Intrinsics.checkNotNull(arrayList);
		Object obj = arrayList.get(position);
		Intrinsics.checkNotNullExpressionValue(obj, "filteredGalleryItems!![position]");
		holder.bind((GalleryItem2) obj);
		holder.render();
	}

	@Override
	public GalleryAdapter.GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		View inflate = this.inflater.inflate(R.layout.document_item_album, parent, false);
		Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.document_item_album, parent, false)");
		// Every holder shares the adapter's single endpoint object.
		return new GalleryItemViewHolder(inflate, this.likeCommentService);
	}

	/**
	 * Rebuilds filteredItems from the album's current items using the stored query, for use after
	 * those items change. It does not notify the adapter, so the caller has to trigger the redraw.
	 */
	public final void reapplyFilter() {
		this.filteredItems = this.album.getGalleryItems().copy();
		if (StringUtils.isBlank(this.filterText)) {
			this.filteredItems = this.album.getGalleryItems().copy();
		} else {
			this.filteredItems = this.album.getGalleryItems().filterByTitle(this.filterText);
		}
	}

	public final class GalleryItemViewHolder extends PostActionsViewHolder {
		/**
		 * Runs on a tap: it resolves the PDF's local path from the documents directory and the
		 * document's storage name, then opens the file or downloads it there. If the documents
		 * directory cannot be obtained, a toast is shown and nothing else happens. A missing item,
		 * document or storage name makes the null check throw.
		 */
		private static final void onItemClick(GalleryItemViewHolder this$0, View view, View v) {
			Intrinsics.checkNotNullParameter(this$0, "this$0");
			Intrinsics.checkNotNullParameter(view, "$view");
			File pdfFile;
			try {
				File docDir = StorageFiles.getDocumentsDir(this$0.getContext(), this$0.getLevel());
				GalleryItem2 item = this$0.getItem();
				Document document = item != null ? item.getDocument() : null;
				String storageName = document != null ? document.getStorageName() : null;
				Intrinsics.checkNotNull(storageName);
				pdfFile = new File(docDir, storageName);
			} catch (IOException e) {
				ToastUtils.showToast(this$0.getContext(), this$0.getLocaliser().getString("global.message.unable_to_allocate_space"));
				return;
			}
			// A file already on disk is opened directly, without another download.
			if (pdfFile.exists()) {
				this$0.openPdf(pdfFile);
				return;
			}
			((ProgressBar)view.findViewById(ViewIds.progressBar)).setVisibility(View.VISIBLE);
			ApiRequestBuilder request = ApiRequestBuilder.create(this$0.getContext(), this$0.getLevel(), null);
			GalleryItem2 item = this$0.getItem();
			Document document = item != null ? item.getDocument() : null;
			String documentUrl = document != null ? document.getDocumentUrl() : null;
			// The download writes straight to pdfFile, drives this item's progress bar, logs its
			// progress, and finishes in onDownloadComplete with this item view.
			request.download(documentUrl).progressBar((ProgressBar)view.findViewById(ViewIds.progressBar)).progress((current, max) -> logProgress(current, max)).write(pdfFile).setCallback((error, resultFile) -> onDownloadComplete(view, this$0, error, resultFile));
		}

		/**
		 * Prints progress as current/max; for example, current 512 and max 2048 print "512/2048".
		 */
		private static final void logProgress(long current, long max) {
			String progress = current + "/" + max;
			System.out.println(progress);
		}

		/**
		 * The progress bar is hidden on every outcome and the file opened only on success; a
		 * failure shows a toast and is reported to Sentry.
		 */
		private static final void onDownloadComplete(View $view, GalleryAdapter.GalleryItemViewHolder this$0, Exception error, File resultFile) {
			Intrinsics.checkNotNullParameter($view, "$view");
			Intrinsics.checkNotNullParameter(this$0, "this$0");
			// A result file that does not exist counts as a failure even when no error was passed.
			if (error != null || !resultFile.exists()) {
				((ProgressBar)$view.findViewById(ViewIds.progressBar)).setVisibility(View.GONE);
				ToastUtils.showToast(this$0.getContext(), this$0.getLocaliser().getString("global.message.image_setting_failure"));
				Sentry.captureException(error);
			} else {
				((ProgressBar)$view.findViewById(ViewIds.progressBar)).setVisibility(View.GONE);
				this$0.openPdf(resultFile);
			}

		}

		public GalleryItemViewHolder(View view, GalleryEndpoints likeCommentService) {
			// The adapter's shared context, level, theme, string resolver, settings, album, icons
			// and endpoints are all handed to PostActionsViewHolder.
			super(GalleryAdapter.this.context, GalleryAdapter.this.level, GalleryAdapter.this.theme, GalleryAdapter.this.getStyleHelper(), GalleryAdapter.this.settings, GalleryAdapter.this.album, GalleryAdapter.this.likeIcon, GalleryAdapter.this.likedIcon, GalleryAdapter.this.commentIcon, view, likeCommentService);
			Intrinsics.checkNotNullParameter(GalleryAdapter.this, "this$0");
			Intrinsics.checkNotNullParameter(view, "view");
			Intrinsics.checkNotNullParameter(likeCommentService, "likeCommentService");
			// These checks throw if any tinted icon came back null.
			Intrinsics.checkNotNull(GalleryAdapter.this.likeIcon);
			Intrinsics.checkNotNull(GalleryAdapter.this.likedIcon);
			Intrinsics.checkNotNull(GalleryAdapter.this.commentIcon);
			// The listener reads the holder's current item at tap time, so it stays correct after
			// the holder is rebound to another item.
			view.setOnClickListener((v) -> onItemClick(this, view, v));
			bind();
			// Styling is applied once per holder because it does not depend on the bound item.
			setupStyles();
		}

		/**
		 * This getter and the other view getters find their view by id in the item view on every
		 * call and supply it to PostActionsViewHolder.
		 */
		@Override
		public TextView getCommentCountView() {
			return (TextView)this.getItemView().findViewById(ViewIds.commentCount);
		}

		@Override
		public TextView getLikeCountView() {
			return (TextView)this.getItemView().findViewById(ViewIds.likeCount);
		}

		@Override
		public TextView getLikersView() {
			return (TextView)this.getItemView().findViewById(ViewIds.likers);
		}

		/**
		 * Builds a content URI with the package name as the FileProvider authority, grants read
		 * access to the receiving app, and keeps the viewer out of the back stack with NO_HISTORY.
		 * If no app can view PDFs, a toast asks the user to install one and the store listing
		 * opens. A null file does nothing.
		 */
		private void openPdf(File file) {
			if (file != null) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), file);
				it.setDataAndType(uri, "application/pdf");
				it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				try {
					this.getContext().startActivity(it);
				} catch (ActivityNotFoundException e) {
					ToastUtils.showToast(this.getContext(), this.getLocaliser().getString("document.message.install_pdf_viewer"));
					GalleryAdapter.this.openMarketListing();
				}
			}

		}

		/**
		 * Sets the holder's item, then fills in the title, progress bar and cover. The progress
		 * bar is hidden so a holder reused from another item does not keep showing an earlier
		 * download's bar.
		 */
		public final void bind(GalleryItem2 galleryItem) {
			Intrinsics.checkNotNullParameter(galleryItem, "galleryItem");
			this.setItem(galleryItem);
			// The title falls back to an empty string when the item has no document or the
			// document has no title.
			String title = "";
			Document document = galleryItem.getDocument();
			if (document != null) {
				String documentTitle = document.getTitle();
				if (documentTitle != null) {
					title = documentTitle;
				}
			}
			((TextView)this.getItemView().findViewById(ViewIds.title)).setText(title);
			((ProgressBar)this.getItemView().findViewById(ViewIds.progressBar)).setVisibility(View.GONE);
			Document coverDocument = galleryItem.getDocument();
			// A document with a cover shows it; a document without one, or an item without a
			// document, shows the PDF placeholder image.
			if (coverDocument != null && coverDocument.hasCover()) {
				((CoverImageView)this.getItemView().findViewById(ViewIds.cover)).setCover(galleryItem.getDocument().getCover());
			} else {
				((CoverImageView)this.getItemView().findViewById(ViewIds.cover)).setImageResource(R.drawable.pdf_placeholder);
			}

		}

		public void setupStyles() {
			ThemeHelper t = this.getThemer();
			LinearLayout container = (LinearLayout)this.getItemView().findViewById(ViewIds.container);
			// Styles the container as a card, passing the title as its accent text.
			t.styleCardWithAccentText(container, Arrays.asList(((TextView)this.getItemView().findViewById(ViewIds.title))), new ArrayList());
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{this.getThemer().getScrimColor(), this.getThemer().getScrimColor()});
		}

		@Override
		public RelativeLayout getSocialBar() {
			return (RelativeLayout)this.getItemView().findViewById(ViewIds.socialBar);
		}

		@Override
		public AspectImageView getCommentButton() {
			return (AspectImageView)this.getItemView().findViewById(ViewIds.commentButton);
		}

		@Override
		public AspectImageView getLikeButton() {
			return (AspectImageView)this.getItemView().findViewById(ViewIds.likeButton);
		}

		@Override
		public View getDivider() {
			return this.getItemView().findViewById(ViewIds.divider);
		}
	}
}
