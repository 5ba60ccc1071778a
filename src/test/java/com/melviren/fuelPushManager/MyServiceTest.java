/*
 * Drives MyService under Robolectric by committing its two countdowns to the TimeToNotify
 * preferences, starting it, and advancing the main looper in virtual seconds. Each test then
 * checks three things: what the service posted through the shadow notification manager, what it
 * wrote back to the preferences, and whether it stopped itself.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is MODE_PRIVATE, and values committed here are what the service starts from.
	 */
	SharedPreferences settings = app.getSharedPreferences("TimeToNotify", 0);
	/**
	 * This shadow records every notification the app posts, so a test can count them and fetch
	 * them by id.
	 */
	ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
	ServiceController<MyService> service;

	void start(int energy, int reminder) {
		// commit writes synchronously, unlike apply, so both values are stored before create runs.
		settings.edit().putInt("TimeInMilis", energy).putInt("ReminderCallDuration", reminder).commit();
		start();
	}

	void start() {
		service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
	}

	void tick(int seconds) {
		// Runs every looper task due within that many seconds of virtual time, so the service's
		// timer fires without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	boolean stopped() {
		return shadowOf(service.get()).isStoppedBySelf();
	}

	// Checks that notification id is posted on the given tick, not before, and is not posted again.
	Notification postedOnceOnTick(int tick, int id, String title, String text) {
		// For tick 4 this idles three seconds and expects nothing, then idles the fourth and
		// expects the notification.
		tick(tick - 1);
		assertEquals(0, notifications.size());
		tick(1);
		Notification n = notifications.getNotification(id);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(id, shadowOf(n.contentIntent).getRequestCode());
		// Five more seconds must leave the very same object under id, so a repost would fail
		// assertSame.
		tick(5);
		assertSame(n, notifications.getNotification(id));
		return n;
	}

	@Test
	public void energyFullIsPostedOnceOnTheFourthTick() {
		start(3000, 100);
		Notification n = postedOnceOnTick(4, 1, "Your Energy is Full!!", "Right now is the time to escape");
		assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), n.icon);
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals("com.tgb.criminal.car.escape.GameActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void reminderIsPostedOnceOnTheThirdTick() {
		start(100000, 2);
		postedOnceOnTick(3, 2, "Your car is waiting for you.", "Show your feury on the roads");
	}

	@Test
	public void stopsItselfOnlyAfterBothHaveFired() {
		start(3000, 2);
		tick(4);
		// With energy 3000 and reminder 2, both notifications exist by the fourth second, yet
		// stopping waits one more tick.
		assertEquals(2, notifications.size());
		assertFalse(stopped());
		tick(1);
		assertTrue(stopped());
	}

	@Test
	public void aRestartedServiceResumesFromTheSavedCountdowns() {
		start(3000, 2);
		tick(2);
		// START_STICKY is checked by a direct call, then a kill is imitated: this instance is
		// destroyed and a new one is built that has only the saved preferences.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
		service.get().stopTimer();
		service.destroy();
		start();
		tick(1);
		assertEquals(0, settings.getInt("TimeInMilis", -1));
		assertEquals(-1, settings.getInt("ReminderCallDuration", 0));
		assertEquals(1, notifications.size());
	}

	@Test
	public void theGameStopsTheService() {
		start(3000, 2);
		tick(1);
		MyService.StopService = true;
		tick(1);
		assertEquals(0, settings.getInt("TimeInMilis", -1));
		assertEquals(0, settings.getInt("ReminderCallDuration", -1));
		assertFalse(MyService.isServiceActive);
		assertTrue(stopped());
		tick(5);
		assertEquals(0, notifications.size());
	}

	@Test
	public void anExceptionDuringATickEndsTheService() {
		// Storing a String where the service reads an int makes getInt throw ClassCastException.
		settings.edit().putString("TimeInMilis", "3000").commit();
		start();
		tick(1);
		assertTrue(stopped());
	}
}
