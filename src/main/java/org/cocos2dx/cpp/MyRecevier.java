/*
 * Keeps MyService restarted through a repeating alarm. The start action schedules an alarm that
 * sends the alarm action back to this receiver every 5 seconds, and each of those broadcasts
 * starts MyService with the checkAlive action. The stop action cancels the alarm. Both branches
 * build the same intent action, component and request code, because the stop branch can only find
 * the PendingIntent to cancel when all of these match.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class MyRecevier extends BroadcastReceiver{
	
	public static final String ReceiveAction_OnStartService = "com.igs.alien.action.OnStartService"; 
	public static final String ReceiveAction_OnStopService = "com.igs.alien.action.OnStopService"; 
	public static final String ReceiveAction_AlarmStartService = "com.igs.alien.action.AlarmStartService"; 
		
	public long hr4MillSecend = 4 * 60 * 60 * 1000;
	public final short AlarmServiceRequestCode = 1;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ReceiveAction_OnStartService))
		{
			Intent AlarmIntent = new Intent(context,MyRecevier.class);
			AlarmIntent.setAction(ReceiveAction_AlarmStartService);
			// Calling setRepeating again with the same PendingIntent replaces the earlier alarm,
			// so repeated start broadcasts still leave only one alarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, AlarmServiceRequestCode, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			long firstime = SystemClock.elapsedRealtime();
	        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);	   
	        
	        // The first firing is due at once, since firstime is the current elapsed time.
	        // ELAPSED_REALTIME alarms do not wake a sleeping device.
	        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstime,
	        		5 * 1000, sender);

		}
		else if(intent.getAction().equals(ReceiveAction_OnStopService))
		{//當收到要停止定時啟動Service的廣播時，取消Alarm
			Intent AlarmIntent = new Intent(context, MyRecevier.class);
			AlarmIntent.setAction(ReceiveAction_AlarmStartService);
			// FLAG_NO_CREATE returns null instead of creating a PendingIntent when no alarm was
			// scheduled, which is why the cancel is guarded.
			PendingIntent sender = PendingIntent.getBroadcast(context, AlarmServiceRequestCode, AlarmIntent, PendingIntent.FLAG_NO_CREATE);
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if(sender!= null)
			{
				am.cancel(sender);
			}
		}
		else if(intent.getAction().equals(ReceiveAction_AlarmStartService))
		{//由Alarm定時送來的訊息，啟動Service
			Intent i = new Intent();
			i.setAction("com.igs.alien.checkAlive");
			i.setClass(context,MyService.class);
			context.startService(i);
		}
	}
}
