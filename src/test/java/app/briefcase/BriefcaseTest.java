package app.briefcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.PreferenceStore;
import app.feature.UserService;
import app.feature2.FeatureTabHost;
import app.feature2.FragmentTabAdapter;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.profile.ActivityLogModalActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.profile.MyQrCodeModalActivity;
import io.aida.plato.activities.profile.settings.SettingsModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.LanguageSelectionModalActivity;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import run.Screens;
import stubserver.StubServer;

/**
 * The Profile tab (ProfileFragment from FeatureFragmentFactory) shows the briefcase rows; the QR code row opens
 * the user's ticket as a QR code, the edit row the profile form, the settings row opens the settings, the activity log row the log (ActivityLogTest),
 * the language row the language choice, an event's exit row the container's home,
 * a tap on a badge reaches the stand-in server (users/{id}/badge) and the sign-out row ends the session. Error paths: a
 * badge the server does not know is enabled again, so it can be tapped again; a document that cannot be downloaded
 * says so.
 */
@RunWith(RobolectricTestRunner.class)
public class BriefcaseTest {
    private StubServer server;
    private static RecyclerView list;

    @After
    public void tearDown() {
        server.stop();
    }

    private BriefcaseAdapter briefcase(StubServer started) throws Exception {
        signIn(started);
        ProfileFragment tab = (ProfileFragment) FeatureTabHost.homeTab("profile");
        FeatureTabHost.show(tab);
        return adapter(tab::getView);
    }

    /** Ada signed in at the container. */
    private void signIn(StubServer started) throws Exception {
        server = started;
        System.setProperty("plato.base_url", server.baseUrl());
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
    }

    /** The briefcase's rows, once the list under root shows them. */
    private static BriefcaseAdapter adapter(Supplier<View> root) throws InterruptedException {
        assertTrue(FeatureTabHost.waitFor(() -> root.get() != null && root.get().findViewById(R.id.list) != null
                && ((RecyclerView) root.get().findViewById(R.id.list)).getAdapter() != null, 15000));
        list = root.get().findViewById(R.id.list);
        return (BriefcaseAdapter) list.getAdapter();
    }

