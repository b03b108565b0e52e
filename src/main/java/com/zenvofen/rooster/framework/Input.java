package com.zenvofen.rooster.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers the touch and key events of a view on the UI thread until the game loop fetches them.
 */
public class Input implements View.OnTouchListener, View.OnKeyListener {

	public static class TouchEvent {
		public static final int TOUCH_DOWN = MotionEvent.ACTION_DOWN;

		/** The MotionEvent action, TOUCH_DOWN for a new touch. */
		public int type;
		/** View pixels, y down. */
		public float x, y;
	}

	private final List<TouchEvent> touchBuffer = new ArrayList<TouchEvent>(), touchEvents = new ArrayList<TouchEvent>();
	private final List<KeyEvent> keyBuffer = new ArrayList<KeyEvent>(), keyEvents = new ArrayList<KeyEvent>();

	public Input(View view) {
		view.setOnTouchListener(this);
		view.setOnKeyListener(this);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public synchronized boolean onTouch(View view, MotionEvent event) {
		TouchEvent touch = new TouchEvent();
		touch.type = event.getActionMasked();
		touch.x = event.getX();
		touch.y = event.getY();
		touchBuffer.add(touch);
		return true;
	}

	/**
	 * Keys are only recorded, so the activity still handles them (Back finishes it).
	 */
	@Override
	public synchronized boolean onKey(View view, int keyCode, KeyEvent event) {
		keyBuffer.add(event);
		return false;
	}

	/** The touches since the last call. */
	public synchronized List<TouchEvent> getTouchEvents() {
		return drain(touchBuffer, touchEvents);
	}

	/** The key events since the last call. */
	public synchronized List<KeyEvent> getKeyEvents() {
		return drain(keyBuffer, keyEvents);
	}

	private static <T> List<T> drain(List<T> buffer, List<T> events) {
		events.clear();
		events.addAll(buffer);
		buffer.clear();
		return events;
	}

}
