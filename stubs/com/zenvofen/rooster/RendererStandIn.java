package com.zenvofen.rooster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenvofen.rooster.framework.impl.GLGame;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for Android's GL thread and GL driver where Robolectric hosts the app: Robolectric's
 * GLSurfaceView never calls its Renderer, so this calls it as the GL thread would, with a GL10
 * that accepts every call, hands out texture names and draws nothing.
 */
public final class RendererStandIn {

	private static int lastTextureName;

	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures"))
					for (int i = 0; i < (Integer) args[0]; i++)
						((int[]) args[1])[(Integer) args[2] + i] = ++lastTextureName;
				Class<?> type = method.getReturnType();
				return type == int.class ? 0 : type == boolean.class ? false : null;
			});

	/** A new surface: created, then sized to the view. */
	public static void surface(GLGame game) {
		View view = view(game);
		game.onSurfaceCreated(GL, null);
		game.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
	}

	public static void frames(GLGame game, int count) {
		for (int i = 0; i < count; i++)
			game.onDrawFrame(GL);
	}

	/** The activity's content view, the GLSurfaceView. */
	public static View view(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

}
