/*
 * Turns each alarm into a standard widget update: an explicit intent to CarTaskWidgetProvider with
 * action APPWIDGET_UPDATE, as the system itself sends.
 */
package com.prirovo.android.cartask.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the widget alarm and asks CarTaskWidgetProvider to update every placed widget.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent updateWidgetIntent = new Intent(context, CarTaskWidgetProvider.class);
        updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName thisWidget = new ComponentName(context, CarTaskWidgetProvider.class);
        // The ids come from AppWidgetManager for this provider's component. With no widget placed
        // the array is empty, and the broadcast is still sent.
        int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        context.sendBroadcast(updateWidgetIntent);
    }
}
