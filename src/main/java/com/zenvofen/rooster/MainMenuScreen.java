/*
 * Shows a countdown timer screen where taps add an hour, ten minutes, a minute or ten seconds to a
 * pending duration, start or pause it, or cancel it. The counting itself runs in RoosterService,
 * which gets the duration as the "miliseconds" extra and broadcasts the remaining time back. The
 * inner receiver overwrites this screen's miliseconds and text on each broadcast and sets isAlarm
 * when the time reaches zero. pause saves miliseconds, isStarted and isAlarm to shared
 * preferences, and resume restores them, restarts the slide-in animation and opens a short window
 * in which present expects a tick. Layout, hit rectangles and textures are chosen once, by
 * orientation, in the constructor.
 */
package com.zenvofen.rooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Vibrator;

import com.zenvofen.rooster.framework.Input;
import com.zenvofen.rooster.framework.gl.Camera2D;
import com.zenvofen.rooster.framework.gl.SpriteBatcher;
import com.zenvofen.rooster.framework.impl.GLGame;
import com.zenvofen.rooster.framework.impl.GLScreen;
import com.zenvofen.rooster.framework.math.OverlapTester;
import com.zenvofen.rooster.framework.math.Rectangle;
import com.zenvofen.rooster.framework.math.Vector2;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MainMenuScreen extends GLScreen {
	
	private Camera2D guiCam;
	private SpriteBatcher batcher;
	
	/**
	 * Hit areas for the four add-time buttons, in camera world units, so touch points must go
	 * through touchToWorld before testing.
	 */
	private Rectangle recOnehour, recTenminutes, recOneminute, recTenseconds;
	private Rectangle recStartpause, recCancel;
	private Vector2 touchPoint;
	
	private RoosterService roosterService;
	
	/**
	 * hadTick records any broadcast since resume; hadAlarmCheck marks the post-resume check as
	 * done or not needed; isStarted mirrors whether the service should be counting.
	 */
	private boolean isLandscape, hadTick = false, hadAlarmCheck = false, isStarted = false, isAlarm = false;
	private String out = "0:00:00";
	/**
	 * miliseconds is the pending or remaining duration shared with the service; vibrateLength is
	 * passed to the vibrator on each tap.
	 */
	private int miliseconds = 0, vibrateLength = 35;
	/**
	 * deltaY drives the slide-in, where 1 is fully offset and 0 is in place; resumeTime counts
	 * seconds since resume until it passes 1.01.
	 */
	private float deltaY = 1f, resumeTime = 0f;
	private Vibrator vibrate;
	
	private IntentFilter filter;
	private RoosterTickReceiver tick;
	
	private static final String PREFS_NAME = "ROOSTER_PREFS";
	private static final int DIALOG_ID = 2;

	private SharedPreferences storage;
	private SharedPreferences.Editor storageEditor;

	public MainMenuScreen(GLGame game) {
		super(game);
		
		// Orientation is read only here, so a screen built in one orientation keeps that layout
		// until it is replaced.
		isLandscape = (game.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		if (!isLandscape) {
			// The camera's world size matches the portrait background, so drawing and touch
			// coordinates share the same units.
			guiCam = new Camera2D(glGraphics, 480, 800); 
			batcher = new SpriteBatcher(glGraphics, 100);
			recOnehour = new Rectangle(16, 138, 64, 81);
			recTenminutes = new Rectangle(113, 138, 112, 81);
			recOneminute = new Rectangle(250, 138, 79, 81);
			recTenseconds = new Rectangle(354, 138, 111, 81);
			recStartpause = new Rectangle(16, 16, 348, 79);
			recCancel = new Rectangle(393, 16, 71, 79);
		} else {
			guiCam = new Camera2D(glGraphics, 800, 480); 
			batcher = new SpriteBatcher(glGraphics, 100);
			recOnehour = new Rectangle(14, 12, 64, 81);
			recTenminutes = new Rectangle(97, 12, 112, 81);
			recOneminute = new Rectangle(220, 12, 79, 81);
			recTenseconds = new Rectangle(312, 12, 111, 81);
			recStartpause = new Rectangle(434, 12, 267, 80);
			recCancel = new Rectangle(715, 12, 71, 79);
		}
		touchPoint = new Vector2();
		vibrate = game.getVibrate();
		
		filter = new IntentFilter(RoosterService.ROOSTER_TICK);
		tick = new RoosterTickReceiver();
		// The receiver stays registered until dispose, not just between resume and pause.
		game.registerReceiver(tick, filter);
		
		storage = game.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A single editor is reused for every save.
		storageEditor = storage.edit();
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		guiCam.setViewportAndMatrices();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		if (!isLandscape) {
			batcher.beginBatch(Assets.assets);
			// The background is drawn without blending; the rooster, button and text after it are
			// blended by alpha.
			batcher.drawSprite(240, 400, 480, 800, Assets.backgroundRegion);
			batcher.endBatch();
			
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			batcher.beginBatch(Assets.assets);
			// At deltaY 1 the rooster's centre is 236-472 = -236, fully below the screen; at 0 it
			// rests at 236.
			batcher.drawSprite(240, 236-deltaY*472, 480, 472, Assets.rooster);
			// Start shows when a duration is set and idle, pause when it is running, and the
			// disabled button when the duration is zero.
			if (miliseconds > 0 && isStarted == false)
				batcher.drawSprite(189, 55-deltaY*472, 346, 78, Assets.start);
			else if (miliseconds > 0 && isStarted == true)
				batcher.drawSprite(189, 55-deltaY*472, 346, 78, Assets.pause);
			else
				batcher.drawSprite(189, 55-deltaY*472, 346, 78, Assets.startdisabled);
			
			batcher.endBatch();
			
			batcher.beginBatch(Assets.characters);
			// The text slides the other way: at deltaY 1 it sits at y 920, above the 800-unit
			// screen, and settles at 630.
			Assets.font.drawText(batcher, out, 48, 630+290*deltaY);
			batcher.endBatch();
			gl.glDisable(GL10.GL_BLEND);
		} else {
			batcher.beginBatch(Assets.assetsL);
			batcher.drawSprite(400, 240, 800, 480, Assets.backgroundRegionL);
			batcher.endBatch();
			
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			batcher.beginBatch(Assets.assetsL);
			batcher.drawSprite(400, 186-deltaY*375, 800, 375, Assets.roosterL);
			if (miliseconds > 0 && isStarted == false)
				batcher.drawSprite(568, 51-deltaY*375, 267, 80, Assets.startL);
			else if (miliseconds > 0 && isStarted == true)
				batcher.drawSprite(568, 51-deltaY*375, 267, 80, Assets.pauseL);
			else
				batcher.drawSprite(568, 51-deltaY*375, 267, 80, Assets.startdisabledL);
			
			batcher.endBatch();
			
			batcher.beginBatch(Assets.characters);
			Assets.font.drawText(batcher, out, 310, 310+290*deltaY);
			batcher.endBatch();
			gl.glDisable(GL10.GL_BLEND);
		}

		// The step is per frame, not per second: from 1, thirteen steps leave 0.025 and the
		// fourteenth goes negative and is clamped to 0.
		if (deltaY > 0)
			deltaY -= 0.075f;
		
		if (deltaY < 0)
			deltaY = 0;
		
		// No tick arrived shortly after resuming although a timer was running: reset it
		if (resumeTime > 1.01f && hadTick == false && hadAlarmCheck == false && isStarted == true) {
			miliseconds = 0;
			isStarted = false;
			isAlarm = false;
			out = "0:00:00";
			game.stopService(new Intent(game, RoosterService.class));
			hadAlarmCheck = true;
		} else if (resumeTime < 1.01f) {
			resumeTime += deltaTime;
		}
	}

	@Override
	public void update(float deltaTime) {
		
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		game.getInput().getKeyEvents();
		
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);
			// Only touch-down events act, and each hit returns at once, so later events in the
			// same batch are dropped.
			if (event.type == Input.TouchEvent.TOUCH_DOWN) {
				touchPoint.set(event.x, event.y);
				guiCam.touchToWorld(touchPoint);
				
				if (OverlapTester.pointInRectangle(recOnehour, touchPoint)) {
					Assets.playSound(Assets.cluck4);
					vibrate.vibrate(vibrateLength);
					miliseconds += 60*60*1000;
					// While running, the new total is sent to the service again; handleStart
					// replaces its count without setting up a second time.
					if (isStarted == true)
						game.startService(new Intent(game, RoosterService.class).putExtra("miliseconds", miliseconds));
					// setTimeText also caps miliseconds at 9:59:59 before building the text.
					setTimeText();
					return;
				} else if (OverlapTester.pointInRectangle(recTenminutes, touchPoint)) {
					Assets.playSound(Assets.cluck2);
					vibrate.vibrate(vibrateLength);
					miliseconds += 10*60*1000;
					if (isStarted == true)
						game.startService(new Intent(game, RoosterService.class).putExtra("miliseconds", miliseconds));
					setTimeText();
					return;
				} else if (OverlapTester.pointInRectangle(recOneminute, touchPoint)) {
					Assets.playSound(Assets.cluck3);
					vibrate.vibrate(vibrateLength);
					miliseconds += 1*60*1000;
					if (isStarted == true)
						game.startService(new Intent(game, RoosterService.class).putExtra("miliseconds", miliseconds));
					setTimeText();
					return;
				} else if (OverlapTester.pointInRectangle(recTenseconds, touchPoint)) {
					Assets.playSound(Assets.cluck1);
					vibrate.vibrate(vibrateLength);
					miliseconds += 10*1000;
					if (isStarted == true)
						game.startService(new Intent(game, RoosterService.class).putExtra("miliseconds", miliseconds));
					setTimeText();
					return;
				} else if (OverlapTester.pointInRectangle(recStartpause, touchPoint)) {
					if (miliseconds > 0 && isStarted == false) {
						isStarted = true;
						// Setting hadAlarmCheck keeps the post-resume reset from firing on a timer
						// the user has just started.
						hadAlarmCheck = true;
						Assets.playSound(Assets.cluck5);
						vibrate.vibrate(vibrateLength);
						game.startService(new Intent(game, RoosterService.class).putExtra("miliseconds", miliseconds));
					} else if (miliseconds > 0 && isStarted == true) {
						isStarted = false;
						vibrate.vibrate(vibrateLength);
						// Pausing keeps miliseconds at the last broadcast value, so the next press
						// restarts the service with that remainder.
						game.stopService(new Intent(game, RoosterService.class));
					}
					return;
				} else if (OverlapTester.pointInRectangle(recCancel, touchPoint)) {
					Assets.playSound(Assets.squwak);
					vibrate.vibrate(vibrateLength);
					miliseconds = 0;
					isStarted = false;
					out = "0:00:00";
					game.stopService(new Intent(game, RoosterService.class));
					return;
				}

			}

		}

	}

	@Override
	public void pause() {
		// State is saved on pause so a later resume, or a new screen, can restore it.
		savePreferences();
	}

	@Override
	public void resume() {
		loadPreferences();
		setTimeText();
		// Resume restarts the slide-in and re-arms the one-second tick check in present.
		deltaY = 1f;
		hadTick = false;
		hadAlarmCheck = false;
		resumeTime = 0.0f;
	}

	@Override
	public void dispose() {
		game.unregisterReceiver(tick);
	}
	
	/**
	 * Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; hours are
	 * not padded.
	 */
	private void setTimeText() {
		// Cap at 9:59:59
		if (miliseconds > (10*3600*1000)-1000)
			miliseconds = (10*3600*1000)-1000;
		
		// Subtracting the remainder before dividing gives the same result as plain integer
		// division.
		int hours		= (miliseconds-miliseconds%(3600*1000))/(3600*1000);
		int minutes		= ((miliseconds%(3600*1000)-(miliseconds%(3600*1000))%(60*1000)))/(60*1000);
		int seconds		= (((miliseconds%(3600*1000))%(60*1000)))/1000;
		
		out = hours + "";
		if(minutes < 10)
			out += ":" + "0" + minutes;
		else
			out += ":" + minutes;
		if(seconds < 10)
			out += ":" + "0" + seconds;
		else
			out += ":" + seconds;
	}
	
	private void savePreferences() {
		storageEditor.putInt("miliseconds", miliseconds);
		storageEditor.putBoolean("isStarted", isStarted);
		storageEditor.putBoolean("isAlarm", isAlarm);
		// commit writes the values synchronously before returning.
		storageEditor.commit();
	}
	
	private void loadPreferences() {
		miliseconds = storage.getInt("miliseconds", 0);
		isStarted = storage.getBoolean("isStarted", false);
		isAlarm = storage.getBoolean("isAlarm", false);
	}
	
	
	/**
	 * The receiver writes the outer screen's fields directly on each ROOSTER_TICK broadcast.
	 */
	public class RoosterTickReceiver extends BroadcastReceiver  {

		@Override
		public void onReceive(Context context, Intent intent) {
			hadTick = true;
			// A broadcast without the extra reads as 0 and is handled as the alarm case.
			miliseconds = intent.getIntExtra("miliseconds", 0);
			if (miliseconds <= 0) {
				miliseconds = 0;
				out = "0:00:00";
				isAlarm = true;
				// The alarm state is saved at once, not only on the next pause.
				savePreferences();
			} else {
				setTimeText();
			}
		}

	}
	
}
