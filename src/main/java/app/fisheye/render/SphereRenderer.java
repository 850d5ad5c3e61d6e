/*
 * Builds the half of a radius-2 sphere with z at or below 0 by overriding initBuffers, which the
 * inherited constructor calls after compiling the program. Latitude runs from 0 down to -90 and
 * longitude from 360 down to 0 in 5-degree steps, giving 18 bands of 72 cells of two triangles
 * each. buildGridCoords lays a 72 by 18 grid over the texture in the same cell and corner order,
 * so both buffers line up vertex for vertex. Texture offset and scale play no part in this mesh.
 */
package app.fisheye.render;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SphereRenderer extends FisheyeRenderer {

    public SphereRenderer(Context context) {
        super(context);
    }

    @Override
    public void initBuffers() {
        // Must divide 90 and 360 evenly to match the 18 rows and 72 columns given to
        // buildGridCoords.
        float step = 5.0f;
        ArrayList<Float> vertices = new ArrayList<Float>();
        for (float i = 0; i > -90; i -= step) {
            for (float j = 360.0f; j > 0.0f; j -= step) {
                // Cell corners: 0 at (i, j), 1 one band lower, 2 lower and one step around, 3 one
                // step around; each ring has radius 2·cos(latitude) at z = 2·sin(latitude).
                float x0 = cost(2 * Math.cos(Math.toRadians(i)), j);
                float y0 = sint(2 * Math.cos(Math.toRadians(i)), j);
                float z0 = (float) (2 * Math.sin(Math.toRadians(i)));
                float x1 = cost(2 * Math.cos(Math.toRadians(i - step)), j);
                float y1 = sint(2 * Math.cos(Math.toRadians(i - step)), j);
                float z1 = (float) (2 * Math.sin(Math.toRadians(i - step)));
                float x2 = cost(2 * Math.cos(Math.toRadians(i - step)), j - step);
                float y2 = sint(2 * Math.cos(Math.toRadians(i - step)), j - step);
                float z2 = (float) (2 * Math.sin(Math.toRadians(i - step)));
                float x3 = cost(2 * Math.cos(Math.toRadians(i)), j - step);
                float y3 = sint(2 * Math.cos(Math.toRadians(i)), j - step);
                float z3 = (float) (2 * Math.sin(Math.toRadians(i)));
                // Triangles 0-1-3 and 3-1-2 follow the top-left, bottom-left, top-right then
                // top-right, bottom-left, bottom-right order of buildGridCoords.
                vertices.add(x0);
                vertices.add(y0);
                vertices.add(z0);
                vertices.add(x1);
                vertices.add(y1);
                vertices.add(z1);
                vertices.add(x3);
                vertices.add(y3);
                vertices.add(z3);
                vertices.add(x3);
                vertices.add(y3);
                vertices.add(z3);
                vertices.add(x1);
                vertices.add(y1);
                vertices.add(z1);
                vertices.add(x2);
                vertices.add(y2);
                vertices.add(z2);
            }
        }
        // 18 bands × 72 cells × 6 vertices give 7776 vertices.
        vertexCount = vertices.size() / 3;
        float[] vertexArr = new float[vertexCount * 3];
        for (int i = 0; i < vertices.size(); i++) {
            vertexArr[i] = vertices.get(i);
        }

        int bytes = vertexArr.length * 4;
        ByteBuffer bb = ByteBuffer.allocateDirect(bytes);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertexArr);
        vertexBuffer.position(0);

        // Row is band and column is cell counted from longitude 360, so v goes from 0 at the
        // equator to 1 at the pole.
        float[] texCoordArr = buildGridCoords(72, 18);
        bytes = texCoordArr.length * 4;
        bb = ByteBuffer.allocateDirect(bytes);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.put(texCoordArr);
        texCoordBuffer.position(0);
    }

    // Projects a ring radius onto the x axis at the given angle in degrees
    private static float cost(double ringRadius, float angle) {
        return (float) (ringRadius * Math.cos(Math.toRadians(angle)));
    }

    // Projects a ring radius onto the y axis at the given angle in degrees
    private static float sint(double ringRadius, float angle) {
        return (float) (ringRadius * Math.sin(Math.toRadians(angle)));
    }

    /**
     * Returns columnCount·rowCount·12 floats, six u,v pairs per cell, row by row; 72 by 18 gives
     * 15552.
     */
    public float[] buildGridCoords(int columnCount, int rowCount) {
        float[] texCoordArr = new float[columnCount * rowCount * 6 * 2];
        float columnStep = 1f / columnCount;
        float rowStep = 1f / rowCount;
        int index = 0;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                float left = columnStep * j;
                // Column 1, row 0 of a 72 by 18 grid spans u 1/72 to 2/72 and v 0 to 1/18.
                float top = rowStep * i;

                texCoordArr[index] = left;              // top left
                texCoordArr[index + 1] = top;
                texCoordArr[index + 2] = left;          // bottom left
                texCoordArr[index + 3] = top + rowStep;
                texCoordArr[index + 4] = left + columnStep;         // top right
                texCoordArr[index + 5] = top;

                texCoordArr[index + 6] = left + columnStep;         // top right
                texCoordArr[index + 7] = top;
                texCoordArr[index + 8] = left;          // bottom left
                texCoordArr[index + 9] = top + rowStep;
                texCoordArr[index + 10] = left + columnStep;        // bottom right
                texCoordArr[index + 11] = top + rowStep;
                index += 6 * 2;
            }
        }
        return texCoordArr;
    }
}
