/*
 * Drives the whole reminder path under Robolectric: SetNotice starts MyService and arms an alarm,
 * firing the alarm restarts the service, and fake time on the main looper runs until the notice
 * posts. The steps share stored preferences, alarms and notifications, so their order matters.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.vallario.littlealien.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

/** The app as a player meets it: the game sets a reminder, it is posted, and tapping it opens the game. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp")
public class AppActivityTest {

	@Test
	public void ReminderSetByTheGameIsPostedOnceAndOpensTheGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication android = shadowOf(app);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));

		// Resolving the launch intent first proves the manifest makes AppActivity the launcher
		// activity, which the notice must also reopen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		AppActivity game = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		long now = ShadowSystem.currentTimeMillis();
		// A two-minute delay: 2 * 60 * 1000 = 120000 ms, later read back as NotiftSec.
		game.SetNotice(2 * 60 * 1000);
		shadowOf(Looper.getMainLooper()).idle();

		ServiceController<MyService> service = Robolectric.buildService(MyService.class, android.getNextStartedService()).create().startCommand(0, 1);
		// Firing the alarm's PendingIntent runs MyRecevier, which starts the service again with
		// the checkAlive action checked next.
		alarms.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent alive = android.getNextStartedService();
		assertEquals("com.igs.alien.checkAlive", alive.getAction());
		assertEquals(MyService.class.getName(), alive.getComponent().getClassName());
		service.withIntent(alive).startCommand(0, 2);

		// The first start stored the call time and the delay, and Schedule is still 0 because
		// nothing has been posted yet.
		SharedPreferences time = app.getSharedPreferences("Time", 0);
		assertEquals(now, time.getLong("StartTime", -1));
		assertEquals(2 * 60 * 1000, time.getLong("NotiftSec", -1));
		assertEquals(0, time.getInt("Schedule", -1));

		// The notice appears only once the full 120 s has passed since the call: there is none at
		// 119 s and exactly one at 120 s.
		ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
		assertEquals(0, notices.size());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, notices.size());
		Notification notice = notices.getNotification(0);
		assertEquals("小小外星人", shadowOf(notice).getContentTitle());
		assertEquals("星球即將沒有能量了！快來補充吧！", shadowOf(notice).getContentText());
		assertEquals(R.drawable.icon, notice.getSmallIcon().getResId());
		assertTrue((notice.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// A minute after posting, the alarm is cancelled and the service has stopped itself, so
		// nothing repeats.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// Sending the content intent imitates a tap, which must start an AppActivity that the
		// package manager can resolve.
		notice.contentIntent.send();
		Intent opened = android.getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
		assertNotNull(app.getPackageManager().resolveActivity(opened, 0));
	}
}
