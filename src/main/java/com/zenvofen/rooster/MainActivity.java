package com.zenvofen.rooster;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.zenvofen.rooster.framework.impl.GLGame;
import com.zenvofen.rooster.framework.impl.GLScreen;

/**
 * The launcher activity: shows MainMenuScreen and loads the assets on the first GL surface.
 */
public class MainActivity extends GLGame {

	private boolean firstTimeCreate = true;

	@Override
	public GLScreen getStartScreen() {
		return new MainMenuScreen(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// A later surface means the GL context was lost, so only the textures are uploaded again.
		if (firstTimeCreate) {
			Assets.load(this);
			firstTimeCreate = false;
		} else {
			Assets.reload();
		}
	}

}
