package app.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.PreferenceStore;
import app.feature2.FeatureTabHost;
import app.ui.base.StringResolver;
import io.aida.plato.activities.my_calendar.MySlotModalActivity;
import io.aida.plato.app.R;
import stubserver.StubServer;

/**
 * E1: the My Calendar tab lists the signed-in user's slots that the stand-in server holds (two, on one day); a tap on
 * a free slot opens MySlotModalActivity, whose delete removes the slot on the server. Error path: deleting a slot the
 * server no longer has shows the error and keeps the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCalendarTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("plato.base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
    }

    @After
    public void tearDown() {
        System.clearProperty("plato.base_url");
        server.stop();
    }

    private int serverSlots() throws Exception {
        return JsonParser.parseString(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "users/1/slots")).getAsJsonArray().size();
    }

    /** Opens the calendar tab, waits for the two slots and taps the first: the intent for MySlotModalActivity. */
    private Intent openFirstSlot() throws Exception {
        MyCalendarFragment tab = (MyCalendarFragment) FeatureTabHost.homeTab("my_calendar");
        FeatureTabHost.show(tab);
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.calendar_list) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.calendar_list)).getChildCount() == 2, 20000));
        RecyclerView list = tab.getView().findViewById(R.id.calendar_list);
        assertEquals("Your slot", ((TextView) list.getChildAt(0).findViewById(R.id.calendar_title)).getText().toString());
        assertEquals("Jan - 2030", ((TextView) tab.getView().findViewById(R.id.month_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MySlotModalActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<MySlotModalActivity> deleteFrom(Intent intent) throws Exception {
        ActivityController<MySlotModalActivity> slot = Robolectric.buildActivity(MySlotModalActivity.class, intent).setup();
        assertTrue(FeatureTabHost.waitFor(() -> slot.get().findViewById(R.id.delete_btn) != null, 20000));
        slot.get().findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return slot;
    }

    @Test
    public void listsTheSlotsAndDeletesOne() throws Exception {
        ActivityController<MySlotModalActivity> slot = deleteFrom(openFirstSlot());
        assertTrue(FeatureTabHost.waitFor(() -> slot.get().isFinishing(), 20000));
        assertEquals(1, serverSlots());
    }

    @Test
    public void deletingASlotTheServerNoLongerHasShowsTheError() throws Exception {
        Intent intent = openFirstSlot();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(FeatureTabHost.LEVEL.jsonUrl("users/1/slots/slot1")).openConnection();
        c.setRequestMethod("DELETE");
        c.setRequestProperty("Authorization", PreferenceStore.getAttendeeToken(app, FeatureTabHost.LEVEL));
        assertEquals(200, c.getResponseCode());
        ActivityController<MySlotModalActivity> slot = deleteFrom(intent);
        assertTrue(FeatureTabHost.waitFor(() -> new StringResolver(app, FeatureTabHost.LEVEL).getString("global.message.error").equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(!slot.get().isFinishing());
    }
}
