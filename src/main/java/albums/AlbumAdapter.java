/*
 * Shows each album of an AlbumList as a thumbnail card with its cover image and title, coloured by
 * a ThemeHelper built for the given organisation level. onCreateViewHolder inflates the card and
 * wires its views once. onBindViewHolder stores the album on the holder, then fills in the cover
 * and title and reapplies the theme. Tapping a card starts AlbumModalActivity, passing the level,
 * the album's string form and the feature id as extras.
 */
package albums;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;

import io.aida.plato.activities.galleries.AlbumModalActivity;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.AlbumList;
import io.aida.plato.models.Album;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public final class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
	private final Context context;
	private final AlbumList albums;
	private final OrganisationLevel level;
	private final String featureId;
	private final LayoutInflater inflater;
	private final ThemeHelper theme;

	public AlbumAdapter(Context context, AlbumList albums, OrganisationLevel level, String featureId) {
		super();
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(albums, "albums");
		Intrinsics.checkNotNullParameter(level, "level");
		Intrinsics.checkNotNullParameter(featureId, "featureId");
		this.context = context;
		this.albums = albums;
		this.level = level;
		this.featureId = featureId;
		// The inflater and theme are built once here and shared by every view holder this adapter
		// creates.
		LayoutInflater from = LayoutInflater.from(context);
		Intrinsics.checkNotNullExpressionValue(from, "from(context)");
		this.inflater = from;
		this.theme = new ThemeHelper(context, level);
	}

	@Override
	public int getItemCount() {
		return this.albums.size();
	}

	@Override
	public void onBindViewHolder(AlbumAdapter.AlbumViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		Object obj = this.albums.get(position);
		Intrinsics.checkNotNullExpressionValue(obj, "albums[position]");
		Album gallery = (Album) obj;
		// The album is stored on the holder first because the title is read back from it below,
		// and onClick reads it when the card is tapped.
		holder.setAlbum(gallery);
		holder.getCover().setCover(gallery.getCover());
		TextView view = holder.getTitleView();
		Album gallery2 = holder.getAlbum();
		Intrinsics.checkNotNull(gallery2);
		view.setText(gallery2.getTitle());
		holder.applyStyle();
	}

	@Override
	public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		// attachToRoot is false because the RecyclerView adds the item view to the parent itself.
		View inflate = this.inflater.inflate(R.layout.gallery_item_thumbnail, parent, false);
		Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.gallery_item_thumbnail, parent, false)");
		return new AlbumViewHolder(inflate);
	}

	/**
	 * An inner, non-static class, so it can read the adapter's theme, context, level and feature
	 * id.
	 */
	public final class AlbumViewHolder extends BaseViewHolder implements View.OnClickListener {
		private View itemView;
		private CoverImageView cover;
		private final RelativeLayout titleCard;
		private final RelativeLayout captionCard;
		private TextView titleView;
		private Album album;

		public AlbumViewHolder(View view) {
			super(view);
			Intrinsics.checkNotNullParameter(AlbumAdapter.this, "this$0");
			Intrinsics.checkNotNullParameter(view, "view");
			this.itemView = view;
			View coverView = view.findViewById(com.facebook.R.id.image);
			Intrinsics.checkNotNullExpressionValue(coverView, "view.findViewById(R.id.image)");
			this.cover = (CoverImageView)coverView;
			View titleCardView = this.itemView.findViewById(R.id.title_card);
			Intrinsics.checkNotNullExpressionValue(titleCardView, "view.findViewById(R.id.title_card)");
			this.titleCard = (RelativeLayout)titleCardView;
			View captionCardView = this.itemView.findViewById(R.id.caption_card);
			Intrinsics.checkNotNullExpressionValue(captionCardView, "view.findViewById(R.id.caption_card)");
			this.captionCard = (RelativeLayout)captionCardView;
			// The caption card is hidden on every album card; only the title card is used.
			this.captionCard.setVisibility(View.GONE);
			View titleLabel = this.itemView.findViewById(com.facebook.R.id.title);
			Intrinsics.checkNotNullExpressionValue(titleLabel, "view.findViewById(R.id.title)");
			this.titleView = (TextView)titleLabel;
			// The listener is set once per holder and reads whichever album was bound last, so it
			// stays correct when the holder is recycled.
			this.itemView.setOnClickListener(this);
		}

		public final Album getAlbum() {
			return this.album;
		}

		public final CoverImageView getCover() {
			return this.cover;
		}

		public final TextView getTitleView() {
			return this.titleView;
		}

		public final void setAlbum(Album album) {
			this.album = album;
		}

		public void applyStyle() {
			this.itemView.setBackgroundColor(AlbumAdapter.this.theme.getBackgroundColor());
			// Fades the title card's background from the overlay colour at its bottom edge to
			// transparent at its top.
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{AlbumAdapter.this.theme.getOverlayColor(), AlbumAdapter.this.theme.getTransparentColor()});
			this.titleCard.setBackground(gradient);
			this.titleView.setTextColor(AlbumAdapter.this.theme.getWhiteColor());
		}

		@Override
		public void onClick(View v) {
			Intrinsics.checkNotNullParameter(v, "v");
			Intent it = new Intent(AlbumAdapter.this.context, AlbumModalActivity.class);
			IntentExtrasBuilder extras = (new IntentExtrasBuilder(it)).putLevel(AlbumAdapter.this.level);
			Album album = this.album;
			// Throws if the card is tapped before any album has been bound to this holder.
			Intrinsics.checkNotNull(album);
			// The album is passed as its toString() form, so the receiving activity must rebuild
			// it from that string.
			extras.putString("album", album.toString()).putString("feature_id", AlbumAdapter.this.featureId).applyExtras();
			AlbumAdapter.this.context.startActivity(it);
		}
	}
}
