package io.aida.plato.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.yalantis.ucrop.UCrop;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.UserService;
import app.feature2.FeatureTabHost;
import app.launch.LaunchRouter;
import app.util.IntentExtrasBuilder;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * After a login, a user whose mandatory profile fields are missing is sent to the profile editor; filling
 * them in (a text, a choice and a date) and saving stores them on the server (PUT users/{id}/profile) and goes on to the
 * home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileCompletionTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;
    private Network organisation;
    private User2 ada;
    private Path seedCopy;

    @Before
    public void setUp() throws Exception {
        // The shared seed, with the company (a mandatory default field) of Ada emptied and one mandatory
        // additional field ("T-shirt size", free text) that she has not filled in.
        File seedFile = new File("stubs/stubserver/seed.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject ada = seed.getAsJsonArray("users").get(0).getAsJsonObject();
        ada.addProperty("company", "");
        JsonObject shirt = new JsonObject();
        shirt.addProperty("id", "af-shirt");
        shirt.addProperty("name", "T-shirt size");
        shirt.addProperty("data_type", 1);
        shirt.addProperty("mandatory", true);
        JsonArray additional = new JsonArray();
        additional.add(shirt);
        // A choice and a date that she may fill in.
        additional.add(JsonParser.parseString("{\"id\":\"af-track\",\"name\":\"Track\",\"data_type\":7,\"additional_user_field_options\":"
                + "[{\"id\":\"opt-mobile\",\"name\":\"Mobile\"},{\"id\":\"opt-cloud\",\"name\":\"Cloud\"}]}"));
        additional.add(JsonParser.parseString("{\"id\":\"af-arrival\",\"name\":\"Arrival\",\"data_type\":8}"));
        // An image field she may fill in (uploaded to S3).
        additional.add(JsonParser.parseString("{\"id\":\"af-badge-photo\",\"name\":\"Badge photo\",\"data_type\":12}"));
        seed.getAsJsonObject("organisation").add("additional_user_fields", additional);
        seedCopy = Files.createTempFile("profile-seed", ".json");
        Files.write(seedCopy, seed.toString().getBytes(StandardCharsets.UTF_8));

        server.restart(seedCopy);
        // The organisation and the login, as the start does them.
        organisation = FeatureTabHost.organisation(level);
        this.ada = FeatureTabHost.signIn(level, "ada@example.com", "secret123");
    }

    @Test
    public void userWithMissingMandatoryFieldsCompletesTheProfile() throws Exception {
        PreferenceStore.setShouldCompleteProfile(app, level, true);

        // The profile check after the login opens the editor (post_login).
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchRouter.instance.navigate(LaunchRouter.instance.getProfileAction(), launcher, level);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditProfileModalActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getExtras().getBoolean("post_login"));

        EditProfileModalActivity editor = Robolectric.buildActivity(EditProfileModalActivity.class, started).setup().get();
        EditText company = awaitView(editor, R.id.company_edit);
        assertEquals("", company.getText().toString());
        // The form's labels come from the organisation's texts (they were blank).
        assertEquals("Company", ((TextView) editor.findViewById(R.id.company_label)).getText().toString());
        EditText shirt = fieldInput(editor, "T-shirt size");

        // Saving with the mandatory fields empty stays on the editor and sends nothing.
        editor.findViewById(R.id.next_container).performClick();
        FeatureTabHost.waitFor(() -> false, 1500);
        assertFalse(editor.isFinishing());

        company.setText("Difference Engines");
        shirt.setText("M");
        field(editor, "Track").performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        field(editor, "Arrival").performClick();
        DatePickerDialog arrival = (DatePickerDialog) ShadowDialog.getLatestDialog();
        arrival.updateDate(2031, 2, 14);
        arrival.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeatureTabHost.waitFor(() -> false, 300);
        ((EditText) editor.findViewById(R.id.city_edit)).setText("London");
        editor.findViewById(R.id.next_container).performClick();

        // After the save the app goes on to the home screen.
        Intent home = awaitStarted();
        assertEquals(AppConfig.homeActivityFor(app, level).getName(), home.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertFalse(PreferenceStore.getShouldCompleteProfile(app, level));

        // The server holds the new values.
        JSONObject stored = getUser(ada.getId());
        assertEquals("Difference Engines", stored.getString("company"));
        assertEquals("London", stored.getString("city"));
        assertEquals("M", stored.getJSONObject("additional_fields").getString("af-shirt"));
        assertEquals("opt-cloud", stored.getJSONObject("additional_fields").getString("af-track"));
        assertEquals("2031-03-14", stored.getJSONObject("additional_fields").getString("af-arrival"));
        // So the profile check now lets the user through.
        User2 user = new UserService(app, level).currentUser();
        assertTrue(user.hasCompleteAdditionalFields(organisation.getAllUserFields()));
        assertTrue(user.hasCompleteMandatoryFields(organisation.getDefaultUserFieldsCopy()));
    }

    /**
     * At the home's sync: the organisation adds the mandatory fields after the device fetched it; the signed-in
     * person's home opens the profile form (ProfileIncompleteEvent -> Plato) and, once it is filled, goes on to the home.
     */
    @Test
    public void theHomesSyncOpensTheFormForFieldsTheOrganisationAdded() throws Exception {
        // The organisation as the device fetched it (signed in) before the fields were added, then the organisation with them.
        server.restart(java.nio.file.Paths.get("stubs/stubserver/seed.json"));
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
        FeatureTabHost.organisation(level);
        server.restart(seedCopy);
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
        PreferenceStore.setLanguage(app, level, "en"); // as the start's language choice left it
        Intent open = new Intent(app, AppConfig.homeActivityFor(app, level));
        new IntentExtrasBuilder(open).putLevel(level).applyExtras();
        Robolectric.buildActivity(AppConfig.homeActivityFor(app, level), open).setup();

        Intent started = awaitStarted();
        assertEquals(EditProfileModalActivity.class.getName(), started.getComponent().getClassName());
        EditProfileModalActivity editor = Robolectric.buildActivity(EditProfileModalActivity.class, started).setup().get();
        ProfileCompletionTest.<EditText>awaitView(editor, R.id.company_edit).setText("Difference Engines");
        fieldInput(editor, "T-shirt size").setText("M");
        editor.findViewById(R.id.next_container).performClick();
        assertEquals(AppConfig.homeActivityFor(app, level).getName(), awaitStarted().getComponent().getClassName());
        assertEquals("M", getUser(ada.getId()).getJSONObject("additional_fields").getString("af-shirt"));
    }

    /**
     * A second step (a group) with a mandatory field shown only for the Mobile track: with Cloud chosen it stays
     * hidden on that step, and the save goes through without it.
     */
    @Test
    public void aConditionalFieldWhoseConditionFailsStaysHiddenOnItsStep() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedCopy), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("organisation").add("additional_field_groups", JsonParser.parseString("[{\"id\":\"g-dev\",\"name\":\"Devices\","
                + "\"additional_user_fields\":[{\"id\":\"af-device\",\"name\":\"Device\",\"data_type\":1,\"mandatory\":true,"
                + "\"dependencies\":[{\"dependent_on_field_id\":\"af-track\",\"value\":\"opt-mobile\"}]}]}]"));
        EditProfileModalActivity editor = openEditor(seed);
        ProfileCompletionTest.<EditText>awaitView(editor, R.id.company_edit).setText("Difference Engines");
        fieldInput(editor, "T-shirt size").setText("S");
        field(editor, "Track").performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        editor.findViewById(R.id.next_container).performClick();
        assertFalse(field(editor, "Device").isShown());
        editor.findViewById(R.id.next_container).performClick();
        assertTrue("the profile reaches the server", FeatureTabHost.waitFor(
                () -> getUser(ada.getId()).optString("company").equals("Difference Engines"), 15000));
    }

    /**
     * The photo and image field: a picture from the gallery is cropped (uCrop's screen) and sent with the profile; the
     * server keeps it. A picture for an image field is cropped too and uploaded to S3 (the stand-in); the server keeps its URL.
     */
    @Test
    public void newProfilePhotoIsCroppedAndUploaded() throws Exception {
        Intent open = new Intent(app, EditProfileModalActivity.class);
        new IntentExtrasBuilder(open).putLevel(level).applyExtras();
        EditProfileModalActivity editor = Robolectric.buildActivity(EditProfileModalActivity.class, open).setup().get();
        EditText company = awaitView(editor, R.id.company_edit);
        company.setText("Difference Engines");
        fieldInput(editor, "T-shirt size").setText("L");

        // The gallery hands back a picture; the editor copies it and starts the crop screen on the copy.
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Fragment form = editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        form.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        Activity cropScreen = Robolectric.buildActivity(Activity.class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Uri cropped = UCrop.getOutput(shadowOf(cropScreen).getResultIntent());
        Bitmap square;
        try (FileInputStream in = new FileInputStream(cropped.getPath())) {
            square = BitmapFactory.decodeStream(in);
        }
        assertEquals(square.getWidth(), square.getHeight());
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        // The image field: tapped, a picture from the gallery (the host's picker hands the file), cropped.
        Intent picker = chooseFromGallery(field(editor, "Badge photo"));
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        form.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent fieldCrop = shadowOf(app).getNextStartedActivity();
        Activity fieldCropScreen = Robolectric.buildActivity(cropScreen.getClass(), fieldCrop).setup().get();
        shadowOf(editor).receiveResult(fieldCrop, Activity.RESULT_OK, shadowOf(fieldCropScreen).getResultIntent());
        byte[] badge = Files.readAllBytes(new File(UCrop.getOutput(shadowOf(fieldCropScreen).getResultIntent()).getPath()).toPath());

        editor.findViewById(R.id.next_container).performClick();
        String[] photoUrl = {""};
        assertTrue("the photo reaches the server", FeatureTabHost.waitFor(() -> {
            photoUrl[0] = getUser(ada.getId()).optString("photo_url");
            return photoUrl[0].contains("/uploads/users/" + ada.getId() + "/photo-");
        }, 30000));
        // The image field's picture went to S3 (the stand-in) and the server keeps its URL.
        String badgeUrl = getUser(ada.getId()).getJSONObject("additional_fields").getString("af-badge-photo");
        assertTrue(badgeUrl, badgeUrl.startsWith("https://standin-uploads/users/documents/"));
        org.junit.Assert.assertArrayEquals(badge, server.uploaded(badgeUrl));
    }

    /**
     * A file field Ada filled in before: saving the profile with it unchanged keeps its stored URL (the field shows only
     * the file's name).
     */
    @Test
    public void anUnchangedStoredFileKeepsItsUrl() throws Exception {
        String cv = "https://standin-uploads/users/documents/332f0498-2426-4dfd-98b3-c5f440c8d67c/1/1700000000000_cv.pdf";
        EditProfileModalActivity editor = openEditorWith("{\"id\":\"af-cv\",\"name\":\"CV\",\"data_type\":11}", "{\"af-cv\":\"" + cv + "\"}");
        assertEquals("1700000000000_cv.pdf", ((TextView) field(editor, "CV")).getText().toString());

        ((EditText) editor.findViewById(R.id.city_edit)).setText("Paris");
        editor.findViewById(R.id.next_container).performClick();
        assertTrue("the profile reaches the server", FeatureTabHost.waitFor(
                () -> getUser(ada.getId()).optString("city").equals("Paris"), 15000));
        assertEquals(cv, getUser(ada.getId()).getJSONObject("additional_fields").getString("af-cv"));
    }

    /**
     * Two file fields: the ID scan uploads, then the CV (a document with no local path) fails the save. Ada picks the CV
     * again from the device and saves: the server keeps the URLs of both uploads.
     */
    @Test
    public void aSaveAgainAfterAFailedUploadSendsTheUrlOfTheFileAlreadyUploaded() throws Exception {
        EditProfileModalActivity editor = openEditorWith("{\"id\":\"af-id-scan\",\"name\":\"ID scan\",\"data_type\":11},"
                + "{\"id\":\"af-cv\",\"name\":\"CV\",\"data_type\":11}", "{}");
        Fragment form = editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        File idScan = new File(app.getCacheDir(), "id-scan.txt");
        Files.write(idScan.toPath(), "ID of Ada".getBytes(StandardCharsets.UTF_8));
        File cv = new File(app.getCacheDir(), "cv.txt");
        Files.write(cv.toPath(), "CV of Ada".getBytes(StandardCharsets.UTF_8));
        pickFile(editor, form, "ID scan", Uri.fromFile(idScan));
        pickFile(editor, form, "CV", Uri.parse("content://com.example.cloud/document/cv.txt"));
        // The editor uploads the ID scan first; the CV's upload then fails the save.
        editor.findViewById(R.id.next_container).performClick();
        assertTrue("the save fails", FeatureTabHost.waitFor(() -> form.requireView().findViewById(R.id.overlay).getVisibility() == View.GONE, 30000));
        assertFalse(getUser(ada.getId()).getJSONObject("additional_fields").has("af-cv"));

        pickFile(editor, form, "CV", Uri.fromFile(cv));
        editor.findViewById(R.id.next_container).performClick();
        assertTrue("the profile reaches the server", FeatureTabHost.waitFor(
                () -> getUser(ada.getId()).optJSONObject("additional_fields").has("af-cv"), 30000));
        JSONObject stored = getUser(ada.getId()).getJSONObject("additional_fields");
        assertTrue(stored.getString("af-id-scan"), stored.getString("af-id-scan").startsWith("https://standin-uploads/"));
        org.junit.Assert.assertArrayEquals(Files.readAllBytes(idScan.toPath()), server.uploaded(stored.getString("af-id-scan")));
        org.junit.Assert.assertArrayEquals(Files.readAllBytes(cv.toPath()), server.uploaded(stored.getString("af-cv")));
    }

    /** A date Ada filled in before, stored as the form shows it ("14 Mar 2031"): tapped, it opens the picker on that day. */
    @Test
    public void aDateStoredAsShownOpensThePickerOnThatDay() throws Exception {
        EditProfileModalActivity editor = openEditorWith("", "{\"af-arrival\":\"14 Mar 2031\"}");
        field(editor, "Arrival").performClick();
        android.widget.DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2031, picker.getYear());
        assertEquals(2, picker.getMonth());
        assertEquals(14, picker.getDayOfMonth());
    }

    /** Ada taps the badge photo's field, then the profile picture instead: the picture she picks is the profile picture. */
    @Test
    public void aPictureForTheProfileAfterTheBadgePhotoWasTappedIsTheProfilePicture() throws Exception {
        EditProfileModalActivity editor = openEditorWith("", "{}");
        Fragment form = editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        field(editor, "Badge photo").performClick();
        chooseFromGallery(editor.findViewById(R.id.profile_image));
        form.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(app).getNextStartedActivity();
        Activity cropScreen = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop).setup().get();
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        assertEquals("Tap to select image", ((TextView) field(editor, "Badge photo")).getText().toString());
    }

    /**
     * The editor, opened from the profile, for Ada with her mandatory fields filled in, the organisation's additional
     * fields extended with these (JSON objects) and her additional fields these (a JSON object).
     */
    private EditProfileModalActivity openEditorWith(String fields, String values) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedCopy), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("organisation").getAsJsonArray("additional_user_fields").addAll(JsonParser.parseString("[" + fields + "]").getAsJsonArray());
        JsonObject ada = seed.getAsJsonArray("users").get(0).getAsJsonObject();
        ada.addProperty("company", "Difference Engines");
        JsonObject additional = JsonParser.parseString(values).getAsJsonObject();
        additional.addProperty("af-shirt", "M");
        ada.add("additional_fields", additional);
        EditProfileModalActivity editor = openEditor(seed);
        awaitView(editor, R.id.company_edit);
        return editor;
    }

    /** The stand-in restarted with this seed and the editor opened from the profile for Ada, signed in. */
    private EditProfileModalActivity openEditor(JsonObject seed) throws Exception {
        Files.write(seedCopy, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.restart(seedCopy);
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
        FeatureTabHost.organisation(level);
        Intent open = new Intent(app, EditProfileModalActivity.class);
        new IntentExtrasBuilder(open).putLevel(level).applyExtras();
        return Robolectric.buildActivity(EditProfileModalActivity.class, open).setup().get();
    }

    /** Taps this view and, in the bottom sheet it opens, the gallery; hands back the picker the app starts. */
    private Intent chooseFromGallery(View sheetHost) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        sheetHost.performClick();
        // The sheet shows in the form's own bottom sheet (the modal's layout has one of the same id).
        while (!(sheetHost instanceof BottomSheetLayout)) sheetHost = (View) sheetHost.getParent();
        ((ViewGroup) ((BottomSheetLayout) sheetHost).getSheetView()).getChildAt(1).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        if (picker.getComponent() != null) { // Dexter's permission screen, when it shows
            Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, picker).setup();
            picker = shadowOf(app).getNextStartedActivity();
        }
        return picker;
    }

    /** Taps the file field with this label and hands the form this file as the picker's answer. */
    private void pickFile(Activity editor, Fragment form, String label, Uri file) {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        field(editor, label).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        if (picker.getComponent() != null) { // Dexter's permission screen, when it shows
            Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, picker).setup();
            picker = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        form.onActivityResult(1014, Activity.RESULT_OK, new Intent().setData(file));
    }

    private JSONObject getUser(String id) {
        try {
            return new JSONObject(FeatureTabHost.serverGet(level, "users/" + id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The input of the additional field with this label. */
    private EditText fieldInput(Activity activity, String label) {
        return (EditText) field(activity, label);
    }

    /** The input (text, choice, date...) of the additional field with this label. */
    private static View field(Activity activity, String label) {
        ViewGroup fields = activity.findViewById(R.id.default_fields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            View child = fields.getChildAt(i);
            TextView name = child.findViewById(R.id.label);
            if (name != null && label.contentEquals(name.getText())) {
                return child.findViewById(R.id.label_edit);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static <T extends View> T awaitView(Activity activity, int id) throws InterruptedException {
        assertTrue(FeatureTabHost.waitFor(() -> activity.findViewById(id) != null, 15000));
        FeatureTabHost.waitFor(() -> false, 300);
        return activity.findViewById(id);
    }

    private Intent awaitStarted() throws InterruptedException {
        FeatureTabHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started after the save", intent);
        return intent;
    }
}
