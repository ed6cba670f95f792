/*
 * Turns the game's reminder request into a broadcast that arms MyRecevier's repeating alarm, then
 * a start of MyService carrying the call time and delay.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for the game engine's activity, in which the native game runs; neither is part of
 * this code. It holds the one call the game makes to set a reminder.
 */
public class AppActivity extends Activity{
	
	// The native game calls this with the delay before the reminder, in milliseconds.
	public void SetNotice(long NotiftSec)
	{
		Intent AlarmIntent = new Intent(this, MyRecevier.class);
		AlarmIntent.setAction(MyRecevier.ReceiveAction_OnStartService);
		sendBroadcast(AlarmIntent);
		
		Intent ServiceIntent = new Intent(this, MyService.class);
		ServiceIntent.setAction(MyService.ServiceAction_StartCheckLoop);
		// Sending the call's wall-clock time makes the delay count from here, not from when the
		// service runs.
		ServiceIntent.putExtra("TimeFromActivity", System.currentTimeMillis());
		ServiceIntent.putExtra("NotiftSec", NotiftSec);
		startService(ServiceIntent);
	}
}
