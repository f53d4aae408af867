/*
 * Shows one FAQ section in a modal. onCreate parses the "faq_tab" extra as JSON into a
 * PageSection. It then builds a FaqFragment whose arguments carry the level and that section
 * turned back into a string under the same "faq_tab" key, and commits it into the fragment
 * container. The section also supplies the title, and the kept fragment is asked for content on
 * every resume.
 */
package io.aida.plato.activities.faqs;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import kotlin.jvm.internal.Intrinsics;
import app.faq.FaqFragment;
import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.PageSection;

import org.json.JSONObject;

public final class FaqModalActivity extends ModalActivity {
    private BaseStarterFragment fragment;
    /**
     * Set in onCreate before createFragment runs; createFragment and getFeatureTitle both throw if
     * it is still null.
     */
    private PageSection faq;

    @Override
    public void initViews() {
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    public void applyTheme() {
    }

    @Override
    protected String getFeatureTitle() {
        PageSection faq = this.faq;
        Intrinsics.checkNotNull(faq);
        return faq.getTitle();
    }

    /**
     * The section reaches the fragment as the string from toString, not as the PageSection object,
     * so the fragment must rebuild it from that text.
     */
    private final BaseStarterFragment createFragment() {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        LevelBundleKt.putLevel(args, getLevel());
        JsonModel faq = this.faq;
        Intrinsics.checkNotNull(faq);
        args.putString("faq_tab", faq.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Intrinsics.checkNotNull(extras);
        String faqTab = extras.getString("faq_tab");
        // The extras bundle and the "faq_tab" key must both be present; if either is missing, this
        // throws before any parsing.
        Intrinsics.checkNotNull(faqTab);
        Intrinsics.checkNotNullExpressionValue(faqTab, "extras!!.getString(\"faq_tab\")!!");
        JSONObject jsonObject = JsonHelper.INSTANCE.parseObject(faqTab);

        this.faq = new PageSection(jsonObject, "faq");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        BaseStarterFragment baseFragment = createFragment();
        Intrinsics.checkNotNull(baseFragment);

        this.fragment = baseFragment;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, baseFragment).commit();

        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment baseStarterFragment = this.fragment;
        Intrinsics.checkNotNull(baseStarterFragment);
        // Called on each resume, so the FAQ content is requested again whenever the modal returns
        // to the foreground.
        baseStarterFragment.requestContent();
    }
}
