/*
 * Tests the admin notification screens, building each activity from the intent its predecessor
 * started: the timeline's admin button, the admin grid, the notification lists with drafts and
 * sent tabs, and the send screen. published reads the server's notifications with
 * is_published=true, so outcomes are checked on the server and not only in the lists. The second
 * test feeds camera and crop results to the send screen through pause, stop, restart and resume
 * cycles. It checks that the crop starts only once and the screen stays open.
 */
package io.aida.plato.activities.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.feature2.FragmentTabAdapter;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.timeline.SendNotificationActivity;
import io.aida.plato.app.R;

/**
 * The timeline's admin button opens the admin grid; its Notifications tile lists the drafts, one is published
 * (notifications/{id}/publish) and the Sent tab, tapped, lists it with the others, and a notification written on the send screen is created and published
 * (notifications/crublish).
 */
@RunWith(RobolectricTestRunner.class)
public class AdminNotificationsTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void anAdminPublishesADraftAndSendsANotification() throws Exception {
        BaseStarterFragment timeline = FeatureTabHost.homeTab("timeline");
        AppCompatActivity host = FeatureTabHost.show(timeline);
        assertTrue("the admin button shows", FeatureTabHost.waitFor(() -> timeline.getView() != null
                && timeline.getView().findViewById(R.id.fab_admin) != null, 20000));
        timeline.getView().findViewById(R.id.fab_admin).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdminModalActivity.class.getName(), started.getComponent().getClassName());

        AdminModalActivity admin = Robolectric.buildActivity(AdminModalActivity.class, started).setup().get();
        RecyclerView grid = admin.findViewById(R.id.list);
        // The grid fills asynchronously, and Notifications is expected at index 0, so one child is
        // enough before it is read.
        assertTrue(FeatureTabHost.waitFor(() -> grid.getChildCount() >= 1, 10000));
        assertEquals("Notifications", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        grid.getChildAt(0).performClick();
        started = shadowOf(admin).getNextStartedActivity();
        assertEquals(AdminNotificationsModalActivity.class.getName(), started.getComponent().getClassName());

        AdminNotificationsModalActivity lists = Robolectric.buildActivity(AdminNotificationsModalActivity.class, started).setup().get();
        // The fragments come straight from the pager's FragmentTabAdapter: index 0 is the drafts
        // tab and index 1 the sent tab.
        BaseStarterFragment drafts = ((FragmentTabAdapter) ((ViewPager) lists.findViewById(R.id.pager)).getAdapter()).getFragments().get(0);
        assertTrue("the two drafts show", FeatureTabHost.waitFor(() -> drafts.getView() != null
                && drafts.getView().findViewById(R.id.list) != null
                && ((RecyclerView) drafts.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        String draft = ((TextView) ((RecyclerView) drafts.getView().findViewById(R.id.list)).getChildAt(0)
                .findViewById(R.id.top_description)).getText().toString();
        // Either of the two draft texts may come first, so both are accepted. The one found is
        // kept for the contains check after publishing.
        assertTrue(draft, draft.equals("Workshop slides are online") || draft.equals("The keynote moves to Hall B"));
        ((RecyclerView) drafts.getView().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.publish_button).performClick();
        // The server's published count must reach 3 after this one publish, which shows the
        // publish request has landed.
        assertTrue("the draft is published", FeatureTabHost.waitFor(() -> published().length() == 3, 20000));
        ((TabLayout) lists.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        BaseStarterFragment sent = ((FragmentTabAdapter) ((ViewPager) lists.findViewById(R.id.pager)).getAdapter()).getFragments().get(1);
        // Both counts are needed. Children show the list was laid out, and the adapter's item
        // count shows all 3 arrived, because a RecyclerView lays out only visible rows.
        assertTrue("the Sent tab lists the published ones", FeatureTabHost.waitFor(() -> sent.getView() != null
                && sent.getView().findViewById(R.id.list) != null
                && ((RecyclerView) sent.getView().findViewById(R.id.list)).getChildCount() > 0
                && ((RecyclerView) sent.getView().findViewById(R.id.list)).getAdapter().getItemCount() == 3, 20000));
        // The draft text is searched in the whole JSON string, so it does not matter which field
        // holds it.
        assertTrue(published().toString().contains(draft));

        lists.findViewById(R.id.action).performClick();
        started = shadowOf(lists).getNextStartedActivity();
        assertEquals(SendNotificationActivity.class.getName(), started.getComponent().getClassName());
        SendNotificationActivity send = Robolectric.buildActivity(SendNotificationActivity.class, started).setup().get();
        ((EditText) send.findViewById(R.id.message)).setText("Coffee break until 11");
        send.findViewById(R.id.post).performClick();
        // The message reaches the published list only if the send screen both created and
        // published it.
        assertTrue("the notification is sent", FeatureTabHost.waitFor(() -> published().toString().contains("Coffee break until 11"), 20000));
    }

    /** A photo taken on the send screen is cropped once, and the screen stays when the crop comes back. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPhotoOnTheSendScreenIsCroppedOnce() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Camera permission is granted before the screen is built, so the camera path is not
        // stopped at a permission check.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Intent open = new Intent(app, SendNotificationActivity.class);
        new app.util.IntentExtrasBuilder(open).putLevel(FeatureTabHost.LEVEL).applyExtras();
        org.robolectric.android.controller.ActivityController<SendNotificationActivity> screen =
                Robolectric.buildActivity(SendNotificationActivity.class, open).setup();
        SendNotificationActivity send = screen.get();
        send.findViewById(R.id.camera).performClick();
        ((android.view.ViewGroup) ((com.flipboard.bottomsheet.BottomSheetLayout) send.findViewById(R.id.bottomsheet)).getSheetView()).getChildAt(2).performClick();
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The screen is paused and stopped before the result arrives and resumed after it, as when
        // another activity covers it. Only then is the started crop looked for.
        screen.pause().stop().restart();
        shadowOf(send).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent());
        screen.resume();
        Intent crop = shadowOf(send).getNextStartedActivityForResult().intent;
        // A second pending start-for-result here would mean the one camera result started the crop
        // twice.
        org.junit.Assert.assertNull("the crop starts once", shadowOf(send).getNextStartedActivityForResult());

        // What the camera wrote, then the crop screen on it.
        try (java.io.OutputStream out = new java.io.FileOutputStream(com.yalantis.ucrop.UCrop.getOutput(crop).getPath())) {
            // A blank 40 by 20 ARGB_8888 bitmap is compressed to JPEG at quality 90 and written to
            // the output path UCrop.getOutput takes from the crop intent. Real encoding relies on
            // the test's NATIVE graphics mode.
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop screen's class is loaded by the name in the intent's component and built with
        // that intent. Its result code and data therefore come from the crop screen itself.
        android.app.Activity cropScreen = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(android.app.Activity.class), crop).setup().get();
        screen.pause().stop().restart();
        // The crop screen's own result code and intent go back to the send screen inside the same
        // pause, restart and resume cycle used for the camera result.
        shadowOf(send).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        screen.resume();
        org.junit.Assert.assertNull("back from the crop, no new crop", shadowOf(send).getNextStartedActivityForResult());
        org.junit.Assert.assertFalse(send.isFinishing());
    }

    /** The published notifications on the stand-in server. */
    private static JSONArray published() {
        // Any failure is wrapped in RuntimeException rather than returned as an empty array, so a
        // broken read fails the test instead of looking like no notifications.
        try (java.io.InputStream in = new java.net.URL(FeatureTabHost.LEVEL.jsonUrl("notifications") + "?is_published=true").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
