/*
 * Sprites are drawn by calling beginBatch, then any number of drawSprite calls, then endBatch.
 * beginBatch binds the texture and resets the counts. drawSprite appends four interleaved vertices
 * to a Java array. endBatch copies the used part into a direct buffer and points GL's vertex and
 * texture arrays at it. The index buffer is built once, so only vertex data changes from batch to
 * batch.
 */
package com.zenvofen.rooster.framework.gl;

import com.zenvofen.rooster.framework.impl.GLGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects up to maxSprites quads of one texture and draws them with a single glDrawElements.
 * Each vertex is x, y, u, v.
 */
public class SpriteBatcher {

	/**
	 * Stride in bytes: four floats of four bytes each.
	 */
	private static final int VERTEX_SIZE = 4 * 4;

	private final GLGraphics glGraphics;
	private final float[] verticesBuffer;
	private final FloatBuffer vertices;
	private final ShortBuffer indices;
	private int bufferIndex, numSprites;

	public SpriteBatcher(GLGraphics glGraphics, int maxSprites) {
		this.glGraphics = glGraphics;
		// Sized for exactly maxSprites quads; one more drawSprite in a batch runs past the array.
		verticesBuffer = new float[maxSprites * 4 * 4];
		// GL reads native memory, so the floats go to a direct, native-order buffer of 4 bytes per
		// float.
		vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		// Two triangles a quad: 0 1 2 and 2 3 0.
		for (int j = 0; j < maxSprites * 4; j += 4)
			indices.put(new short[] {(short) j, (short) (j + 1), (short) (j + 2), (short) (j + 2), (short) (j + 3), (short) j});
		// Sets the limit at the end of the indices and the position at 0, so drawing reads from
		// the first index.
		indices.flip();
	}

	public void beginBatch(Texture texture) {
		texture.bind();
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch() {
		GL10 gl = glGraphics.getGL();
		vertices.clear();
		vertices.put(verticesBuffer, 0, bufferIndex);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, vertices);
		// Skips x and y so texture coordinates start at u; both pointers share one stride.
		vertices.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, vertices);
		// Three sprites, for example, draw 18 indices.
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * Adds a quad centred at x, y; the region's top (v1) goes to the top of the quad.
	 */
	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		// For example, x = 10 and width = 4 give x1 = 8 and x2 = 12.
		float x1 = x - width / 2, y1 = y - height / 2, x2 = x + width / 2, y2 = y + height / 2;
		// Corners go bottom left, bottom right, top right, top left, matching the indices 0 1 2
		// and 2 3 0.
		vertex(x1, y1, region.u1, region.v2);
		vertex(x2, y1, region.u2, region.v2);
		vertex(x2, y2, region.u2, region.v1);
		vertex(x1, y2, region.u1, region.v1);
		numSprites++;
	}

	private void vertex(float x, float y, float u, float v) {
		verticesBuffer[bufferIndex++] = x;
		verticesBuffer[bufferIndex++] = y;
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}

}
