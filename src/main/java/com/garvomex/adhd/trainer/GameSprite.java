/*
 * Draws one textured, tinted quad with the fixed-function OpenGL ES 1.0 pipeline and runs it as a
 * timed sprite. The constructor builds the unit quad's vertex, texture and index buffers once.
 * initialize places the sprite and sets its lifetime, setColor and setAlpha keep a premultiplied
 * copy of the tint, update counts the lifetime down each frame, and draw renders the quad only
 * while the sprite is active. A new sprite starts inactive, so initialize must come before update
 * or draw do anything.
 */
package com.garvomex.adhd.trainer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GameSprite {
    private static final int VERTS = 4;
    private static final int COORDS_PER_VERT = 2;

    /**
     * Corners of a unit square centred on the origin, in the order a four-vertex triangle strip
     * needs to cover it with two triangles: (-0.5,-0.5), (0.5,-0.5), (-0.5,0.5), then (0.5,0.5).
     */
    private static final float[] COORDS = {-0.5f, -0.5f,
            0.5f, -0.5f,
            -0.5f, 0.5f,
            0.5f, 0.5f};

    private FloatBuffer mFVertexBuffer;
    private ShortBuffer mIndexBuffer;
    private FloatBuffer mTexBuffer;

    private float x = 0.0f;
    private float y = 0.0f;

    private float w = 0;
    private float h = 0;

    /**
     * Remaining lifetime in nanoseconds, counted down by update.
     */
    private long nanos = 0;

    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    private float alpha = 1.0f;

    /**
     * Tint premultiplied by alpha; draw passes these to glColor4f, not the raw colour.
     */
    private float pred = 1.0f;
    private float pgreen = 1.0f;
    private float pblue = 1.0f;
    private float palpha = 1.0f;

    private float angle = 0.0f;

    private boolean isActive = false;
    private boolean isFirstFrame = false;

    public GameSprite() {
        // Direct buffers in native byte order, because GL reads them from native memory; 4
        // vertices x 2 floats x 4 bytes = 32 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS * COORDS_PER_VERT * 4);
        vbb.order(ByteOrder.nativeOrder());
        mFVertexBuffer = vbb.asFloatBuffer();

        vbb = ByteBuffer.allocateDirect(VERTS * COORDS_PER_VERT * 4);
        vbb.order(ByteOrder.nativeOrder());
        mTexBuffer = vbb.asFloatBuffer();

        // 4 indices x 2 bytes per short.
        vbb = ByteBuffer.allocateDirect(VERTS * 2);
        vbb.order(ByteOrder.nativeOrder());
        mIndexBuffer = vbb.asShortBuffer();

        int i;
        for (i = 0; i < VERTS; i++) {
            for (int j = 0; j < COORDS_PER_VERT; j++) {
                mFVertexBuffer.put(COORDS[i * COORDS_PER_VERT + j]);
            }
        }

        // texture coordinates map the centred unit quad onto [0, 1]
        for (i = 0; i < VERTS; i++) {
            for (int j = 0; j < COORDS_PER_VERT; j++) {
                mTexBuffer.put(.5f + (1 * COORDS[i * COORDS_PER_VERT + j]));
            }
        }
        for (i = 0; i < VERTS; i++) {
            mIndexBuffer.put((short) i);
        }
        // Rewind after filling so GL reads from the first element.
        mFVertexBuffer.position(0);
        mTexBuffer.position(0);
        mIndexBuffer.position(0);
    }

    public void initialize(boolean active, float x, float y, float angle, long nanos) {
        this.isActive = active;
        this.isFirstFrame = true;
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.nanos = nanos;
    }

    /**
     * The shorter initialize leaves width and height as they were, and they start at 0, so a
     * sprite needs this form at least once to draw at a visible size.
     */
    public void initialize(boolean active, float x, float y, float angle, long nanos, float width, float height, float alpha) {
        initialize(active, x, y, angle, nanos);
        this.w = width;
        this.h = height;
        setAlpha(alpha);
    }

    public void setColor(float[] rgba) {
        this.red = rgba[0];
        this.green = rgba[1];
        this.blue = rgba[2];
        this.alpha = rgba[3];

        // Example: rgba {1, 0.5, 0, 0.5} stores pred 0.5, pgreen 0.25, pblue 0 and palpha 0.5.
        this.pred = this.alpha * this.red;
        this.pgreen = this.alpha * this.green;
        this.pblue = this.alpha * this.blue;
        this.palpha = this.alpha;
    }

    /**
     * Recomputes the premultiplied tint from the colour stored by setColor, so fading keeps the
     * same hue.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        this.pred = this.red * this.alpha;
        this.pgreen = this.green * this.alpha;
        this.pblue = this.blue * this.alpha;
        this.palpha = this.alpha;
    }

    /**
     * The first call after initialize only clears isFirstFrame, so the lifetime starts counting on
     * the next call. Each later call subtracts deltaNanos and deactivates the sprite once fewer
     * than errNanos remain. With nanos 40 ms, delta 16 ms and err 10 ms, the second counted frame
     * leaves 8 ms and returns false.
     */
    public boolean update(long deltaNanos, long errNanos) {
        if (isActive) {
            if (!isFirstFrame) {
                this.nanos -= deltaNanos;
                if (this.nanos - errNanos < 0) {
                    isActive = false;
                    return false;
                }
            } else {
                isFirstFrame = false;
            }
        }
        return isActive;
    }

    public void draw(GL10 gl) {
        if (isActive) {
            gl.glPushMatrix();
            gl.glTranslatef(x, y, 0);
            gl.glPushMatrix();
            gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);


            gl.glPushMatrix();
            // Scaling the unit quad makes w and h its drawn size; the negative height flips it
            // vertically.
            gl.glScalef(w, -h, 1.0f);

            // Clockwise front faces match the quad's winding after the negative y scale mirrors
            // it.
            gl.glFrontFace(GL10.GL_CW);

            gl.glVertexPointer(COORDS_PER_VERT, GL10.GL_FLOAT, 0, mFVertexBuffer);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glTexCoordPointer(COORDS_PER_VERT, GL10.GL_FLOAT, 0, mTexBuffer);
            gl.glColor4f(pred, pgreen, pblue, palpha);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, VERTS, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
            // The three pops match the three pushes above and restore the caller's modelview
            // matrix.
            gl.glPopMatrix();
            gl.glPopMatrix();
            gl.glPopMatrix();
        }
    }
}
