/*
 * Feeds decoded QR results straight into QrCaptureActivity.handleDecode, with the "type" extra set
 * to "event" for the check-in tests. A code with all three &-separated parts makes a request to
 * /app/scanCode and shows a LimitedDialog over a scanner that stays open. Its second button
 * finishes the scanner and starts a new one, and pressing back on the dialog finishes it too. A
 * shorter code of the same kind, an unrecognised code, or a code that opens a resource page each
 * finish the scanner at once.
 */
package com.melvodor.client.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.widget.LimitedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The scanner stays open while QrHelper shows a check-in's dialog on it, and ends after any other code. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QrCaptureActivityTest {

    @Test
    public void anEventCheckInShowsItsDialogWithNoCancelOnTheScannerAndScanNextOpensAFreshOne() throws Exception {
        try (AppServer server = AppServer.install()) {
            // The name in the answer's data is the text the dialog is expected to end with.
            server.answer("/app/scanCode", "{\"errorCode\":\"0000\",\"data\":\"小林\"}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCaptureActivity.class).putExtra("type", "event");
            QrCaptureActivity scanner = Robolectric.buildActivity(QrCaptureActivity.class, intent).setup().get();

            scanner.handleDecode(new Result("ovu04E1&T2&I3", null, null, BarcodeFormat.QR_CODE), null);
            // The dialog appears only after the scanCode answer, so the test waits until the
            // newest dialog is a LimitedDialog.
            AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof LimitedDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(scanner.isFinishing());
            assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().endsWith("小林"));
            // The first button is hidden, so the only ways out of the dialog are the second button
            // or back.
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_frist).getVisibility());

            dialog.findViewById(R.id.btn_second).performClick();
            assertTrue(scanner.isFinishing());
            // Scanning again is done by starting a new QrCaptureActivity while this one finishes.
            assertEquals(QrCaptureActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aShortCheckInCodeOvu04AloneAndBackOnTheCheckInDialogEachEndTheScanner() throws Exception {
        try (AppServer server = AppServer.install()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCaptureActivity.class).putExtra("type", "event");
            // Both the two-part code and the bare prefix finish the scanner without showing a
            // dialog. The code is passed as the assertion message, so a failure names the case
            // that failed.
            for (String code : new String[] {"ovu04E1&T2", "ovu04"}) {
                QrCaptureActivity scanner = Robolectric.buildActivity(QrCaptureActivity.class, intent).setup().get();
                scanner.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
                assertTrue(code, scanner.isFinishing());
            }

            QrCaptureActivity scanner = Robolectric.buildActivity(QrCaptureActivity.class, intent).setup().get();
            scanner.handleDecode(new Result("ovu04E1&T2&I3", null, null, BarcodeFormat.QR_CODE), null);
            AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof LimitedDialog);
            // Back is pressed on the dialog itself, not on the activity.
            ShadowDialog.getLatestDialog().onBackPressed();
            // The finish happens in work posted to the main looper, so the looper is idled before
            // isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(scanner.isFinishing());
        }
    }

    @Test
    public void aWrongCodeEndsTheScannerAndTheNextCodeScannedIsHandled() {
        // This scanner has no "type" extra and no AppServer. Text that matches no known code still
        // finishes it.
        QrCaptureActivity scanner = Robolectric.buildActivity(QrCaptureActivity.class).setup().get();
        scanner.handleDecode(new Result("plain text", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(scanner.isFinishing());

        QrCaptureActivity again = Robolectric.buildActivity(QrCaptureActivity.class).setup().get();
        // A code starting "ovu01" opens ResourceDetailV4Act and finishes the scanner. A fresh
        // activity is built for it, since the first one is already finishing.
        again.handleDecode(new Result("ovu01R123", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals(ResourceDetailV4Act.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
