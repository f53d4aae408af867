/*
 * Robolectric tests that drive the contacts tab and the MeltaVik offline-contacts tab against the
 * FeatureTabHost server. Setup grants the camera permission, lets Robolectric play the scanner's
 * sound, loads the organisation and signs in. The scan helper opens the scanner from the tab and
 * builds it from the captured intent. It then reads BarcodeView's private "callback" field by
 * reflection and calls it with a QR result, just as a decode from the camera would. Results are
 * checked on the screen, in toasts through ShadowToast and in the server's stored data through
 * serverGet. offlineContacts keeps one MeltaVik tab per test, showing it once and then coming back
 * to it.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.ui.base.StringResolver;
import io.aida.plato.activities.my_contacts.AddContactModalActivity;
import io.aida.plato.activities.my_contacts.ScanContactModalActivity;
import io.aida.plato.activities.offline_contacts.EditOfflineContactModalActivity;
import io.aida.plato.activities.offline_contacts.ShowOfflineContactModalActivity;
import io.aida.plato.app.R;

/**
 * On the MyContacts tab Ada scans Grace's badge (ScanContactModalActivity; the camera's decoded code is handed to
 * the scanner's callback), saves her as a hot lead with notes and a tag (AddContactModalActivity), sees her on the
 * tab when she comes back to it, and exports her leads. Error path: a badge no attendee has shows the QR error. On the MeltaVik tab she adds,
 * opens and edits an offline contact, which the tab, come back to, lists; one without a name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MyContactsTest {
    /**
     * JUnit applies this FeatureTabHost rule around each test; the scanned badges, the tags and
     * the exported rows all come from the data it serves.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granting CAMERA up front lets the scanner start without a permission prompt, which
        // Robolectric would never answer.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // ShadowMediaPlayer needs media info for every data source it plays; this provider returns
        // a default for any source, so playing the beep does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the scanner's beep
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
    }

    private MyContactsFragment2 tab() throws Exception {
        // homeTab returns the tab created for the "my_contacts" feature; the cast fails if that
        // feature maps to another fragment class.
        MyContactsFragment2 tab = (MyContactsFragment2) FeatureTabHost.homeTab("my_contacts");
        FeatureTabHost.show(tab);
        // The tab counts as ready once its scan button is inflated; every test here starts with a
        // tap on it.
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.scan_button) != null, 20000));
        return tab;
    }

    /** Opens the scanner from the tab and lets the camera read the code. */
    private FragmentActivity scan(MyContactsFragment2 tab, String code) throws Exception {
        tab.getView().findViewById(R.id.scan_button).performClick();
        // The tab starts the scanner through the application, so the intent is taken from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanContactModalActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity scanner = Robolectric.buildActivity(ScanContactModalActivity.class, intent).setup().get();
        // The decorated scanner view may appear only after setup, so the test waits before taking
        // out its inner BarcodeView.
        assertTrue(FeatureTabHost.waitFor(() -> scanner.findViewById(R.id.barcodeScanner) != null, 20000));
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcodeScanner)).getBarcodeView();
        // BarcodeView keeps its decode callback in a private field named "callback"; reflection
        // lets the test deliver a result without a real camera frame.
        java.lang.reflect.Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        // The callback is set only once decoding has begun, so the test polls until it is not
        // null; any access failure becomes an assertion error inside the lambda.
        assertTrue(FeatureTabHost.waitFor(() -> { try { return field.get(camera) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } }, 20000));
        ((BarcodeCallback) field.get(camera)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        return scanner;
    }

    @Test
    public void savesAScannedBadgeAsALeadAndExportsIt() throws Exception {
        MyContactsFragment2 tab = tab();
        scan(tab, "BADGE-2");
        // peekNextStartedActivity waits without using up the intent, so the getNextStartedActivity
        // call that follows still receives it.
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddContactModalActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity add = Robolectric.buildActivity(AddContactModalActivity.class, intent).setup().get();
        // The name is filled in only after the scanned badge has been looked up, so the wait is
        // for the exact text and not just for the view.
        assertTrue(FeatureTabHost.waitFor(() -> add.findViewById(R.id.profile_name) != null
                && "Grace Hopper".equals(((TextView) add.findViewById(R.id.profile_name)).getText().toString()), 20000));
        // Marking the contact as hot; the category stored on the server is checked below as 1.
        add.findViewById(R.id.hot_button).performClick();
        ((EditText) add.findViewById(R.id.notes)).setText("Wants a demo");
        // The fab brings up the tag list; two tags are served, and the first one is saved with the
        // title "Partner".
        add.findViewById(R.id.fab).performClick();
        RecyclerView tags = add.findViewById(R.id.tag_list);
        assertTrue(FeatureTabHost.waitFor(() -> tags.getChildCount() == 2, 20000));
        tags.getChildAt(0).findViewById(R.id.profile_card).performClick();
        add.findViewById(R.id.save_with_tags).performClick();
        // A successful save closes the add screen straight away; the stored contact is then read
        // from the server.
        assertTrue(add.isFinishing());
        assertTrue(FeatureTabHost.waitFor(() -> contacts().size() == 1, 20000));
        JsonObject note = contacts().get(0).getAsJsonObject();
        // The stored contact refers to the attendee with user id "2", the one the badge resolves
        // to.
        assertEquals("2", note.getAsJsonObject("user").get("id").getAsString());
        assertEquals(1, note.get("category").getAsInt());
        assertEquals("Wants a demo", note.get("notes").getAsString());
        assertEquals("Partner", note.getAsJsonArray("tags").get(0).getAsJsonObject().get("title").getAsString());

        // Returns to the tab, which must reload and list the saved lead.
        FeatureTabHost.comeBack();
        assertTrue("back on the tab, the lead is listed", FeatureTabHost.waitFor(() -> tab.getView().findViewById(R.id.list) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.list)).getChildCount() == 1, 20000));
        RecyclerView list = tab.getView().findViewById(R.id.list);
        assertEquals("Grace Hopper", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        tab.getView().findViewById(R.id.export_button).performClick();
        // StringResolver yields the level's text for the key, so the toast is compared with the
        // configured wording rather than a fixed string.
        String exported = new StringResolver(app, FeatureTabHost.LEVEL).getString("my_contacts.message.export_success");
        assertTrue(FeatureTabHost.waitFor(() -> exported.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The first export record stored on the server should count one contact, and its CSV
        // should hold the row name, email, company, category 1 and notes, in that order.
        JsonObject export = JsonParser.parseString(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/my_contacts/my_contacts/exports")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, export.get("count").getAsInt());
        assertTrue(export.get("csv").getAsString().contains("Grace Hopper,grace@example.com,Navy Labs,1,Wants a demo"));
    }

    @Test
    public void aScannedAttendeesTypedFieldShows() throws Exception {
        // Restarts the server with an edited seed: one extra user field whose data_type is 1, and
        // a value for it on the second seeded user, which BADGE-2 resolves to.
        server.restart(FeatureTabHost.seedEdited(seed -> {
            seed.getAsJsonObject("organisation").add("additional_user_fields",
                    JsonParser.parseString("[{\"id\": \"uf-city\", \"name\": \"Home town\", \"data_type\": 1}]")); // text
            seed.getAsJsonArray("users").get(1).getAsJsonObject().add("additional_fields", JsonParser.parseString("{\"uf-city\": \"Arlington\"}"));
        }));
        // After the restart the session and the organisation are set up again before the tab is
        // shown.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        scan(tab(), "BADGE-2");
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        FragmentActivity add = Robolectric.buildActivity(AddContactModalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Three standard fields come first and the typed field is the fourth row, so it sits at
        // index 3.
        assertTrue("the attendee's fields show, the typed one last", FeatureTabHost.waitFor(() -> add.findViewById(R.id.user_fields_list) != null
                && ((RecyclerView) add.findViewById(R.id.user_fields_list)).getChildCount() == 4, 20000));
        android.view.View typed = ((RecyclerView) add.findViewById(R.id.user_fields_list)).getChildAt(3);
        assertEquals("Home town", FeatureTabHost.text(typed, R.id.field_label));
        assertEquals("Arlington", FeatureTabHost.text(typed, R.id.field_value));
    }

    @Test
    public void anUnknownBadgeShowsTheQrError() throws Exception {
        // No attendee in the seed has BADGE-99, so the lookup fails and the QR error toast is
        // expected.
        scan(tab(), "BADGE-99");
        String error = new StringResolver(app, FeatureTabHost.LEVEL).getString("my_contacts.message.qr_error");
        assertTrue(FeatureTabHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // peek, and not get, confirms that no screen was started, and it does not consume the
        // queue.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    /** The MeltaVik tab's offline contacts: add one (not without a name), open it, edit it; the list shows it once, edited. */
    @Test
    public void addsShowsAndEditsAnOfflineContact() throws Exception {
        // The tab starts with no offline contacts.
        RecyclerView list = offlineContacts(0);
        // The add button is not inside the list, so it is looked up from the list's root view,
        // which covers the whole window.
        list.getRootView().findViewById(R.id.add_contact_fab).performClick();
        FragmentActivity edit = open(EditOfflineContactModalActivity.class, R.id.first_name_edit);
        // Saving with an empty first name shows the first_name_empty toast and leaves the screen
        // open.
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("a contact without a name is refused", new StringResolver(app, FeatureTabHost.LEVEL)
                .getString("profile.message.first_name_empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        ((EditText) edit.findViewById(R.id.first_name_edit)).setText("Hedy");
        ((EditText) edit.findViewById(R.id.last_name_edit)).setText("Lamarr");
        ((EditText) edit.findViewById(R.id.phone_edit)).setText("+15550199");
        edit.findViewById(R.id.save_button).performClick();
        assertTrue(edit.isFinishing());

        // Coming back to the tab, it lists exactly one contact; a tap on that row opens its detail
        // screen.
        offlineContacts(1).getChildAt(0).performClick();
        FragmentActivity show = open(ShowOfflineContactModalActivity.class, R.id.edit_button);
        assertTrue(FeatureTabHost.waitFor(() -> "Hedy Lamarr".equals(((TextView) show.findViewById(R.id.profile_name)).getText().toString()), 20000));
        assertEquals("+15550199", ((TextView) show.findViewById(R.id.phone)).getText().toString());
        show.findViewById(R.id.edit_button).performClick();
        // The edit screen opens with the saved first name already filled in.
        FragmentActivity again = open(EditOfflineContactModalActivity.class, R.id.company_edit);
        assertEquals("Hedy", ((EditText) again.findViewById(R.id.first_name_edit)).getText().toString());
        ((EditText) again.findViewById(R.id.company_edit)).setText("Frequency Hopping");
        again.findViewById(R.id.save_button).performClick();

        // The count is still 1, so saving an edit updates the contact and does not add a second
        // one; the row's designation shows the new company.
        RecyclerView edited = offlineContacts(1);
        assertTrue(FeatureTabHost.waitFor(() -> "Frequency Hopping".equals(((TextView) edited.getChildAt(0).findViewById(R.id.designation)).getText().toString()), 20000));
    }

    /**
     * JUnit creates a new instance of the test class for each test, so this is null at the start
     * of every test and set by the first offlineContacts call.
     */
    private app.meltavik.MeltaVikFragment meltaVik;

    /** The MeltaVik tab's list (shown the first time, come back to after another screen) once it shows the count of contacts. */
    private RecyclerView offlineContacts(int count) throws Exception {
        // The first call shows the tab; later calls go back to it from the screen opened on top,
        // which makes the tab reload its list.
        if (meltaVik == null) {
            meltaVik = (app.meltavik.MeltaVikFragment) FeatureTabHost.homeTab("melta_vik");
            FeatureTabHost.show(meltaVik);
        } else {
            FeatureTabHost.comeBack();
        }
        app.meltavik.MeltaVikFragment tab = meltaVik;
        // Waits until the list holds exactly the expected number of rows, so the caller reads rows
        // only after a reload has finished.
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.offline_contact_list) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.offline_contact_list)).getChildCount() == count, 20000));
        return tab.getView().findViewById(R.id.offline_contact_list);
    }

    /** The screen the last tap started, once its content (the view with the id) shows. */
    private FragmentActivity open(Class<? extends FragmentActivity> screen, int id) throws Exception {
        // Takes the intent from the application's shadow, because the tap that started the screen
        // went through the application.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen is ready once the given view exists; each caller passes a view that the
        // screen's content includes.
        assertTrue(FeatureTabHost.waitFor(() -> activity.findViewById(id) != null, 20000));
        return activity;
    }

    /**
     * Checked exceptions are wrapped in AssertionError so this method can be called inside waitFor
     * lambdas.
     */
    private JsonArray contacts() {
        try {
            return JsonParser.parseString(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/my_contacts/my_contacts")).getAsJsonArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
