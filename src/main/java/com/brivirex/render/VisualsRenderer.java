/*
 * Draws an audio-driven particle field with OpenGL ES 1.1 for a GLSurfaceView. setSpectrum turns
 * band sums into static speed factors. Each onDrawFrame fades the colour buffer with a translucent
 * black quad and advances 31 emitters that each write one particle into a ring of 1100. It then
 * moves every particle by a linear step driven by oscillating velocity weights and draws each as
 * an additive textured quad. onSurfaceChanged sets up perspective, blending and the flare texture.
 */
package com.brivirex.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class VisualsRenderer implements GLSurfaceView.Renderer
{
	private Context context;
	//
	private static float fadeAlpha = 0.85f;
	private static float spinSpeed = 0.0f;
	private static float spreadScale = 0.1f;
	private static float particleSpeed = 0.0f;
	private static float rotationSpeed = 0.0f;
	//
	private float[] spectrum;
	//
	float[] light_ambient = { 0.2f, 0.3f, 0.6f, 1.0f };
	float[] light_amb = { 0.6f, 0.6f, 0.6f, 1.0f };
	float[] light_position = { 0.0f, 0.0f, 3.0f, 1.0f };
	float[] light_diffuse = { 0.6f, 0.6f, 0.6f, 1.0f };
	float[] light_specular = { 0.6f, 0.6f, 0.6f, 1.0f };
	//
	private float[][] emitters;
	/**
	 * 1100 particles of nine floats: 0-2 position, 3-5 drawn colour, 6-8 the spawning emitter's
	 * values. z starts at 100, behind the viewer once the -15 translation is applied.
	 */
	private float[][] particles;
	/**
	 * Next ring slot to overwrite. With 31 slots written per frame, a particle lives about 35
	 * frames (1100 / 31) before its slot is reused.
	 */
	private int particleIndex;
	//
	private byte[] textureMap = new byte[4096];
	//
	private float[] velocity = new float[9];
	private float[] phases = new float[9];
	private float[] spinRates = new float[9];
	//
	private int[] rtTextures = new int[1];

	public VisualsRenderer(Context context)
	{
		this.context = context;
		emitters = new float[31][];
		for (int i = 0; i < emitters.length; i++)
		{
			emitters[i] = new float[6];
			emitters[i][0] = ((float) Math.random() * 60.0f - 30.0f);
			emitters[i][1] = ((float) Math.random() * 60.0f - 30.0f);
			emitters[i][2] = ((float) Math.random() * 45.0f - 30.0f);
			emitters[i][3] = (float) Math.random();
			emitters[i][4] = (float) Math.random();
			emitters[i][5] = (float) Math.random();
		}
		particles = new float[1100][];
		for (int i = 0; i < particles.length; i++)
		{
			particles[i] = new float[9];
			particles[i][2] = 100.0f;
		}
		particleIndex = 0;
		for (int i = 0; i < phases.length; i++)
		{
			phases[i] = ((float) Math.random() * 6.2831855f);
			spinRates[i] = (0.00005f * spinSpeed * spinSpeed * (float) Math.random() + 0.00001f * spinSpeed * spinSpeed);
		}
	}

	/**
	 * Copies an array into a direct, native-order buffer of four bytes per float, rewound so GL
	 * reads from the start.
	 */
	private static FloatBuffer toFloatBuffer(float[] floatArray)
	{
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(floatArray.length << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(floatArray);
		floatBuffer.position(0);
		return floatBuffer;
	}

	/**
	 * spectrumdata needs at least 24 entries and is kept by reference. Bands 0-2 set emitters
	 * speed, 8-15 spin, 16-23 rotation, and all 24 together set the spread.
	 */
	public final void setSpectrum(float[] spectrumdata)
	{
		spectrum = spectrumdata;
		//
		float total = 0.0f;
		for (int i = 0; i < 24; i++)
		{
			total += spectrum[i];
		}
		// A band sum of 4 gives sqrt(4) * 1.5 = 3, a rotateDelta of 0.03 per frame; a negative sum
		// gives NaN.
		spreadScale = (float) Math.sqrt(total) * 1.5f;
		//
		float low = 0.0f;
		for (int j = 0; j < 3; j++)
		{
			low += spectrum[j];
		}
		// A low sum of 0.5 gives 0.25 * 10 + 0.1 = 2.6, so emitters advance 0.026 in z per frame;
		// silence still leaves 0.1.
		particleSpeed = low * low * 10.0f + 0.1f;
		//
		float mid = 0.0f;
		for (int k = 8; k < 16; k++)
		{
			mid += spectrum[k];
		}
		// A mid sum of 0.5 gives 2, a phase step of 0.002 for velocity 0-5.
		spinSpeed = mid * mid * 8.0f;
		//
		float high = 0.0f;
		for (int l = 16; l < 24; l++)
		{
			high += spectrum[l];
		}
		// A high sum of 1 gives 2, a phase step of 0.02 for velocity 6-8.
		rotationSpeed = high * 2.0f;
	}

	@Override
	public final void onDrawFrame(GL10 gl)
	{
		FloatBuffer fullscreenQuad = VisualsRenderer.toFloatBuffer(new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f });
		// A pushed unit orthographic box lets the quad cover the viewport; the later pop restores
		// the perspective.
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glPushMatrix();
		GLES11.glLoadIdentity();
		GLES11.glOrthof(0.0f, 1.0f, 0.0f, 1.0f, 1.0f, -1.0f);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, 0);
		GLES11.glColor4f(0.0f, 0.0f, 0.0f, 1.0f - fadeAlpha);
		GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, fullscreenQuad);
		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		// Particles then blend additively, so overlaps brighten and the alpha of 0.9 set later has
		// no effect.
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glPopMatrix();
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		GLES11.glTranslatef(0.0f, 0.0f, -15.0f);
		float translateDelta = 0.01f * particleSpeed;
		float rotateDelta = 0.01f * spreadScale;
		for (int i = 0; i < 6; i++)
		{
			// Each phase wraps with a single 2π subtraction, so it stays in [0, 2π) only while one
			// step is below 2π. Velocity entries 0-5 lie in [-1, 1] and 6-8 in [0, 1].
			phases[i] += 0.001f * spinSpeed;
			if (phases[i] > 6.2831855f)
			{
				phases[i] -= 6.2831855f;
			}
			velocity[i] = ((float) Math.cos(phases[i]));
		}
		for (int i = 6; i < 9; i++)
		{
			phases[i] += 0.01f * rotationSpeed;
			if (phases[i] > 6.2831855f)
			{
				phases[i] -= 6.2831855f;
			}
			velocity[i] = ((float) (0.5f * (Math.cos(phases[i]) + 1.0)));
		}
		// Each emitter drifts toward +z and, once past 15, respawns at a random x, y and z = -30.
		// It then stamps its values into the next ring slot, which keeps the previous occupant's
		// colour 3-5.
		for (int i = 0; i < 31; i++)
		{
			emitters[i][2] += translateDelta;
			if (emitters[i][2] > 15.0f)
			{
				emitters[i][0] = ((float) Math.random() * 60.0f - 30.0f);
				emitters[i][1] = ((float) Math.random() * 60.0f - 30.0f);
				emitters[i][2] = -30.0f;
			}
			particles[particleIndex][0] = emitters[i][0];
			particles[particleIndex][1] = emitters[i][1];
			particles[particleIndex][2] = emitters[i][2];
			particles[particleIndex][6] = emitters[i][3];
			particles[particleIndex][7] = emitters[i][4];
			particles[particleIndex][8] = emitters[i][5];
			particleIndex += 1;
			if (particleIndex >= particles.length)
			{
				particleIndex = 0;
			}
		}
		// Positions advance from the old values held in oldX, oldY and oldZ. Colours blend toward the
		// step just taken, weighted by velocity 6-8, kept non-negative by abs and capped at 1.
		for (int i = 0; i < particles.length; i++)
		{
			float oldX = particles[i][0];
			float oldY = particles[i][1];
			float oldZ = particles[i][2];
			// Each coordinate moves by rotateDelta times a velocity-weighted mix of the other two,
			// so the motion changes as the weights oscillate.
			particles[i][0] = (oldX + rotateDelta * (velocity[0] * oldY + velocity[1] * oldZ));
			particles[i][1] = (oldY + rotateDelta * (velocity[2] * oldZ + velocity[3] * oldX));
			particles[i][2] = (oldZ + rotateDelta * (velocity[4] * oldX + velocity[5] * oldY));
			// With velocity 6 at 0.5, an old red of 0.4 and an x step of -0.2, red becomes |0.2 -
			// 0.1| = 0.1.
			particles[i][3] = (Math.abs((1.0f - velocity[6]) * particles[i][3] + velocity[6] * (particles[i][0] - oldX)));
			particles[i][4] = (Math.abs((1.0f - velocity[7]) * particles[i][4] + velocity[7] * (particles[i][1] - oldY)));
			particles[i][5] = (Math.abs((1.0f - velocity[8]) * particles[i][5] + velocity[8] * (particles[i][2] - oldZ)));
			if (particles[i][3] > 1.0f)
			{
				particles[i][3] = 1.0f;
			}
			if (particles[i][4] > 1.0f)
			{
				particles[i][4] = 1.0f;
			}
			if (particles[i][5] > 1.0f)
			{
				particles[i][5] = 1.0f;
			}
		}
		FloatBuffer particleVertices = VisualsRenderer.toFloatBuffer(new float[] { -0.8f, -0.8f, 0.0f, 0.8f, -0.8f, 0.0f, -0.8f, 0.8f, 0.0f, 0.8f, 0.8f, 0.0f });
		FloatBuffer particleTexCoords = VisualsRenderer.toFloatBuffer(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f });
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		for (int i = 0; i < particles.length; i++)
		{
			GLES11.glPushMatrix();
			GLES11.glTranslatef(particles[i][0], particles[i][1], particles[i][2]);
			GLES11.glColor4f(particles[i][3], particles[i][4], particles[i][5], 0.9f);
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, rtTextures[0]);
			GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, particleVertices);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, particleTexCoords);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
			GLES11.glPopMatrix();
		}
		GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public final void onSurfaceChanged(GL10 glSurface, int width, int height)
	{
		GLES11.glViewport(0, 0, width, height);
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		GLU.gluPerspective(glSurface, 100.0f, (float) width / (height), 1.0f, 1000.0f);
		GLES11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
		GLES11.glEnable(GLES11.GL_BLEND);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
		// Fills textureMap with each texel's distance from (32, 32) in units of 32, capped at 1
		// and scaled by 127: the centre gets 0 and the corner (0, 0) gets 127.
		for (int i = 0; i < 64; i++)
			for (int j = 0; j < 64; j++)
			{
				float dx = (i - 32.0f) / 32.0f;
				float dy = (j - 32.0f) / 32.0f;
				float distance = (float) Math.sqrt(dx * dx + dy * dy);
				if (distance > 1.0f)
				{
					distance = 1.0f;
				}
				if (distance < 0.0f)
				{
					distance = 0.0f;
				}
				textureMap[((j << 6) + i)] = ((byte) (distance * 127.0f));
			}
		// The texture of an earlier surface is deleted first; a name of 0 is ignored.
		GLES11.glDeleteTextures(1, rtTextures, 0);
		GLES11.glGenTextures(1, rtTextures, 0);
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, rtTextures[0]);
		GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
		// The flare image goes to the texture just bound; if the asset cannot be opened, the
		// texture keeps no image.
		try (InputStream stream = this.context.getAssets().open("flare.png"))
		{
			Bitmap texture = BitmapFactory.decodeStream(stream);
			GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(texture), texture, GLUtils.getType(texture), 0);
		}
		catch (IOException e)
		{

		}
	}

	/**
	 * All setup lives in onSurfaceChanged, which GLSurfaceView calls after creation and on every
	 * resize.
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}
}
