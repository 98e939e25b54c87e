/*
 * Stand-in for zhy.com.highlight.position.OnBaseCallback of the HighLight guide library, which no
 * package registry serves. Written from its callers (LoginActivity, MainActivity).
 */
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/**
 * Places the tip of one guide step. HighLight calls getPosition once the target view has been
 * measured.
 */
public abstract class OnBaseCallback {

    /**
     * @param rightMargin  space between the target's right edge and the overlay's right edge
     * @param bottomMargin space between the target's bottom edge and the overlay's bottom edge
     * @param rectF        the target's bounds inside the overlay
     * @param marginInfo   filled in by the callback; the tip is laid out with these margins
     */
    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
