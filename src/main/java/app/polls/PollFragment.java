/*
 * Shows one poll in a bottom sheet. onCreate parses the poll from the "item" JSON string in the
 * arguments, and initViews renders it before revealing the content. Rendering fills the question
 * image, question text and relative creation time, and lists the options in a RecyclerView backed
 * by PollOptionAdapter. While the view exists, the fragment is registered on the default EventBus,
 * and a poll update with the same identity replaces the stored poll and renders it again.
 * applyTheme styles the card and tints the poll icon with the accent text color.
 */
package app.polls;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.base.StarterBottomSheetFragment;
import app.ui.base.ThemeHelper;

import app.config.AppConfig;

import app.likes.ItemTypePair;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Poll;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import app.json.JsonHelper;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import de.greenrobot.event.EventBus;

import app.feature.PollFeature;

import feedback.ui.ViewIds;

import app.util.StringUtils;
import app.util.UiUtils;

public final class PollFragment extends StarterBottomSheetFragment {
    /**
     * Built anew on every render, so each replaced poll gets its own adapter.
     */
    private PollOptionAdapter adapter;
    /**
     * Formats the "time" text in the app locale for this level. It is created in onCreate, so it
     * exists before any render uses it.
     */
    private PrettyTime prettyTime;
    /**
     * The poll on screen. It is set from the arguments in onCreate and replaced by matching update
     * events, and renderPoll does nothing while it is null.
     */
    private Poll poll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        PollFeature feature = new PollFeature(requireActivity(), getFeatureId(), getLevel());
        prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(requireActivity(), getLevel()));
        // The argument holds the poll as a JSON string. With no arguments bundle, the parser
        // receives null instead.
        JSONObject item = JsonHelper.INSTANCE.parseObject(extras == null ? null : extras.getString("item"));
        poll = new Poll(item);
    }

    /**
     * Sets every poll view from the current poll. It runs from initViews and again after each
     * matching update, so every call rewrites the views and attaches a fresh adapter.
     */
    private final void renderPoll() {
        if (this.poll != null) {
            FragmentActivity context = getActivity();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            // A non-empty URL makes the image visible and loads it through Picasso with a loading
            // placeholder. An empty one uses GONE, so the image takes no layout space.
            if (StringUtils.isNotEmpty(poll.getQuestionImageUrl())) {
                (getView() == null ? null : getView().findViewById(ViewIds.question_image)).setVisibility(View.VISIBLE);
                RequestCreator requestCreator = Picasso.get().load(poll.getQuestionImageUrl()).placeholder(R.drawable.image_loading_placeholder);
                requestCreator.into(getView() == null ? null : (ImageView) getView().findViewById(ViewIds.question_image));
            } else {
                (getView() == null ? null : getView().findViewById(ViewIds.question_image)).setVisibility(View.GONE);
            }
            (getView() == null ? null : (TextView) getView().findViewById(ViewIds.question)).setText(poll.getQuestionText());
            FragmentActivity activity = requireActivity();
            // The adapter receives the current poll and this fragment, which is why a new one is
            // made on each render after the poll is replaced.
            adapter = new PollOptionAdapter(activity, getLevel(), getFeatureId(), getUserService(), poll, this);
            (getView() == null ? null : (RecyclerView) getView().findViewById(ViewIds.options)).setLayoutManager(linearLayoutManager);
            (getView() == null ? null : (RecyclerView) getView().findViewById(ViewIds.options)).setHasFixedSize(true);
            RecyclerView recyclerView = (getView() == null ? null : (RecyclerView) getView().findViewById(ViewIds.options));
            // The adapter is passed through the base class's wrapAdapter before being attached,
            // rather than set directly.
            recyclerView.setAdapter(wrapAdapter(adapter));
            (getView() == null ? null : (TextView) getView().findViewById(ViewIds.time)).setText(prettyTime.format(poll.getCreatedAt2()));
        }
    }

    @Override
    public void initViews() {
        // Rendering comes before revealContent, so the content is already filled when it is shown.
        renderPoll();
        revealContent();
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        View view = requireView();
        themer.applyCardGradient(view);
        // The question, poll label and time texts get the accent text styling on the question
        // container; the second list is passed empty.
        getThemer().styleCardWithAccentText((getView() == null ? null : getView().findViewById(ViewIds.question_container)), Arrays.asList((getView() == null ? null : (TextView) getView().findViewById(ViewIds.question)), (getView() == null ? null : (TextView) getView().findViewById(ViewIds.poll_label)), (getView() == null ? null : (TextView) getView().findViewById(ViewIds.time))), new ArrayList());
        getThemer().setCardSurface((getView() == null ? null : getView().findViewById(ViewIds.options)));
        (getView() == null ? null : (AspectImageView) getView().findViewById(ViewIds.poll_icon)).setImageBitmap(UiUtils.getTintedBitmap(getActivity(), R.drawable.polls, getThemer().getAccentTextColor()));
    }

    @Override
    protected int getLayoutResId() {
        // The layout that must contain every ViewIds entry looked up in this fragment.
        return R.layout.lannelix_poll;
    }

    @Override
    public void loadItem() {
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public void onDestroyView() {
        // This matches the registration in onViewCreated, so update events stop before the views
        // that renderPoll writes to are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration waits until the view exists, so an update event never renders into a
        // missing layout.
        EventBus.getDefault().register(this);
    }

    // Replaces the shown poll when an update for the same poll arrives
    public final void onEvent(ItemTypePair event) {
        // Events for any other item type are ignored.
        if (Objects.equals(event.getType(), Poll.itemType())) {
            Poll poll = new Poll(JsonHelper.INSTANCE.parseObject(event.getItem()));
            // An update whose identity matches the shown poll replaces it. One with a different
            // identity, or one arriving while no poll is held, is dropped.
            if (this.poll != null && Objects.equals(poll.getIdentity(), this.poll.getIdentity())) {
                this.poll = poll;
                renderPoll();
            }
        }
    }
}
