package com.meizu.flyme.activeview.json;

import android.content.Context;

/**
 * The mesh a GL image is bent to: "endCells" rows of [x, y] points in package units.
 */
public class WaveData {
    public float[][][] endCells;

    /** A new copy of the points divided by the view's scale rate. */
    public float[][][] getEndCellsValue(Context context, float scaleRate) {
        if (endCells == null) {
            return null;
        }
        // A fresh array, so the parsed cells keep their package values across calls.
        float[][][] cells = new float[endCells.length][][];
        for (int i = 0; i < endCells.length; i++) {
            cells[i] = new float[endCells[i].length][];
            for (int j = 0; j < endCells[i].length; j++) {
                // Only the first two values of each point are kept. With scaleRate 2, [100, 40]
                // becomes [50, 20]; a scaleRate of 0 gives infinite or NaN values.
                cells[i][j] = new float[]{endCells[i][j][0] / scaleRate, endCells[i][j][1] / scaleRate};
            }
        }
        return cells;
    }
}
