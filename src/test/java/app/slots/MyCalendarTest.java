package app.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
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

import java.util.TimeZone;

import app.config.PreferenceStore;
import app.feature2.FeatureTabHost;
import app.ui.base.StringResolver;
import io.aida.plato.activities.my_calendar.MySlotModalActivity;
import io.aida.plato.activities.my_calendar.NewSlotModalActivity;
import io.aida.plato.app.R;
import stubserver.StubServer;

/**
 * The My Calendar tab lists the signed-in user's slots that the stand-in server holds (two, on one day); a tap on
 * a free slot opens MySlotModalActivity, whose delete removes the slot on the server. Error path: deleting a slot the
 * server no longer has shows the error and keeps the screen open. The tab's new slot button opens NewSlotModalActivity,
 * whose form (more slots that day, until an hour later) makes two back-to-back slots of 30 minutes on the server;
 * an end before the start is refused on the screen.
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

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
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

    /** The new slot form opened from the tab (starts now, 30 minutes) with "more slots that day" set to Yes. */
    private RecyclerView newSlotForm() throws Exception {
        // Around midday where the test runs, so that an hour later is the same day.
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - hour)));
        MyCalendarFragment tab = (MyCalendarFragment) FeatureTabHost.homeTab("my_calendar");
        FeatureTabHost.show(tab);
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.new_slot) != null
                && tab.getView().findViewById(R.id.new_slot).getVisibility() == View.VISIBLE, 20000));
        tab.getView().findViewById(R.id.new_slot).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewSlotModalActivity.class.getName(), intent.getComponent().getClassName());
        NewSlotModalActivity form = Robolectric.buildActivity(NewSlotModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> rows(form) == 3, 20000));
        RecyclerView list = form.findViewById(R.id.list);
        list.getChildAt(2).findViewById(R.id.label_edit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // "Until" shows once more slots that day are asked for.
        assertTrue(FeatureTabHost.waitFor(() -> rows(form) == 4, 5000));
        return list;
    }

    private static int rows(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        if (list == null || list.getAdapter() == null) return -1;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildCount();
    }

    /** Picks "until" hours from now on the form's time picker and taps create. */
    private static void until(RecyclerView list, int hours) {
        list.getChildAt(3).findViewById(R.id.label_edit).performClick();
        TimePickerDialog until = (TimePickerDialog) ShadowDialog.getLatestDialog();
        java.time.LocalTime time = java.time.LocalTime.now().plusHours(hours);
        until.updateTime(time.getHour(), time.getMinute());
        until.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ((View) list.getParent()).findViewById(R.id.create_button).performClick();
    }

    @Test
    public void makesTwoSlotsInAnHour() throws Exception {
        RecyclerView list = newSlotForm();
        until(list, 1);
        assertTrue(FeatureTabHost.waitFor(() -> ((android.app.Activity) list.getContext()).isFinishing(), 20000));
        assertEquals(4, serverSlots());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        RecyclerView list = newSlotForm();
        until(list, -1);
        assertTrue(FeatureTabHost.waitFor(() -> "End time must be after start time".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, serverSlots());
    }
}
