package io.aida.plato.components.search;

import android.content.Intent;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.app.R;

/**
 * The event code scanner that the my-events search's QR icon opens (ContainerMyEventsFragment, request 1010); no file
 * of the first commit holds it, so it is written from that caller: it reads one QR code with the camera and hands its
 * text back as "data".
 */
public final class ScanQrCodeModalActivity extends ModalActivity {
    private DecoratedBarcodeView scanner;

    @Override
    public void initViews() {
        scanner = findViewById(R.id.barcodeScanner);
        scanner.decodeSingle(result -> {
            setResult(RESULT_OK, new Intent().putExtra("data", result.getText()));
            finish();
        });
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    protected void onActionTriggered() {
    }

    @Override
    protected void closeModal() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanner != null) {
            scanner.resume();
        }
    }

    @Override
    protected void onPause() {
        if (scanner != null) {
            scanner.pause();
        }
        super.onPause();
    }

    @Override
    protected String getFeatureTitle() {
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.scan_qr_code;
    }
}
