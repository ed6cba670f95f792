/*
 * Checks MyRecevier's alarm handling by broadcasting its actions straight to the application and
 * inspecting the shadow alarm manager.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MyRecevierTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/**
	 * Idling the main looper delivers the broadcast, so the receiver has acted before any
	 * assertion.
	 */
	private void Broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void StartArmsOneRepeatingAlarmEvenWhenSentTwice() {
		Broadcast(MyRecevier.ReceiveAction_OnStartService);
		Broadcast(MyRecevier.ReceiveAction_OnStartService);

		// Only one alarm is listed, so the repeated start replaced the first alarm rather than
		// adding a second.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats every 5000 ms on elapsed-realtime time and fires back into MyRecevier
		// with the alarm-start action.
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		assertEquals(5 * 1000, alarm.interval);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyRecevier.ReceiveAction_AlarmStartService, fired.getAction());
		assertEquals(MyRecevier.class.getName(), fired.getComponent().getClassName());
	}

	@Test
	public void StopCancelsTheAlarmAndIsHarmlessWithNoneArmed() {
		// Stopping before anything is armed must not throw, and the later stop then cancels the
		// alarm that was armed.
		Broadcast(MyRecevier.ReceiveAction_OnStopService);
		Broadcast(MyRecevier.ReceiveAction_OnStartService);
		Broadcast(MyRecevier.ReceiveAction_OnStopService);

		assertNull(alarms.peekNextScheduledAlarm());
	}
}
