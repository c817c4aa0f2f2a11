/*
 * Scans a barcode with the camera and returns the first one found to the caller. onCreate shows
 * the layout, then either asks for camera permission or starts scanning at once. The permission
 * callback starts scanning on a grant, or shows a dialog that closes the screen on a refusal.
 * Starting builds a barcode detector and a camera source, ties the camera to the surface view's
 * lifecycle, and sets a processor that puts the first detection into the result and finishes. The
 * camera source is kept in a field so onDestroy can release it.
 */
package nl.renbezo.scantacts_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import nl.renbezo.scantacts_free.binding.ScanBarcodeBinding;

public final class ScanBarcodeActivity extends AppCompatActivity {
    private ScanBarcodeBinding binding;
    /**
     * Not assigned here, so it holds 0. The permission request and the result check both use this
     * value.
     */
    private int cameraPermissionRequestCode;
    /**
     * Null until startBarcodeScanner runs, which happens only once permission is granted.
     */
    private CameraSource cameraSource;

    private final void startBarcodeScanner() {
        // The detector is built with default settings and passes its detections to the processor
        // set below.
        Detector<Barcode> detector = new BarcodeDetector.Builder(this).build();
        CameraSource cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).build();
        this.cameraSource = cameraSource;
        ScanBarcodeBinding scanBarcodeBinding = this.binding;
        if (scanBarcodeBinding != null) {
            // The camera starts only once the surface exists and stops when the surface is
            // destroyed, so the preview follows the surface's lifecycle.
            scanBarcodeBinding.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Intrinsics.checkNotNullParameter(holder, "surfaceHolder");
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Intrinsics.checkNotNullParameter(holder, "surfaceHolder");
                    try {
                        // Without the permission the preview stays empty and nothing is detected.
                        if (ContextCompat.checkSelfPermission(ScanBarcodeActivity.this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                            CameraSource source = cameraSource;
                            ScanBarcodeBinding binding = ScanBarcodeActivity.this.binding;
                            if (binding != null) {
                                source.start(binding.surfaceView.getHolder());
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                        }
                    } catch (IOException e) {
                        // A failed camera start is only logged; the screen stays open with no
                        // preview.
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Intrinsics.checkNotNullParameter(holder, "surfaceHolder");
                    // Stops the preview but keeps the source; it is released in onDestroy.
                    cameraSource.stop();
                }
            });
            detector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    Intrinsics.checkNotNullParameter(detections, "detections");
                    SparseArray<Barcode> barcodes = detections.getDetectedItems();
                    // Frames with no barcode are ignored. When several barcodes are found, the one
                    // at index 0 of the sparse array is returned.
                    if (barcodes.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("barcode", barcodes.valueAt(0));
                        // The caller gets the barcode only through the "barcode" extra, a
                        // parcelable Barcode.
                        ScanBarcodeActivity.this.setResult(CommonStatusCodes.SUCCESS, intent);
                        ScanBarcodeActivity.this.finish();
                    }
                }
            });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    private static final void onPermissionDialogDismissed(ScanBarcodeActivity activity, DialogInterface dialogInterface, int it) {
        // The dialog's only button closes the scanner without setting a result.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanBarcodeBinding inflate = ScanBarcodeBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
        this.binding = inflate;
        if (inflate != null) {
            RelativeLayout root = inflate.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "binding.root");
            setContentView(root);
            // If permission is already granted, scanning starts at once; otherwise it waits for
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, this.cameraPermissionRequestCode);
            } else {
                startBarcodeScanner();
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the camera source releases its detector too.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.cameraPermissionRequestCode) {
            // An empty result array, which arrives when the request is interrupted, counts as a
            // refusal.
            if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ScanBarcodeBinding scanBarcodeBinding = this.binding;
                if (scanBarcodeBinding != null) {
                    RelativeLayout root = scanBarcodeBinding.getRoot();
                    Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                    // The content view is set again before scanning starts after a fresh grant.
                    setContentView(root);
                    startBarcodeScanner();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Refusal path: the dialog explains why the camera is needed, and its button finishes
            // the activity.
            new AlertDialog.Builder(this).setMessage("If you do not allow us to use the camera, you can't scan for any ScanTacts").setNeutralButton("Understood", (dialogInterface, i) -> onPermissionDialogDismissed(this, dialogInterface, i)).create().show();
        }
    }
}
