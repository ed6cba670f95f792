/*
 * Exercises how MyService recovers: the reminder the game sets survives the service being
 * destroyed, and a restart by the alarm resumes it from the stored time. Each helper returns the
 * intent the service would really be started with, taken from the shadow application.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp")
public class MyServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
	private final ShadowNotificationManager notices = shadowOf(notificationManager);

	/** Runs MyService with the intent that the game's call, or else the alarm, started it with. */
	private ServiceController<MyService> Start(Intent startedWith) {
		// Creates the service and delivers one start command with no flags and start id 1.
		return Robolectric.buildService(MyService.class, startedWith).create().startCommand(0, 1);
	}

	private Intent SetByGame(long delay) {
		Robolectric.buildActivity(AppActivity.class).setup().get().SetNotice(delay);
		return shadowOf(app).getNextStartedService();
	}

	/**
	 * Broadcasting the alarm-start action makes MyRecevier start the service, and that intent is
	 * returned.
	 */
	private Intent SentByAlarm() {
		app.sendBroadcast(new Intent(MyRecevier.ReceiveAction_AlarmStartService));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void RestartedServiceResumesStoredReminderAndNeverPostsItTwice() {
		// Destroying the first service at once leaves only the stored reminder, and the restarted
		// one still posts at the 2-minute mark and not earlier.
		Start(SetByGame(2 * 60 * 1000)).destroy();
		ServiceController<MyService> restarted = Start(SentByAlarm());
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals(0, notices.size());
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals(1, notices.size());

		// With the notice already posted and cleared, a fresh restart by the alarm must find it
		// spent, post nothing and stop itself.
		restarted.destroy();
		notificationManager.cancelAll();
		MyService again = Start(SentByAlarm()).get();
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(0, notices.size());
		assertTrue(shadowOf(again).isStoppedBySelf());
	}

	@Test
	public void ZeroDelayNeverPosts() {
		Start(SetByGame(0));
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertEquals(0, notices.size());
	}
}
