package com.zenvofen.rooster.framework.gl;

/**
 * A fixed width bitmap font: the glyphs from ' ' on, glyphsPerRow a row from offsetX, offsetY.
 */
public class Font {

	private final TextureRegion[] glyphs = new TextureRegion[96];
	private final int glyphWidth, glyphHeight;

	public Font(Texture texture, int offsetX, int offsetY, int glyphsPerRow, int glyphWidth, int glyphHeight) {
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		for (int i = 0; i < glyphs.length; i++)
			glyphs[i] = new TextureRegion(texture, offsetX + (i % glyphsPerRow) * glyphWidth,
					offsetY + (i / glyphsPerRow) * glyphHeight, glyphWidth, glyphHeight);
	}

	/**
	 * Draws each glyph centred at x, y, moving x on by glyphWidth. Characters without a glyph
	 * leave a gap.
	 */
	public void drawText(SpriteBatcher batcher, String text, float x, float y) {
		for (int i = 0; i < text.length(); i++) {
			int glyph = text.charAt(i) - ' ';
			if (glyph >= 0 && glyph < glyphs.length)
				batcher.drawSprite(x, y, glyphWidth, glyphHeight, glyphs[glyph]);
			x += glyphWidth;
		}
	}

}
