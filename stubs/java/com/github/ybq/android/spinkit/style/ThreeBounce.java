// Stand-in for SpinKit's ThreeBounce: not served by a registry reachable here. Three still dots
// spread over the bounds, without the bounce.
package com.github.ybq.android.spinkit.style;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

public class ThreeBounce extends ShapeDrawable {

    public ThreeBounce() {
        super(new PathShape(dots(), 6, 2));
        getPaint().setColor(Color.GRAY);
    }

    private static Path dots() {
        Path path = new Path();
        for (int i = 0; i < 3; i++) {
            path.addCircle(1 + 2 * i, 1, 0.8f, Path.Direction.CW);
        }
        return path;
    }
}