    /** The shown row of the given action type, scrolled to as a person scrolls the list; a tap on it returns the screen opened. */
    private static BriefcaseAdapter.ItemViewHolder row(BriefcaseAdapter adapter, int type) throws InterruptedException {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                int position = i;
                list.scrollToPosition(position);
                assertTrue("the row shows", FeatureTabHost.waitFor(() -> list.isShown()
                        && list.findViewHolderForAdapterPosition(position) != null, 5000));
                return (BriefcaseAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position);
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    private static Intent tap(BriefcaseAdapter adapter, int type) throws InterruptedException {
        row(adapter, type).itemView.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ImageView firstBadge(BriefcaseAdapter adapter) throws InterruptedException {
        BriefcaseAdapter.BadgesViewHolder badges = (BriefcaseAdapter.BadgesViewHolder) row(adapter, ProfileFragment.actionTypes.getPickBadgeType());
        assertTrue(FeatureTabHost.waitFor(() -> badges.getBadgeList().findViewHolderForAdapterPosition(0) != null, 5000));
        ImageView image = badges.getBadgeList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        image.performClick();
        return image;
    }

    @Test
    public void profileTabShowsQrCodeSettingsBadgesAndSignsOut() throws Exception {
        BriefcaseAdapter adapter = briefcase(StubServer.start(0));

        assertEquals("My QR code", ((TextView) row(adapter, ProfileFragment.actionTypes.getTicketsType()).itemView.findViewById(R.id.title)).getText().toString());
        Intent qr = tap(adapter, ProfileFragment.actionTypes.getTicketsType());
        assertEquals(MyQrCodeModalActivity.class.getName(), qr.getComponent().getClassName());
        Activity qrScreen = Robolectric.buildActivity(MyQrCodeModalActivity.class, qr).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> qrScreen.findViewById(R.id.qrCode) != null
                && ((ImageView) qrScreen.findViewById(R.id.qrCode)).getDrawable() instanceof BitmapDrawable, 15000));

        assertEquals(EditProfileModalActivity.class.getName(),
                tap(adapter, ProfileFragment.actionTypes.getEditType()).getComponent().getClassName());
        assertEquals(SettingsModalActivity.class.getName(),
                tap(adapter, ProfileFragment.actionTypes.getSettingsType()).getComponent().getClassName());
        assertEquals(ActivityLogModalActivity.class.getName(),
                tap(adapter, ProfileFragment.actionTypes.getActivityLogType()).getComponent().getClassName());

        // The organisation offers two languages; the language row opens the choice, and the chosen one is stored
        // and the organisation downloaded again in it: the home's briefcase (More, Profile) then reads it.
        assertEquals("Change Language", ((TextView) row(adapter, ProfileFragment.actionTypes.getChangeLanguageType()).itemView.findViewById(R.id.title)).getText().toString());
        Intent choice = tap(adapter, ProfileFragment.actionTypes.getChangeLanguageType());
        assertEquals(LanguageSelectionModalActivity.class.getName(), choice.getComponent().getClassName());
        Activity languages = Robolectric.buildActivity(LanguageSelectionModalActivity.class, choice).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> languages.findViewById(R.id.language_list) != null
                && ((RecyclerView) languages.findViewById(R.id.language_list)).getChildCount() == 2, 15000));
        ((RecyclerView) languages.findViewById(R.id.language_list)).getChildAt(1).performClick();
        languages.findViewById(R.id.apply_button).performClick();
        assertEquals("fr", PreferenceStore.getLanguage(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL));
        Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirstTimeDownloadActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(reload.getExtras().getBoolean("reload"));
        // The reload goes through the start's steps; those the sign-in above stands for left the terms accepted and the profile complete.
        PreferenceStore.setAcceptPolicy(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL, true);
        PreferenceStore.setShouldCompleteProfile(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL, false);
        Robolectric.buildActivity(FirstTimeDownloadActivity.class, reload).setup();
        adapter = homeBriefcase();
        assertEquals("Changer de langue", ((TextView) row(adapter, ProfileFragment.actionTypes.getChangeLanguageType()).itemView.findViewById(R.id.title)).getText().toString());

        ImageView badge = firstBadge(adapter);
        assertFalse(badge.isEnabled());
        assertTrue(FeatureTabHost.waitFor(badge::isEnabled, 15000));

        row(adapter, ProfileFragment.actionTypes.getSignOutType()).itemView.performClick();
        FeatureTabHost.waitFor(() -> false, 500);
        assertNull(new UserService(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL).currentUser());
    }

    /**
     * An event opened from the container's My events (DevCon) starts as an app of its own, Ada signed in there; its
     * briefcase, under the event's More tab, exits to the container's home.
     */
    @Test
    public void anEventsBriefcaseExitsToTheContainersHome() throws Exception {
        signIn(StubServer.start(0));
        BaseStarterFragment events = FeatureTabHost.homeTab("container_my_events");
        FeatureTabHost.showMyEvents(server, events);
        tapItem(events::getView, R.id.my_events_list, R.id.title, "DevCon 2031");
        BriefcaseAdapter adapter = homeBriefcase();
        assertEquals("Edit profile", ((TextView) row(adapter, ProfileFragment.actionTypes.getEditType()).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("Exit event", ((TextView) row(adapter, ProfileFragment.actionTypes.getExitToContainerType()).itemView.findViewById(R.id.title)).getText().toString());
        Intent container = tap(adapter, ProfileFragment.actionTypes.getExitToContainerType());
        assertEquals(BottomNavigationActivity.class.getName(), container.getComponent().getClassName());
        assertEquals(FeatureTabHost.LEVEL.toJson(), container.getStringExtra("level"));
    }

    /** The briefcase of the home that opens next (a person taps its More tab, then Profile). */
    private static BriefcaseAdapter homeBriefcase() throws Exception {
        Activity home = follow(BottomNavigationActivity.class);
        tapItem(() -> home.getWindow().getDecorView(), R.id.recyclerView, R.id.text, "More");
        ViewPager tabs = home.findViewById(R.id.viewPager);
        tapItem(() -> ((FragmentTabAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem()).getView(), R.id.list, R.id.title, "Profile");
        Activity profile = follow(FeatureModalActivity.class);
        return adapter(() -> FeatureTabHost.modalContent(profile));
    }

    /** Taps the item of the list under root that reads text, once it shows. */
    private static void tapItem(Supplier<View> root, int listId, int textId, String text) throws InterruptedException {
        View[] item = new View[1];
        assertTrue(text + " shows", FeatureTabHost.waitFor(() -> {
            RecyclerView items = root.get() == null ? null : root.get().findViewById(listId);
            for (int i = 0; items != null && items.isShown() && i < items.getChildCount(); i++) {
                if (FeatureTabHost.text(items.getChildAt(i), textId).equals(text)) item[0] = items.getChildAt(i);
            }
            return item[0] != null;
        }, 20000));
        item[0].performClick();
    }

    /** The screens the app starts by itself, followed until one of the type opens. */
    private static Activity follow(Class<? extends Activity> type) throws Exception {
        Activity screen;
        do {
            assertTrue(FeatureTabHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
            screen = Screens.followStarted();
        } while (!type.isInstance(screen));
        return screen;
    }

    @Test
    public void aDocumentThatCannotBeDownloadedSaysSo() throws Exception {
        BriefcaseAdapter adapter = briefcase(StubServer.start(0, FeatureTabHost.seedEdited(seed -> {
            seed.getAsJsonObject("organisation").getAsJsonArray("additional_field_groups").add(JsonParser.parseString("{\"id\":\"g-docs\","
                    + "\"name\":\"Documents\",\"kind\":1,\"additional_user_fields\":[{\"id\":\"f-cv\",\"name\":\"CV\",\"data_type\":6}]}"));
            seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("additional_fields").addProperty("f-cv", "http://127.0.0.1:1/cv.pdf");
        })));
        BriefcaseAdapter.DocumentViewHolder document = (BriefcaseAdapter.DocumentViewHolder) row(adapter, 6);
        document.itemView.performClick();
        assertEquals(View.VISIBLE, document.getProgressContainer().getVisibility());
        assertTrue("the failure shows", FeatureTabHost.waitFor(() -> "Image setting failure.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(View.GONE, document.getProgressContainer().getVisibility());
    }

    @Test
    public void aBadgeTheServerDoesNotKnowCanBeTappedAgain() throws Exception {
        BriefcaseAdapter adapter = briefcase(StubServer.start(0, FeatureTabHost.seedWith("badges/list", "[]")));
        ImageView badge = firstBadge(adapter);
        assertFalse(badge.isEnabled());
        assertTrue(FeatureTabHost.waitFor(badge::isEnabled, 15000));
        assertNotNull(new UserService(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL).currentUser());
    }
}
