/*
 * Checks that TextureDrawer draws one textured quad through its program and keeps doing so after
 * the program is swapped. RecordingFilter copies the matrix and vertices and folds the other
 * render arguments into one string.
 */
package com.evvilio.rtc.filter;

import com.evvilio.rtc.filter.program.Filter;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextureDrawerTest {
    /** A program that remembers what it was asked to draw. */
    private static class RecordingFilter extends Filter {
        float[] vertices;
        float[] mvpMatrix;
        String drawn;
        boolean released;

        @Override
        public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                           int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                           int textureId, int texStride) {
            this.mvpMatrix = mvpMatrix.clone();
            vertices = new float[vertexBuffer.remaining()];
            // duplicate() reads the vertices without moving the drawer's buffer position, so the
            // next draw still sees every coordinate.
            vertexBuffer.duplicate().get(vertices);
            drawn = "texture " + textureId + ": " + vertexCount + " vertices of " + coordsPerVertex
                    + ", strides " + vertexStride + "/" + texStride + ", " + texBuffer.remaining() + " tex coords";
        }

        @Override
        public void release() {
            released = true;
        }
    }

    @Test
    public void drawsTheFullQuadThroughItsProgram() {
        RecordingFilter program = new RecordingFilter();
        TextureDrawer drawer = new TextureDrawer(program);
        drawer.scale(2, 1);
        drawer.draw(7, new float[16]);
        // Strides of 8 are two 4-byte floats per vertex, and 8 texture coordinates are the same 4
        // vertices times 2.
        assertEquals("texture 7: 4 vertices of 2, strides 8/8, 8 tex coords", program.drawn);
        assertArrayEquals(new float[] {-1, -1, 1, -1, -1, 1, 1, 1}, program.vertices, 0);
        // The vertices stay at ±1 while matrix element 0 is 2, so scale(2, 1) goes into the MVP
        // matrix, not into the vertex data.
        assertEquals(2f, program.mvpMatrix[0], 0);

        RecordingFilter next = new RecordingFilter();
        // The old program must be released, and the new one must get the same draw summary, so the
        // quad belongs to the drawer.
        drawer.setProgram(next);
        assertTrue(program.released);
        drawer.draw(7, new float[16]);
        assertEquals(program.drawn, next.drawn);
    }
}
