/*
 * Each test builds its own MainActivity or RoosterService and drives it step by step. launch
 * creates the activity, makes a surface and draws one frame. tap turns camera units into view
 * pixels, sends a down and an up, then draws a frame. idle moves the main looper's clock so the
 * service's ticks and broadcasts run. field reads private state by reflection, which is how the
 * screen's out, miliseconds, isStarted and deltaY are checked.
 */
package com.zenvofen.rooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The timer as the app runs it: MainActivity set up by Robolectric, frames drawn through
 * RendererStandIn, touches sent to the GLSurfaceView in view pixels, RoosterService started from
 * the screen's intents and ticking on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class RoosterTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Null until the first service is built; runStartedService reuses it so later intents reach
	 * the same instance.
	 */
	private ServiceController<RoosterService> service;

	private void launch() {
		// setup takes the activity through create, start and resume, so GLGame's view, Input and
		// start screen exist.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// onSurfaceCreated is where MainActivity loads the assets, so nothing is loaded before
		// this call.
		RendererStandIn.surface(activity);
		RendererStandIn.frames(activity, 1);
	}

	private static Object field(Object object, String name) throws Exception {
		// Walks up from the runtime class because a field such as screen is declared in GLGame,
		// not in MainActivity; the loop ends only by return or throw.
		for (Class<?> c = object.getClass();; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// Once Object is reached the name exists nowhere, so the last NoSuchFieldException
				// goes to the test.
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}

	private Object screen(String name) throws Exception {
		return field(field(activity, "screen"), name);
	}

	/** A tap at a point in camera units, then one frame. */
	private void tap(float x, float y) {
		View view = RendererStandIn.view(activity);
		boolean landscape = view.getWidth() > view.getHeight();
		// Assumes a camera of 800 x 480 units in landscape and 480 x 800 otherwise; for a portrait
		// view 960 pixels wide, x = 48 gives px = 96.
		float px = x / (landscape ? 800 : 480) * view.getWidth();
		// Flips y as touchToWorld does: y = 800 in portrait gives py = 0, the top of the view.
		float py = (1 - y / (landscape ? 480 : 800)) * view.getHeight();
		// Input buffers both events until the screen fetches them, and the frame drawn below is
		// what runs update.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
		RendererStandIn.frames(activity, 1);
	}

	private static void idle(int seconds) {
		// Advances the main looper's clock and runs every task that falls due, which is how the
		// service's per-second ticks fire here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the service the way Android would for the next intent the screen started. */
	private void runStartedService() {
		// Each call takes the oldest intent not yet taken, so every service start by the screen is
		// handled once.
		Intent intent = shadowOf(app).getNextStartedService();
		if (service == null)
			service = Robolectric.buildService(RoosterService.class, intent).create();
		service.withIntent(intent).startCommand(0, 1);
	}

	private void startService(int miliseconds) {
		service = Robolectric.buildService(RoosterService.class,
				new Intent(app, RoosterService.class).putExtra("miliseconds", miliseconds)).create().startCommand(0, 1);
	}

	private Notification notification() {
		return shadowOf(service.get()).getLastForegroundNotification();
	}

	private String notificationText() {
		// Inflates the notification's RemoteViews and reads the TextView with id time, the text
		// the user sees.
		return ((TextView) notification().contentView.apply(app, null).findViewById(R.id.time)).getText().toString();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("ROOSTER_PREFS", 0);
	}

	@Test
	public void start() throws Exception {
		launch();
		assertTrue(field(activity, "screen") instanceof MainMenuScreen);
		// Texture sizes come from the decoded bitmaps, so these checks show the images were read.
		assertEquals(1024, Assets.assets.width);
		assertEquals(1024, Assets.assetsL.height);
		assertEquals(1024, Assets.characters.width);
		for (Object loaded : new Object[] {Assets.cluck1, Assets.cluck2, Assets.cluck3, Assets.cluck4, Assets.cluck5, Assets.squwak, Assets.crow, Assets.font})
			assertTrue(loaded != null);
		assertEquals("0:00:00", screen("out"));
		assertEquals(0.925f, (Float) screen("deltaY"), 1e-6);
		RendererStandIn.frames(activity, 13);
		assertEquals(0f, (Float) screen("deltaY"), 0);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscape() throws Exception {
		launch();
		tap(48, 178); // the portrait +1 hour lies in no landscape box
		assertEquals("0:00:00", screen("out"));
		// In landscape the +1 hour and start buttons sit at other camera points.
		tap(46, 52);
		assertEquals("1:00:00", screen("out"));
		tap(567, 52);
		// One hour reaches the service as 3600000 ms under the extra miliseconds.
		assertEquals(3600000, shadowOf(app).getNextStartedService().getIntExtra("miliseconds", 0));
	}

	@Test
	public void setTimeAddsEachButtonUpToTheCap() throws Exception {
		launch();
		tap(48, 178);
		// Going by the other tests, these buttons add 1 hour, 10 minutes, 1 minute and 10 seconds:
		// 3600 + 600 + 60 + 10 = 4270 s, shown as 1:11:10.
		tap(169, 178);
		tap(289, 178);
		tap(409, 178);
		assertEquals("1:11:10", screen("out"));
		// The shadow keeps the length of the last vibration; a button press is expected to vibrate
		// for 35 ms.
		assertEquals(35, shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).getMilliseconds());
		// A point on no button changes nothing.
		tap(240, 700);
		assertEquals("1:11:10", screen("out"));
		// Nine more hours would make 10:11:10, so the display stops at the cap of 9:59:59.
		for (int i = 0; i < 9; i++)
			tap(48, 178);
		assertEquals("9:59:59", screen("out"));
	}

	@Test
	public void startPauseAndStartAgain() throws Exception {
		launch();
		tap(189, 55);
		// Start with no time set starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		tap(409, 178);
		tap(189, 55);
		runStartedService();
		// Two ticks take the 10 seconds down to 8.
		idle(2);
		assertEquals("0:00:08", screen("out"));
		tap(189, 55);
		// A second tap on the same point pauses and asks for the service to stop.
		assertEquals(RoosterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// With the service destroyed no tick arrives, so the time stays at 8 seconds.
		idle(2);
		assertEquals("0:00:08", screen("out"));
		tap(189, 55);
		// Starting again sends the 8000 ms still left, not the 10 s first set.
		assertEquals(8000, shadowOf(app).getNextStartedService().getIntExtra("miliseconds", 0));
	}

	@Test
	public void cancelResetsAndStopsTheService() throws Exception {
		launch();
		tap(289, 178);
		tap(189, 55);
		tap(428, 55);
		assertEquals("0:00:00", screen("out"));
		// Cancel zeroes the stored milliseconds as well as the text.
		assertEquals(0, screen("miliseconds"));
		assertTrue(shadowOf(app).getNextStoppedService() != null);
	}

	@Test
	public void timeAddedWhileRunningReachesTheService() throws Exception {
		launch();
		tap(409, 178);
		tap(189, 55);
		runStartedService();
		tap(289, 178);
		// The added minute goes out in a second intent to the same running service; one tick later
		// 60 + 10 - 1 = 69 s remain.
		runStartedService();
		idle(1);
		assertEquals("0:01:09", screen("out"));
	}

	@Test
	public void countdownBroadcastsEachSecondHoldingTheWakeLock() {
		startService(3000);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The service takes a wake lock as soon as it starts.
		assertTrue(wakeLock.isHeld());
		idle(2);
		// Two seconds give two broadcasts, carrying 2000 and then 1000 ms remaining out of 3000.
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
		assertEquals(1000, shadowOf(app).getBroadcastIntents().get(1).getIntExtra("miliseconds", 0));
		// Time still remains, so the lock is still held.
		assertTrue(wakeLock.isHeld());
	}

	@Test
	public void stickyRestartWithoutAnIntentStopsTheService() {
		service = Robolectric.buildService(RoosterService.class).create();
		// A null intent is what a sticky service gets when Android restarts it; with no time to
		// count, the service stops itself.
		service.get().onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void notificationRefreshesEvery30TicksAndOnScreenOn() {
		startService(3721000);
		// 3721000 ms is 1 h 2 min 1 s; the text shows whole hours and minutes.
		assertEquals("About 1 hour and 2 minutes remain.", notificationText());
		assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		idle(30);
		// After 30 ticks 1:01:31 remains and the text has not yet been refreshed.
		assertEquals("About 1 hour and 2 minutes remain.", notificationText());
		idle(1);
		// One tick later, at 1:01:30, it refreshes and uses the singular "minute remains".
		assertEquals("About 1 hour and 1 minute remains.", notificationText());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(60);
		// While the screen is off the text is not refreshed, even though 60 ticks pass.
		assertEquals("About 1 hour and 1 minute remains.", notificationText());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(0);
		// Screen on refreshes at once: 3630000 ms is 1:00:30, shown as 0 minutes.
		assertEquals("About 1 hour and 0 minutes remain.", notificationText());
	}

	@Test
	public void notificationWording() {
		startService(7201000);
		// 7201000 ms is 2:00:01, giving plural hours and a zero minute count.
		assertEquals("About 2 hours and 0 minutes remain.", notificationText());
		// A new intent with startId 2 replaces the remaining time on the running service.
		service.withIntent(new Intent().putExtra("miliseconds", 31000)).startCommand(0, 2);
		idle(1);
		// After one tick 30 s remain, worded as seconds only.
		assertEquals("Only seconds left!", notificationText());
	}

	@Test
	public void alarmLoopsTheRoosterAndIsSaved() throws Exception {
		launch();
		tap(409, 178);
		tap(189, 55);
		runStartedService();
		idle(10);
		// Ten ticks use up the 10 seconds.
		assertEquals("0:00:00", screen("out"));
		assertTrue(prefs().getBoolean("isAlarm", false));
		assertEquals("Tap to cancel alarm!", notificationText());
		SoundPool soundPool = (SoundPool) field(service.get(), "soundPool");
		// A loop value of -1 makes SoundPool repeat the sound until it is stopped.
		assertEquals(-1, shadowOf(soundPool).getResourcePlaybacks(R.raw.rooster).get(0).loop);
		// Once the alarm sounds, the wake lock is released.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void leaveAndComeBack() throws Exception {
		launch();
		tap(289, 178);
		tap(189, 55);
		runStartedService();
		idle(1);
		controller.pause();
		// Pausing saves the 59000 ms left after one tick and records that the timer runs.
		assertEquals(59000, prefs().getInt("miliseconds", 0));
		assertTrue(prefs().getBoolean("isStarted", false));
		controller.resume();
		assertEquals(1f, (Float) screen("deltaY"), 0);
		idle(2);
		RendererStandIn.frames(activity, 2);
		// Two ticks while resumed: 59 - 2 = 57 s.
		assertEquals("0:00:57", screen("out"));
		// The service stops while the activity is away: no tick comes after resume.
		controller.pause();
		service.destroy();
		controller.resume();
		RendererStandIn.frames(activity, 1);
		// Resumed with no service, the display keeps the saved 57 s.
		assertEquals("0:00:57", screen("out"));
		idle(2);
		RendererStandIn.frames(activity, 2);
		// Two seconds without a tick end with the display zeroed, isStarted false and a stop
		// request for the service.
		assertEquals("0:00:00", screen("out"));
		assertEquals(false, screen("isStarted"));
		assertTrue(shadowOf(app).getNextStoppedService() != null);
	}

	@Test
	public void newSurfaceUploadsTheTexturesAgain() throws Exception {
		launch();
		Object assets = field(Assets.assets, "textureId"), characters = field(Assets.characters, "textureId");
		RendererStandIn.surface(activity);
		// Texture.reload asks for a new name on each surface, and RendererStandIn.GL hands out a
		// fresh one each time, so both ids change.
		assertNotEquals(assets, field(Assets.assets, "textureId"));
		assertNotEquals(characters, field(Assets.characters, "textureId"));
	}

	@Test
	public void finishUnregistersTheTickReceiver() throws Exception {
		launch();
		activity.finish();
		controller.pause().stop().destroy();
		// Sent after onDestroy, so an unchanged display means no receiver took the tick.
		app.sendBroadcast(new Intent(RoosterService.ROOSTER_TICK).putExtra("miliseconds", 5000));
		// idle(0) delivers the pending broadcast before the check.
		idle(0);
		assertEquals("0:00:00", screen("out"));
	}

}
