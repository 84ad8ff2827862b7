/*
 * Sets up a home-screen widget whose four buttons each open StartAct with a different widget_type
 * extra. On every update it builds one RemoteViews, attaches a PendingIntent to each button, and
 * pushes the views to all instances of this provider.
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

public class MakerstarWidgetProvider extends AppWidgetProvider {

    /**
     * Array order sets each button's widget_type: btn_scale gets "0" and btn_print gets "3", so
     * reordering changes what StartAct receives.
     */
    private int[] ids = {R.id.btn_scale, R.id.btn_door, R.id.btn_repair, R.id.btn_print};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {//每次更新小组件时被调用，onEnabled被调用后，在添加小组件到桌面时也会被调用一次
        ComponentName thisWidget = new ComponentName(context, MakerstarWidgetProvider.class);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);

        for (int i = 0; i < ids.length; i++) {
            // Request code i keeps the four PendingIntents apart, since intents that differ only
            // in extras would otherwise share one.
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
        intent.putExtra("widget_type", i + "");
        return intent;
    }
}
