/*
 * Shows a list of feedback cycles as cards, each with a title, a relative time, an open or closed
 * status and two scores. The constructor builds the shared helpers once: inflater, theme helper,
 * string resolver, feedback service and a PrettyTime set to the configured locale. Every holder
 * reaches these helpers through its outer adapter. onCreateViewHolder inflates and styles a card,
 * and onBindViewHolder fills its text, stores the cycle in the holder and starts an asynchronous
 * score load. Tapping a card opens FeedbackCycleModalActivity with the cycle's text form in the
 * intent extras.
 */
package talvetra.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feature.ResultCallback;
import app.feature.FeedbackFeature;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import io.aida.plato.activities.feedback.feedback_cycles.FeedbackCycleModalActivity;
import io.aida.plato.models.SelfEvaluation;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.User2;
import io.aida.plato.models.Session3;
import io.aida.plato.models.FeedbackCycleList;
import io.aida.plato.app.R;

import java.util.List;

import app.ui.base.BaseViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.res.ViewIds;

import app.config.Config;

import org.ocpsoft.prettytime.PrettyTime;

import kotlin.collections.CollectionsKt;

public final class TalveTraAdapter extends RecyclerView.Adapter<TalveTraAdapter.CycleViewHolder> {
    private final Context context;
    private final String featureId;
    private final User2 currentUser;
    private final FeedbackCycleList talveTra;
    private final LayoutInflater inflater;
    private final PrettyTime prettyTime;
    private final ThemeHelper styler;
    private final StringResolver labelTranslator;
    private final OrganisationLevel level;
    /**
     * One service instance serves the score requests of every holder this adapter creates.
     */
    private FeedbackFeature cyclesService;

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed to the constructor, which is kept by
        // reference, not copied.
        return this.talveTra.size();
    }

    @Override
    public void onBindViewHolder(TalveTraAdapter.CycleViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Every entry of talveTra must be a Session3, or this cast throws
        // ClassCastException.
        Object item = this.talveTra.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "talveTra.get(position)");
        Session3 cycle = (Session3)item;
        ((TextView)holder.itemView.findViewById(ViewIds.title)).setText(cycle.getTitle());
        // The cycle must be stored before loadRatings runs, because loadRatings reads it from the
        // holder and sends no request while it is null.
        holder.setCycle(cycle);
        ((TextView)holder.itemView.findViewById(ViewIds.time)).setText(this.prettyTime.format(cycle.getTime()));
        ((TextView)holder.itemView.findViewById(ViewIds.status)).setText(cycle.isClosed() ? this.labelTranslator.translate("feedback.labels.closed") : this.labelTranslator.translate("feedback.labels.in_progress"));
        // Every bind starts a new request, so a card scrolled back into view fetches its scores
        // again.
        holder.loadRatings();
    }

    @Override
    public TalveTraAdapter.CycleViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the card itself; passing the parent
        // still gives the card proper layout params.
        View view = this.inflater.inflate(R.layout.feedback_cycle_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.feedback_cycle_card, parent, false)");
        // Styling happens in the holder constructor, so it runs once per created card and not on
        // every bind.
        return new TalveTraAdapter.CycleViewHolder(view);
    }

    public TalveTraAdapter(Context context, String featureId, User2 currentUser, FeedbackCycleList talveTra, OrganisationLevel level) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(currentUser, "currentUser");
        Intrinsics.checkNotNullParameter(talveTra, "talveTra");
        Intrinsics.checkNotNullParameter(level, "level");
        this.context = context;
        this.featureId = featureId;
        this.currentUser = currentUser;
        this.talveTra = talveTra;
        this.level = level;
        LayoutInflater inflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(inflater, "from(context)");
        this.inflater = inflater;
        this.styler = new ThemeHelper(context, level);
        this.labelTranslator = new StringResolver(context, level);
        this.cyclesService = new FeedbackFeature(context, featureId, level);
        // The locale is looked up for this organisation level, so relative times follow the same
        // language as the translated labels.
        PrettyTime prettyTime = (new PrettyTime()).setLocale(Config.instance.getLocale(context, level));
        Intrinsics.checkNotNullExpressionValue(prettyTime, "PrettyTime().setLocale(Config.getLocale(context, level))");
        this.prettyTime = prettyTime;
    }

    /**
     * Keeps the currently bound cycle so that both the click handler and late score replies know
     * which cycle the card shows.
     */
    public final class CycleViewHolder extends BaseViewHolder {
        private Session3 cycle;
        public CycleViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.applyStyles();
            // The listener is set once per card but reads the cycle at click time, so a recycled
            // card opens whatever cycle it shows now.
            itemView.setOnClickListener(view -> onCardClicked(this, TalveTraAdapter.this, view));
        }

        private static final void onCardClicked(TalveTraAdapter.CycleViewHolder holder, TalveTraAdapter adapter, View view) {
            Intrinsics.checkNotNullParameter(holder, "this$0");
            Intrinsics.checkNotNullParameter(adapter, "this$1");
            JsonModel cycle = holder.getCycle();
            // A card tapped before its first bind has no cycle, and the tap does nothing.
            if(cycle != null) {
                Intent intent = new Intent(adapter.context, FeedbackCycleModalActivity.class);
                (new IntentExtrasBuilder(intent)).putLevel(adapter.level).putString("feature_id", adapter.featureId).putString("feedback_cycle", cycle.toString()).applyExtras();
                Context context = adapter.context;
                if(context != null) {
                    context.startActivity(intent);
                }
            }

        }

        public final Session3 getCycle() {
            return this.cycle;
        }

        public final void loadRatings() {
            // The final copy remembers which cycle this request was made for, since the holder's
            // field may change before the reply arrives.
            final Session3 boundCycle = this.cycle;
            if(boundCycle != null) {
                TalveTraAdapter.this.cyclesService.fetchCycleStatus(TalveTraAdapter.this.currentUser, boundCycle, new ResultCallback<SelfEvaluation>() {
                    @Override
                    public void onSuccess(SelfEvaluation data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // For example, the card is bound to cycle A and then rebound to B. When
                        // A's reply comes, the ids differ and B's scores are left untouched.
                        Session3 shown = CycleViewHolder.this.getCycle();
                        // The holder may have been rebound to another cycle while the ratings were loading
                        if(Intrinsics.areEqual(shown != null?shown.getId():null, boundCycle.getId())) {
                            ((TextView)CycleViewHolder.this.itemView.findViewById(ViewIds.self_score)).setText(data.getSelfScore());
                            ((TextView)CycleViewHolder.this.itemView.findViewById(ViewIds.my_score)).setText(data.getMyScore());
                        }

                    }

                    @Override
                    public void onError(List<String> errorMessages) {
                        // Errors are not checked against the current cycle, and the server
                        // messages are not shown; every failure gives the same fixed toast.
                        ToastUtils.showToast(TalveTraAdapter.this.context, "Failed loading ratings");
                    }
                });
            }

        }

        public final void setCycle(Session3 cycle) {
            this.cycle = cycle;
        }

        /**
         * The title, time and status texts get the card style. In the score panel, the label and
         * my_score form the first list and self_score the second.
         */
        public void applyStyles() {
            ThemeHelper themeHelper = TalveTraAdapter.this.styler;
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            themeHelper.applyCardStyle(itemView, CollectionsKt.listOf(new TextView[]{(TextView)this.itemView.findViewById(ViewIds.title), (TextView)this.itemView.findViewById(ViewIds.time), (TextView)this.itemView.findViewById(ViewIds.status)}), CollectionsKt.emptyList());
            themeHelper = TalveTraAdapter.this.styler;
            LinearLayout scoreLayout = (LinearLayout)this.itemView.findViewById(ViewIds.score_layout);
            Intrinsics.checkNotNullExpressionValue(scoreLayout, "itemView.score_layout");
            themeHelper.applyPanelStyle(scoreLayout, CollectionsKt.listOf(new TextView[]{(TextView)this.itemView.findViewById(ViewIds.score_label), (TextView)this.itemView.findViewById(ViewIds.my_score)}), CollectionsKt.listOf((TextView)this.itemView.findViewById(ViewIds.self_score)));
        }
    }
}
