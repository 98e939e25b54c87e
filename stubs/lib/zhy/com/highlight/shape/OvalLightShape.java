/*
 * Stand-in for zhy.com.highlight.shape.OvalLightShape of the HighLight guide library, which no
 * package registry serves. Written from its callers (LoginActivity, MainActivity).
 */
package zhy.com.highlight.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * An oval hole in the guide's dimming mask around a target view.
 */
public class OvalLightShape {
    private final int dx;
    private final int dy;
    private final int blurRadius;

    /**
     * @param dx         pixels the oval reaches beyond the target on the left and right
     * @param dy         pixels the oval reaches beyond the target at the top and bottom
     * @param blurRadius softness of the oval's edge; this stand-in draws a hard edge
     */
    public OvalLightShape(int dx, int dy, int blurRadius) {
        this.dx = dx;
        this.dy = dy;
        this.blurRadius = blurRadius;
    }

    /** Adds the oval around target to path. */
    public void addTo(Path path, RectF target) {
        RectF oval = new RectF(target.left - dx, target.top - dy, target.right + dx, target.bottom + dy);
        path.addOval(oval, Path.Direction.CW);
    }
}
