package com.zenvofen.rooster.framework.impl;

/**
 * A screen that GLGame updates and presents each frame and hands its pause, resume and dispose.
 */
public abstract class GLScreen {

	protected final GLGame game;
	protected final GLGraphics glGraphics;

	public GLScreen(GLGame game) {
		this.game = game;
		glGraphics = game.getGLGraphics();
	}

	/** Handles input; deltaTime is the seconds since the last frame. */
	public abstract void update(float deltaTime);

	/** Draws the frame. */
	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();

}
