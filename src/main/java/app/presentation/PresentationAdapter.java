/*
 * Feeds presentation items to a RecyclerView through the filtering base adapter, binding each row
 * from the base class's visible list. Work that is the same for every row is done once in the
 * constructor: one PresentationRepository for the level and feature, plus like, liked and comment
 * icons tinted with the theme's secondary colour. Every view holder created then gets these same
 * shared objects along with the context, theme and string resolver.
 */
package app.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.OrganisationLevel;
import app.feature.PresentationRepository;
import app.feed.BaseFilterAdapter;
import app.feed.EndlessScrollListener;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.UiUtils;

import io.aida.plato.models.Presentation;
import io.aida.plato.models.PresentationList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public final class PresentationAdapter extends BaseFilterAdapter<Presentation, PresentationViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final OrganisationLevel level;
    private final String featureId;
    private final PresentationRepository actionsHelper;
    private final ThemeHelper themer;
    private StringResolver localiser;
    private final Bitmap likeIcon;
    private final Bitmap commentIcon;
    private final Bitmap likedIcon;

    public PresentationAdapter(Context context, PresentationList presentations, EndlessScrollListener endlessScrollListener, View listLayout, OrganisationLevel level, String featureId, ThemeHelper theme, StringResolver localiser) {
        super(context, level, presentations, endlessScrollListener, listLayout);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.themer = theme;
        this.localiser = localiser;
        inflater = LayoutInflater.from(context);
        actionsHelper = new PresentationRepository(context, level, featureId);

        // Tinting here, once per adapter, avoids building three bitmaps for every row; the holders
        // only receive references.
        likeIcon = UiUtils.getTintedBitmap(context, R.drawable.like, theme.getSecondaryColor());
        commentIcon = UiUtils.getTintedBitmap(context, R.drawable.comments, theme.getSecondaryColor());
        likedIcon = UiUtils.getTintedBitmap(context, R.drawable.like_filled, theme.getSecondaryColor());
    }

    @Override
    public void onBindViewHolder(PresentationViewHolder holder, int position) {
        // Position indexes getVisibleItems(), not the PresentationList passed to the constructor.
        holder.bind(getVisibleItems().get(position));
    }

    @Override
    public PresentationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View presentationView = inflater.inflate(R.layout.presentation_item, parent, false);
        return new PresentationViewHolder(presentationView, context, level, featureId, actionsHelper, themer, localiser, likeIcon, commentIcon, likedIcon, true, true);
    }

}
