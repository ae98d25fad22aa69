/*
 * Keeps a home-screen widget showing how many expense reminders are active, and runs an hourly
 * alarm while any instance exists. onEnabled starts the alarm aimed at
 * AlarmManagerBroadcastReceiver and onDisabled cancels it. onUpdate redraws every instance with
 * the count from Utils.checkActiveReminders and a tap target that opens CarsTaskActivity.
 */
package com.prirovo.android.cartask.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.prirovo.android.cartask.CarsTaskActivity;
import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.utils.Utils;

import java.util.List;

public class CarTaskWidgetProvider extends AppWidgetProvider {
	
	private final String TAG = "CarTask";

	private List<String> profiles;
	private Context context;
	
    @Override
    public void onDisabled(Context context) {
    	
    	Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // The receiver class, request code 0 and flags match those in onEnabled, so cancel finds
        // the same PendingIntent the alarm was set with.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {

    	super.onEnabled(context);
    	
    	this.context = context;
    	
    	Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
    }   
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    
    	ComponentName thisWidget = new ComponentName(context,
                CarTaskWidgetProvider.class);
        // Every instance of this provider is redrawn, not only the ids passed in, so one update
        // broadcast refreshes all widgets.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        
        for (int widgetId : allWidgetIds) { 
        	
            Intent intent = new Intent(context, CarsTaskActivity.class);
            intent.putExtra("isFromWidget", true);
            // All instances share request code 0 and an equal intent, so every tap resolves to the
            // same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            
            String widgetTxt;
            
            /* Get the active reminder expenses.*/
            List<Expense> result = Utils.checkActiveReminders(context);
            // Exactly one reminder selects the singular text; zero or two or more use the general
            // string. For example, 3 shows "3" beside the general text.
            if (result.size() == 1)
            	widgetTxt = context.getString(R.string.one_active_reminder);
            else widgetTxt = context.getString(R.string.reminder_widget);

            remoteViews.setTextViewText(R.id.No_of_reminders, 
                    String.valueOf(result.size()));
        	
            remoteViews.setTextViewText(R.id.tvTime, widgetTxt);
            remoteViews.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
            
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
 
    @Override
    public void onAppWidgetOptionsChanged (
    		Context context,
    		AppWidgetManager appWidgetManager, 
    		int appWidgetId, 
    		Bundle newOptions)
    {
    	Toast.makeText(context, "onAppWidgetOptionsChanged() called",
    			Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        // The base class reads the broadcast's action and dispatches it to onUpdate, onEnabled,
        // onDisabled or the other callbacks.
        super.onReceive(ctxt, intent);

    }

}
