/*
 * Replaces the inherited flat quad with a curved band: initBuffers places triangles on an
 * elliptical arc in the x-z plane from -90·fovScale to 90·fovScale+180 degrees. The arc is cut
 * into segments slices of two triangles each, with u following the angle. Changes to fovScale take
 * effect only when initBuffers runs again, such as through draw with updateBuffer true.
 */
package app.fisheye.render;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DomeRenderer extends FisheyeRenderer {

    // 带状比例
    float startRatio = 1.0f;
    // 带状高度
    float stripHeight = 0.25f;
    // 带状数
    int segments = 36;

    public float fovScale = 1.0f;

    public DomeRenderer(Context context) {
        super(context);
        // The superclass constructor already ran this override before this class's field
        // initializers, with fovScale still 0; this call rebuilds the mesh with fovScale 1.0.
        initBuffers();
    }

    @Override
    public void initBuffers() {
        startRatio = 0.75f;
        float rd = 0.75f;
        float ud = 0.75f;
        segments = 36;
        ud *= fovScale;
        // With fovScale 1 this is 2π·0.75/4·0.75 ≈ 0.884; lowering fovScale makes the band taller,
        // so fovScale 0.5 gives about 1.325.
        stripHeight = (1.0f - fovScale + 1.0f) * (float) (2 * Math.PI * rd / 4.0 * 0.75 * 1.0);
        float degreeStart = -90f * fovScale;
        float degreeEnd = fovScale * 90f + 180f;
        float degreeSpan = degreeEnd - degreeStart;
        // For fovScale 1 the arc runs from -90 to 270 degrees, a span of 360, so step is 10
        // degrees.
        float step = degreeSpan / segments;
        // Two triangles of three vertices per segment: 36 segments give 216 vertices.
        vertexCount = segments * 2 * 3;
        float[] vertexArr = new float[vertexCount * 3];
        float[] texCoordArr = new float[vertexCount * 2];
        float j = degreeStart;
        int vIndex = 0;
        int tIndex = 0;
        // Math.ceil lets a running sum that drifts just under degreeEnd count as reached, so the
        // loop stays inside arrays sized for segments passes.
        while (Math.ceil(j) < degreeEnd) {
            double anglej = Math.toRadians(j);
            double anglej1 = Math.toRadians(j + step);
            // Triangle one: bottom at j, top at j+step, top at j; v is 1 on the bottom edge and 0
            // on the top.
            vertexArr[vIndex] = (float) (rd * Math.cos(anglej));
            vertexArr[vIndex + 1] = -stripHeight / 2f;
            vertexArr[vIndex + 2] = (float) (ud * Math.sin(anglej));
            texCoordArr[tIndex] = computeRatio(degreeSpan, j);
            texCoordArr[tIndex + 1] = 1.0f;

            vertexArr[vIndex + 3] = (float) (rd * Math.cos(anglej1));
            vertexArr[vIndex + 4] = stripHeight / 2f;
            vertexArr[vIndex + 5] = (float) (ud * Math.sin(anglej1));
            texCoordArr[tIndex + 2] = computeRatio(degreeSpan, j + step);
            texCoordArr[tIndex + 3] = 0.0f;

            vertexArr[vIndex + 6] = (float) (rd * Math.cos(anglej));
            vertexArr[vIndex + 7] = stripHeight / 2f;
            vertexArr[vIndex + 8] = (float) (ud * Math.sin(anglej));
            texCoordArr[tIndex + 4] = computeRatio(degreeSpan, j);
            texCoordArr[tIndex + 5] = 0.0f;

            // Triangle two: bottom at j, then bottom and top at j+step, closing the quad.
            vertexArr[vIndex + 9] = (float) (rd * Math.cos(anglej));
            vertexArr[vIndex + 10] = -stripHeight / 2f;
            vertexArr[vIndex + 11] = (float) (ud * Math.sin(anglej));
            texCoordArr[tIndex + 6] = computeRatio(degreeSpan, j);
            texCoordArr[tIndex + 7] = 1.0f;

            vertexArr[vIndex + 12] = (float) (rd * Math.cos(anglej1));
            vertexArr[vIndex + 13] = -stripHeight / 2f;
            vertexArr[vIndex + 14] = (float) (ud * Math.sin(anglej1));
            texCoordArr[tIndex + 8] = computeRatio(degreeSpan, j + step);
            texCoordArr[tIndex + 9] = 1.0f;

            vertexArr[vIndex + 15] = (float) (rd * Math.cos(anglej1));
            vertexArr[vIndex + 16] = stripHeight / 2f;
            vertexArr[vIndex + 17] = (float) (ud * Math.sin(anglej1));
            texCoordArr[tIndex + 10] = computeRatio(degreeSpan, j + step);
            texCoordArr[tIndex + 11] = 0.0f;
            vIndex += 3 * 6;
            tIndex += 2 * 6;
            j += step;
        }
        for (int i = 0; i < texCoordArr.length; i += 2) {
            texCoordArr[i] += texCoordOffset;
        }

        int bytes = vertexArr.length * 4;
        ByteBuffer bb = ByteBuffer.allocateDirect(bytes);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertexArr);
        vertexBuffer.position(0);

        bytes = texCoordArr.length * 4;
        bb = ByteBuffer.allocateDirect(bytes);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.put(texCoordArr);
        texCoordBuffer.position(0);
    }

    /**
     * u is current over the span, not offset by the start: with span 360, -90 gives -0.25 and 270
     * gives 0.75.
     */
    public float computeRatio(float degreeSpan, double current) {
        return (float) (current / degreeSpan);
    }
}
