/*
 * Loads the game's textures, sound effects and bitmap font once into static fields that screens
 * read directly, with one set of regions cut from a portrait sheet and a parallel set, suffixed L,
 * cut from a landscape sheet. load must run before any screen draws or plays a sound. reload calls
 * reload on the three existing Texture objects, so the regions built on them stay in use without
 * being created again.
 */
package com.zenvofen.rooster;

import com.zenvofen.rooster.framework.Sound;
import com.zenvofen.rooster.framework.gl.Font;
import com.zenvofen.rooster.framework.gl.Texture;
import com.zenvofen.rooster.framework.gl.TextureRegion;
import com.zenvofen.rooster.framework.impl.GLGame;

public class Assets {	
	public static Texture assets, assetsL;
	public static TextureRegion rooster, roosterL;
	public static TextureRegion backgroundRegion, backgroundRegionL;
	public static TextureRegion start, startdisabled, pause;
	public static TextureRegion startL, startdisabledL, pauseL;
	public static Sound cluck1, cluck2, cluck3, cluck4, cluck5, squwak, crow;
	public static Texture characters;
	public static Font font;
	

	public static void load(GLGame game) {

		// The regions below are cut from this portrait sheet, and MainMenuScreen draws them only
		// when the device is in portrait.
		assets = new Texture(game, "assets.png");
		backgroundRegion = new TextureRegion(assets, 0, 0, 480, 800);
		rooster = new TextureRegion(assets, 540, 0, 480, 472);
		start = new TextureRegion(assets, 540, 500, 346, 78);
		startdisabled = new TextureRegion(assets, 540, 700, 346, 78);
		pause = new TextureRegion(assets, 540, 600, 346, 78);
		
		assetsL = new Texture(game, "assetslandscape.png");
		backgroundRegionL = new TextureRegion(assetsL, 0, 0, 800, 480);
		roosterL = new TextureRegion(assetsL, 0, 500, 800, 376);
		startL = new TextureRegion(assetsL, 0, 900, 267, 80);
		startdisabledL = new TextureRegion(assetsL, 600, 900, 267, 80);
		pauseL = new TextureRegion(assetsL, 300, 900, 267, 80);
		
		cluck1 = game.getAudio().newSound("cluck1.ogg");
		cluck2 = game.getAudio().newSound("cluck2.ogg");
		cluck3 = game.getAudio().newSound("cluck3.ogg");
		cluck4 = game.getAudio().newSound("cluck4.ogg");
		cluck5 = game.getAudio().newSound("cluck5.ogg");
		// The sound played by the cancel button is loaded from cancel.ogg into the field squwak.
		squwak = game.getAudio().newSound("cancel.ogg");
		crow = game.getAudio().newSound("rooster.ogg");
		
		characters = new Texture(game, "font.png");
		font = new Font(characters, 0, 0, 16, 64, 120);
		
	}

	public static void reload() {
		assets.reload();
		assetsL.reload();
		characters.reload();
	}

	public static void playSound(Sound sound) {
		// Every effect is played at the same fixed volume of 1.
		sound.play(1);
	}
	

}
