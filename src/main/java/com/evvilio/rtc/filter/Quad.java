package com.evvilio.rtc.filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A shape to draw a texture on: its corners as a triangle strip and the texture coordinate of
 * each corner, in direct buffers that GLES can read.
 */
public class Quad {
    public enum Type {
        FULL_RECTANGLE
    }

    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    // Bottom-left, bottom-right, top-left, top-right of the whole viewport.
    private static final float[] FULL_RECTANGLE_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * One texture coordinate per corner, in the same order: (0,0) at bottom-left up to (1,1) at
     * top-right.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;

    /**
     * The type is not read; every Quad is the full rectangle.
     */
    public Quad(Type type) {
        vertexArray = createFloatBuffer(FULL_RECTANGLE_COORDS);
        texCoordArray = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
        // 8 floats at 2 per vertex give 4 vertices.
        vertexCount = FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        // Direct and in native order, so GL reads the floats as written; 8 floats take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so that GL reads from the first value.
        buffer.put(coords).position(0);
        return buffer;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    public int getVertexStride() {
        // 2 floats of 4 bytes each give 8 bytes from one vertex to the next.
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }
}
