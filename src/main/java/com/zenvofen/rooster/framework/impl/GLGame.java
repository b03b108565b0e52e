package com.zenvofen.rooster.framework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;

import com.zenvofen.rooster.framework.Audio;
import com.zenvofen.rooster.framework.Input;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An activity that shows one GLSurfaceView and renders its start screen on the GL thread: update
 * then present each frame. The screen is paused and resumed on the UI thread while the GL thread
 * is paused, so no call waits for a frame to be drawn.
 */
public abstract class GLGame extends Activity implements Renderer {

	private GLSurfaceView glView;
	private GLGraphics glGraphics;
	private Audio audio;
	private Input input;
	private GLScreen screen;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		setContentView(glView);
		glGraphics = new GLGraphics(glView);
		audio = new Audio(this);
		input = new Input(glView);
		screen = getStartScreen();
	}

	public abstract GLScreen getStartScreen();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		glGraphics.setGL(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtimeNanos();
		float deltaTime = (now - startTime) / 1000000000f;
		startTime = now;
		screen.update(deltaTime);
		screen.present(deltaTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		screen.resume();
		startTime = SystemClock.elapsedRealtimeNanos();
		glView.onResume();
	}

	@Override
	protected void onPause() {
		// GLSurfaceView.onPause returns once the GL thread has stopped drawing.
		glView.onPause();
		screen.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		screen.dispose();
		super.onDestroy();
	}

	public GLGraphics getGLGraphics() {
		return glGraphics;
	}

	public Audio getAudio() {
		return audio;
	}

	public Input getInput() {
		return input;
	}

	public Vibrator getVibrate() {
		return (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

}
