/*
 * Scans QR codes with the camera, looks up the user each code refers to, then either opens a modal
 * to add that user as a contact or shows a toast that they already exist. Camera permission is
 * requested when the view is inflated, and continuous decoding starts only once it is granted.
 * lastScanned holds the code being handled, and repeats of it are ignored until a delayed clear
 * runs 3 seconds after the lookup finishes. The scanner is paused and resumed with the fragment's
 * lifecycle and again when the content is shown.
 */
package app.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feature.Callback;
import app.feature.ContactsFeature;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import app.json.JsonHelper;
import app.json.JsonObjectBuilder;

import io.aida.plato.activities.my_contacts.AddContactModalActivity;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserNote;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import com.google.zxing.ResultPoint;

import org.json.JSONObject;

import com.google.zxing.client.android.BeepManager;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;

import kotlin.jvm.internal.Intrinsics;

import zl.ViewIds;

public final class ScanContactFragment extends BaseStarterFragment {
    /**
     * Built in onCreate from the feature id and level. It performs the user lookup and checks for
     * an existing contact.
     */
    private ContactsFeature contactsService;
    private BeepManager beepManager;
    /**
     * The code whose lookup is in progress or recently finished. It is compared with each decode
     * result and reset by the delayed clears.
     */
    private String lastScanned = "";
    /**
     * Read from the "feature_id" argument and required by onCreate. It is also passed on to the
     * add-contact activity.
     */
    private String featureId;

    @Override
    protected int contentLayoutId() {
        return R.layout.scan_contact;
    }

    private void resumeScanning() {
        resumeScanner();
    }

    private void resumeScanner() {
        // Does nothing before the view exists or when the layout has no scanner view, so it can be
        // called from lifecycle callbacks at any point.
        if (getView() != null && getView().findViewById(ViewIds.barcodeScanner) != null) {
            ((DecoratedBarcodeView) getView().findViewById(ViewIds.barcodeScanner)).resume();
        }
    }

    private void pauseScanner() {
        if (getView() != null && getView().findViewById(ViewIds.barcodeScanner) != null) {
            ((DecoratedBarcodeView) getView().findViewById(ViewIds.barcodeScanner)).pause();
        }
    }

    @Override
    protected void onLayoutReady() {
        resumeScanning();
        showTooltipIfNeeded();
    }

    @Override
    public void onContentShown() {
        resumeScanner();
    }

    @Override
    public void onViewInflated() {
        // Permission is checked on each view inflation. Decoding starts only in the granted
        // callback.
        Dexter.withActivity(getActivity())
            .withPermission("android.permission.CAMERA")
            .withListener(new BasePermissionListener() {

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    ((DecoratedBarcodeView) requireView()
                        .findViewById(ViewIds.barcodeScanner))
                        .decodeContinuous(new BarcodeCallback() {

                            @Override
                            public void barcodeResult(final BarcodeResult result) {
                                // Prevent duplicate scans
                                if (result.getText() == null) {
                                    return;
                                }
                                if (Intrinsics.areEqual(result.getText(), lastScanned)) {
                                    return;
                                }

                                // lastScanned is set before the request, so frames decoded while
                                // the lookup is running are dropped.
                                lastScanned = result.getText();
                                beepManager.playBeepSoundAndVibrate();
                                View view = requireView();
                                ((LinearLayout) view
                                    .findViewById(ViewIds.loadingContainer))
                                    .setVisibility(View.VISIBLE);

                                // The lookup is keyed by the raw scanned text.
                                contactsService.searchContacts(lastScanned, new Callback<User2>() {

                                    @Override
                                    public void onSuccess(User2 data) {
                                        // Results that arrive after the fragment is no longer
                                        // ready are dropped, since requireView would throw. In
                                        // that case the delayed clear is never scheduled.
                                        if (!isReady()) {
                                            return;
                                        }

                                        View view = requireView();
                                        LinearLayout loadingContainer = view
                                            .findViewById(ViewIds.loadingContainer);
                                        loadingContainer.setVisibility(View.GONE);

                                        // allow the same code to be scanned again after a delay
                                        new Handler(Looper.getMainLooper())
                                            .postDelayed( () -> clearLastScannedAfterSuccess(ScanContactFragment.this), 3000L);

                                        // A null result means the user is not yet a stored
                                        // contact. A new note is built with the user JSON, empty
                                        // notes and category -1, then sent to the modal along with
                                        // the level and feature id.
                                        UserNote contact = contactsService.findItem(
                                                data.getId());
                                        if (contact == null) {
                                            JSONObject jsonObject =
                                                new JsonObjectBuilder()
                                                    .putObject(
                                                        "user",
                                                        JsonHelper.INSTANCE.parseObject(
                                                            data.toString()))
                                                    .putString("notes", "")
                                                    .putInt("category", -1)
                                                    .build();

                                            UserNote userNote =
                                                new UserNote(jsonObject);
                                            Intent intent =
                                                new Intent(
                                                    getActivity(),
                                                    AddContactModalActivity
                                                        .class);
                                            new IntentExtrasBuilder(intent)
                                                .putLevel(getLevel())
                                                .putString(
                                                    "contact",
                                                    userNote.toString())
                                                .putString(
                                                    "feature_id",
                                                    featureId)
                                                .applyExtras();
                                            requireActivity()
                                                .startActivity(intent);

                                        } else {
                                            // The user is already a contact, so only a localised
                                            // message is shown.
                                            ToastUtils.showToast(
                                                getActivity(),
                                                getLocaliser().getString(
                                                    "my_contacts.message.already_exists"));
                                        }
                                    }

                                    @Override
                                    public void onError(List<String> messages) {

                                        if (!isReady()) {
                                            return;
                                        }
                                        View view = requireView();
                                        ((LinearLayout) view
                                            .findViewById(ViewIds.loadingContainer)
                                            ).setVisibility(View.GONE);
                                        new Handler(Looper.getMainLooper())
                                            .postDelayed( () -> clearLastScannedAfterError(ScanContactFragment.this), 3000L);

                                        ToastUtils.showToast(
                                            getActivity(),
                                            getLocaliser().getString(
                                                "my_contacts.message.qr_error"));

                                    }

                                    private void clearLastScannedAfterSuccess(ScanContactFragment fragment) {
                                        fragment.lastScanned = "";
                                    }

                                    private void clearLastScannedAfterError(ScanContactFragment fragment) {
                                        fragment.lastScanned = "";
                                    }
                                });

                            }

                            @Override
                            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                            }
                        });
                }
            }
        ).check();
    }

    @Override
    public void applyTheme() {
        getThemer().styleCardWithAccentText(requireView().findViewById(
            ViewIds.loadingContainer),
            Arrays.asList((TextView)requireView().findViewById(ViewIds.loadingText)),
                new ArrayList<>());
        ((ProgressWheel) requireView().findViewById(ViewIds.progressWheel)).
            setBarColor(
                getThemer()
                    .getAccentTextColor());
        ((ProgressWheel) requireView().findViewById(ViewIds.progressWheel)).spin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // checkNotNull throws when the arguments or "feature_id" are missing. The localiser is set
        // here, before any callback uses getLocaliser for a toast.
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        this.featureId = extras == null ?
            null : extras.getString("feature_id");
        Intrinsics.checkNotNull(this.featureId);

        Context context = requireActivity();
        setLocaliser(new StringResolver(context, getLevel()));

        beepManager = new BeepManager(requireActivity());
        Context activityContext = requireActivity();
        contactsService = new ContactsFeature(activityContext, this.featureId, getLevel());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        pauseScanner();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeScanner();
    }

    @Override
    public void bindViews() {

    }

}
