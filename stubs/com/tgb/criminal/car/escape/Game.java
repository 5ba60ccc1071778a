// Stands in for the game that hosts MyService, and for Android's part in starting it: it stores the
// countdowns in TimeToNotify, starts the service and prints what it does each second.
package com.tgb.criminal.car.escape;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import com.melviren.fuelPushManager.MyService;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Game {
	@Test
	public void play() {
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", 0);
		settings.edit().putInt("TimeInMilis", Integer.getInteger("energy", 0))
				.putInt("ReminderCallDuration", Integer.getInteger("reminder", 0)).commit();
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		Set<Notification> shown = new HashSet<>();
		for (int second = 1; second <= Integer.getInteger("seconds", 60); second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println(second + "s: TimeInMilis=" + settings.getInt("TimeInMilis", 0)
					+ " ReminderCallDuration=" + settings.getInt("ReminderCallDuration", 0));
			for (StatusBarNotification posted : service.get().getSystemService(NotificationManager.class).getActiveNotifications()) {
				Notification n = posted.getNotification();
				if (shown.add(n)) {
					System.out.println(" notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
							+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent());
				}
			}
			if (shadowOf(service.get()).isStoppedBySelf()) {
				System.out.println(" service stopped");
				return;
			}
			if (second == Integer.getInteger("stop", -1)) {
				MyService.StopService = true;
			}
			if (second == Integer.getInteger("restart", -1)) {
				System.out.println(" kill and restart");
				service.get().stopTimer();
				service.destroy();
				service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
			}
		}
	}
}
