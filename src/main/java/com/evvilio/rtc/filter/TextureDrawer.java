/*
 * Draws one texture over a full-screen rectangle by handing a Filter program the quad's vertex and
 * texture-coordinate arrays, this drawer's model matrix and the caller's texture matrix. The model
 * matrix starts as identity.
 */
package com.evvilio.rtc.filter;

import android.opengl.Matrix;

import com.evvilio.rtc.filter.program.Filter;

public class TextureDrawer {
    private final Quad quad = new Quad(Quad.Type.FULL_RECTANGLE);
    /**
     * Public and changed in place, so each scale call multiplies onto earlier ones until
     * resetMatrix restores identity.
     */
    public final float[] matrix = new float[16];
    private Filter program;

    public TextureDrawer(Filter program) {
        this.program = program;
        Matrix.setIdentityM(matrix, 0);
    }

    public Filter getProgram() {
        return program;
    }

    // Releases the current program before switching to the new one.
    public void setProgram(Filter program) {
        this.program.release();
        this.program = program;
    }

    public void resetMatrix() {
        Matrix.setIdentityM(matrix, 0);
    }

    public void scale(float sx, float sy) {
        // The z factor is fixed at 1, so only x and y change; scale(2, 1) called twice leaves an x
        // factor of 4.
        Matrix.scaleM(this.matrix, 0, sx, sy, 1);
    }

    public void draw(int texId, float[] texMatrix) {
        program.render(
                this.matrix,
                quad.getVertexArray(), 0, quad.getVertexCount(), quad.getCoordsPerVertex(),
                quad.getVertexStride(),
                texMatrix, quad.getTexCoordArray(),
                texId, quad.getTexCoordStride()
        );
    }

}
