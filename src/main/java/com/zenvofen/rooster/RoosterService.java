/*
 * Runs the countdown as a started service. The first start intent sets up a partial wake lock, a
 * screen on/off receiver, a sound pool, an ongoing notification and a Handler that calls tick once
 * a second; later intents only replace the remaining time. Each tick subtracts 1000 ms and
 * broadcasts the remainder under ROOSTER_TICK. While the screen is on, the notification text is
 * refreshed every 30 ticks. At zero the rooster sound loops, the wake lock is released and ticking
 * stops until onDestroy undoes the setup.
 */
package com.zenvofen.rooster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class RoosterService extends Service {
	
	private static final String TAG = "RoosterService";	
	/**
	 * This is the broadcast action MainMenuScreen filters on to receive the remaining time.
	 */
	public static final String ROOSTER_TICK = "Rooster_Tick";

	private NotificationManager nm;
	
	private Notification notification;
	private RemoteViews notificationView;
	private int icon = R.drawable.icon;
	private CharSequence text = "Rooster Timer Running";

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	
	private PowerManager.WakeLock wl;
	private ServiceTickHandler tickHandler;
	
	private ScreenReceiver screenReceiver;
	
	private Method mStartForeground;
	private Method mStopForeground;
	
	/**
	 * These argument arrays are reused for every reflective call instead of being allocated per
	 * call.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	
	/**
	 * These parameter types match startForeground(int, Notification) and stopForeground(boolean)
	 * for the reflective lookup.
	 */
	private static final Class[] startForegroundSignature	= new Class[] {int.class, Notification.class};
	private static final Class[] stopForegroundSignature	= new Class[] {boolean.class};
	
	private static final int APP_ID = 1;
	private static final int ROOSTER_SOUND = 1;
	
	private PowerManager pm;
	
	private boolean isServiceStarted = false, isTickStarted = false, isScreenOn = true;
	/**
	 * counter starts at 30 so the first tick refreshes the notification; sound keeps the looping
	 * alarm's stream id so onDestroy can stop it.
	 */
	private int miliseconds = 0, counter = 30, sound = 0;
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleStart(intent);
		// START_STICKY has the system recreate a killed service, which then reaches handleStart
		// with a null intent.
		return START_STICKY; 
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Foreground methods are looked up by reflection; without them the notification is posted directly
		try {
			mStartForeground = getClass().getMethod("startForeground", startForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground", stopForegroundSignature);
		} catch (NoSuchMethodException e) {
			mStartForeground = null;
			mStopForeground = null;
		}
	}
	
	/**
	 * Stops ticking, silences the looping alarm, releases the sounds and removes the notification.
	 */
	@Override
	public void onDestroy() {
		// stopTick releases the wake lock only if ticking is still on; once the alarm fires, tick
		// has already released it.
		stopTick();
		// A service stopped before any setup has nothing else to undo.
		if (isServiceStarted == false)
			return;
		soundPool.stop(sound);
		soundPool.release();
		unregisterReceiver(screenReceiver);
		stopForegroundCompatable(APP_ID);
	}

	@SuppressWarnings("deprecation")
	private void handleStart(Intent intent) {
		// A sticky restart after the system killed the service brings no intent, and the remaining
		// time went with the old service: there is nothing to count.
		if (intent == null) {
			stopSelf();
			return;
		}
		// Every start intent resets the count and the refresh counter, so the menu can change the
		// duration while running.
		miliseconds = intent.getIntExtra("miliseconds", 0);
		counter = 30;
		if (isServiceStarted == false) {
			isServiceStarted = true;
			
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running with the screen off so delayed messages
			// still fire; startTick acquires it.
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotTurnCPUOff");
			
			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);
			
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			soundPoolMap = new HashMap<Integer, Integer>();
			// The rooster sound is registered under ROOSTER_SOUND so tick can look up its pool id
			// when the alarm fires.
			soundPoolMap.put(ROOSTER_SOUND, soundPool.load(this, R.raw.rooster, ROOSTER_SOUND));
			
			notification = new Notification(icon, text, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			
			notificationView = new RemoteViews(getPackageName(), R.layout.notification);
			notificationView.setTextViewText(R.id.time, getTime());
			notification.contentView = notificationView;
			
			// Tapping the notification opens MainActivity.
			notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
			
			// APP_ID is shared by start, notify and cancel, so every update replaces the same
			// notification.
			startForegroundCompatable(APP_ID, notification);
			
			// The Handler is created here, inside a lifecycle callback, so it delivers to the main
			// looper.
			tickHandler = new ServiceTickHandler();
			startTick();
		}
		
	}
	private void startForegroundCompatable(int id, Notification n) {
		if (mStartForeground != null) {
			startForegroundArgs[0] = Integer.valueOf(id);
			startForegroundArgs[1] = n;
			try {
				// Reflective failures are only logged, and there is no fallback to nm.notify.
				mStartForeground.invoke(this, startForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.d(TAG, "Couldn't start foreground");
			} catch (IllegalAccessException e) {
				Log.d(TAG, "Couldnt' start foreground");
			}
			return;
		}
		
		nm.notify(id, n);
	}
	
	private void stopForegroundCompatable(int id) {
		if (mStopForeground != null) {
			// TRUE asks stopForeground to remove the notification as well.
			stopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, stopForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.d(TAG, "Couldn't stop foreground");
			} catch (IllegalAccessException e) {
				Log.d(TAG, "Couldnt' stop foreground");
			}
			return;
		}
		
		nm.cancel(id);
	}
	
	private void tick() {
		// A message still queued after stopTick finds this flag false, does nothing and schedules
		// no further tick.
		if (isTickStarted) {
			miliseconds -= 1000;
			
			if (miliseconds <= 0) {
				// The final broadcast carries a value of 0 or less, which makes the screen set its
				// alarm flag.
				broadcastTick();
				updateNotification(getTime());
				// A loop count of -1 repeats the sound until onDestroy stops its stream.
				sound = soundPool.play(soundPoolMap.get(ROOSTER_SOUND), 1, 1, 1, -1, 1f);
				wl.release();
				isTickStarted = false;
			} else {
				if (isScreenOn == true && counter >= 30) {
					updateNotification(getTime());
					counter = 0;
				}
				counter++;
				broadcastTick();
				// Each tick schedules exactly one successor, so only one chain of messages runs.
				tickHandler.sleep();
			}
		}
		
	}
	
	public void startTick() {
		if (isTickStarted == false) {
			// The wake lock is acquired before the first message is scheduled and released on the
			// alarm or in stopTick.
			wl.acquire();
			isTickStarted = true;
			tickHandler.sleep();
		}
	}
	
	public void stopTick() {
		if  (isTickStarted == true) {
			isTickStarted = false;
			miliseconds = 0;
			wl.release();
		}
	}

	/**
	 * For example, 3,725,000 ms gives "About 1 hour and 2 minutes remain.", 7,200,000 gives "About
	 * 2 hours and 0 minutes remain.", 45,000 gives "Only seconds left!", and 0 or -500 gives "Tap
	 * to cancel alarm!".
	 */
	private String getTime() {
		String out = "About ";
		
		int hours		= (miliseconds-miliseconds%(3600*1000))/(3600*1000);
		int minutes		= ((miliseconds%(3600*1000)-(miliseconds%(3600*1000))%(60*1000)))/(60*1000);
		int seconds		= (((miliseconds%(3600*1000))%(60*1000)))/1000;
		
		if (hours > 0) {
			if (hours > 1) {
				out += "" + hours + " hours and ";
			} else {
				out += "" + hours + " hour and ";
			}
		}
		if (minutes > 0 || hours > 0) {
			if (minutes > 1 || minutes == 0)
				out += "" + minutes + " minutes remain.";
			else
				out += "" + minutes + " minute remains.";
		}
		if (hours <= 0 && minutes <= 0 && seconds > 0)
			out = "Only seconds left!";
		if (hours <= 0 && minutes <= 0 && seconds <= 0)
			out = "Tap to cancel alarm!";

		return out;
	}
	
	
	private void broadcastTick() {
		Intent tickIntent = new Intent(ROOSTER_TICK);
		tickIntent.putExtra("miliseconds", miliseconds);
		sendBroadcast(tickIntent);
	}
	
	private void updateNotification(String time) {
		notificationView.setTextViewText(R.id.time, time);
		// The same RemoteViews object is changed in place and re-posted under APP_ID, which
		// updates the shown notification.
		nm.notify(APP_ID, notification);
	}
	
	public class ServiceTickHandler extends Handler {
				
		@Override
		public void handleMessage(Message msg) {
			tick();
			super.handleMessage(msg);
		}
		
		public void sleep() {
			// The message is empty; handleMessage ignores its content and only uses its arrival.
			this.sendMessageDelayed(this.obtainMessage(), 1000);
		}
		
	}
	
	public class ScreenReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOn = false;
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				isScreenOn = true;
				// When the screen turns on, the text is refreshed at once instead of waiting for
				// the 30-tick counter.
				if (isServiceStarted == true && isTickStarted == true)
					updateNotification(getTime());
			}
		}
	}
	
}
