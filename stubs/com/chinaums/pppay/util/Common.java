// Stand-in for com.chinaums.pppay.util.Common (ChinaUMS pay SDK, not served): device checks and a one-button dialog; no cards are bound.
package com.chinaums.pppay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.chinaums.pppay.BasicActivity;

import java.util.ArrayList;
import java.util.List;

public class Common {

    /**
     * Whether the device can emulate a card over NFC (host card emulation).
     */
    public static boolean isSupportHCE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    /**
     * Whether a network connection is up. The pay screen passes false for showTips; no notice is
     * shown either way.
     */
    public static boolean isNetworkConnected(Context context, boolean showTips) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The bank cards bound for NFC pay. Cards are bound through the pay service, which is not
     * reachable here, so the list is empty.
     */
    public static List<String> getAllBindCardInfo(Context context) {
        return new ArrayList<>();
    }

    /**
     * Shows a dialog with a title, a message placed by gravity (with lineSpacingExtra added
     * between its lines) and one button that calls listener.onConfirm.
     */
    public static void showSingleButtonsDialog(Context context, String title, String message, int gravity,
                                               float lineSpacingExtra, boolean cancelable,
                                               final BasicActivity.SingleButtonDialogListener listener) {
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(gravity);
        messageView.setLineSpacing(lineSpacingExtra, 1.0F);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(messageView)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .show();
    }
}
