/*
 * Inflates widget_big and wires four buttons so each opens StartAct tagged with its array index as
 * widget_type. The views are applied to every instance of this provider on each update.
 */
package com.melvodor.client.android.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.melvodor.client.android.R;
import com.melvodor.client.android.StartAct;

public class MakerstarWidgetProviderBig extends AppWidgetProvider {

    private int[] ids = {R.id.btn_scale, R.id.btn_door, R.id.btn_repair, R.id.btn_print};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {//每次更新小组件时被调用，onEnabled被调用后，在添加小组件到桌面时也会被调用一次
        // Updating by ComponentName applies the views to every placed instance of this provider,
        // not only those listed in appWidgetIds.
        ComponentName thisWidget = new ComponentName(context, MakerstarWidgetProviderBig.class);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_big);

        for (int i = 0; i < ids.length; i++) {
            // The distinct request code i matters: with FLAG_UPDATE_CURRENT, intents equal apart
            // from extras would collapse into one PendingIntent carrying the last extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, i, getIntent(context, i),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(ids[i], pendingIntent);
            appWidgetManager.updateAppWidget(thisWidget, remoteView);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private Intent getIntent(Context context, int i) {
        Intent intent = new Intent();
        intent.setClass(context, StartAct.class);
        // The index is sent as text, so btn_repair yields "2".
        intent.putExtra("widget_type", i + "");
        return intent;
    }
}
