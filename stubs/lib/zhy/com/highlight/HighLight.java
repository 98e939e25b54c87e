/*
 * Stand-in for zhy.com.highlight.HighLight, a guide-overlay library that no package registry
 * serves. Written from its callers (LoginActivity, MainActivity): only the members they use. The
 * overlay is a plain view on the activity's content frame: a dimming mask with oval holes over
 * the target views and the tip layouts placed by the callbacks.
 */
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.OvalLightShape;

public class HighLight {

    /** Margins of a tip, set by {@link OnBaseCallback#getPosition}. */
    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float bottomMargin;
    }

    private static class Step {
        final int viewId;
        final int layoutId;
        final OnBaseCallback callback;
        final OvalLightShape shape;

        Step(int viewId, int layoutId, OnBaseCallback callback, OvalLightShape shape) {
            this.viewId = viewId;
            this.layoutId = layoutId;
            this.callback = callback;
            this.shape = shape;
        }
    }

    private static final int MASK_COLOR = 0xCC000000;

    private final Activity activity;
    private final List<Step> steps = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private boolean nextMode;
    /** Index of the step on screen in next mode. */
    private int current;
    private MaskView mask;

    public HighLight(Activity activity) {
        this.activity = activity;
    }

    /** When true, a tap on the mask removes the guide. */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /** When true, the mask keeps touches from reaching the views beneath it. */
    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** Shows the steps one at a time; {@link #next()} moves on. Without it all show at once. */
    public HighLight enableNext() {
        this.nextMode = true;
        return this;
    }

    public HighLight addHighLight(int viewId, int layoutId, OnBaseCallback callback, OvalLightShape shape) {
        steps.add(new Step(viewId, layoutId, callback, shape));
        return this;
    }

    public void show() {
        if (mask != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        current = 0;
        mask = new MaskView(activity);
        mask.setClickable(intercept);
        mask.setOnClickListener(intercept ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoRemove) {
                    remove();
                }
            }
        } : null);
        content.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refresh();
    }

    public boolean isShowing() {
        return mask != null;
    }

    /** True in next mode while a further step remains after the one on screen. */
    public boolean isNext() {
        return nextMode && current < steps.size() - 1;
    }

    /** Shows the following step; after the last one the guide is removed. */
    public void next() {
        if (mask == null) {
            return;
        }
        if (current >= steps.size() - 1) {
            remove();
            return;
        }
        current++;
        refresh();
    }

    public void remove() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        mask = null;
    }

    /** Lays out the visible steps; waits for a layout pass when the screen is not measured yet. */
    private void refresh() {
        final MaskView m = mask;
        if (m == null) {
            return;
        }
        final View parent = (View) m.getParent();
        if (parent.getWidth() == 0 || parent.getHeight() == 0) {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    if (mask == m && parent.getWidth() > 0) {
                        refresh();
                    }
                }
            });
            return;
        }
        m.removeAllViews();
        m.holes.reset();
        m.holes.addRect(0, 0, parent.getWidth(), parent.getHeight(), Path.Direction.CW);
        int from = nextMode ? current : 0;
        int to = nextMode ? Math.min(current + 1, steps.size()) : steps.size();
        for (int i = from; i < to; i++) {
            placeStep(m, parent, steps.get(i));
        }
        m.invalidate();
    }

    private void placeStep(MaskView m, View parent, Step step) {
        RectF rect = new RectF();
        View target = step.viewId != 0 ? activity.findViewById(step.viewId) : null;
        if (target != null && target.getWidth() > 0) {
            int[] t = new int[2];
            int[] p = new int[2];
            target.getLocationInWindow(t);
            parent.getLocationInWindow(p);
            rect.set(t[0] - p[0], t[1] - p[1], t[0] - p[0] + target.getWidth(), t[1] - p[1] + target.getHeight());
            if (step.shape != null) {
                step.shape.addTo(m.holes, rect);
            }
        }
        MarginInfo info = new MarginInfo();
        if (step.callback != null) {
            step.callback.getPosition(parent.getWidth() - rect.right, parent.getHeight() - rect.bottom, rect, info);
        }
        if (step.layoutId == 0) {
            return;
        }
        View tip = LayoutInflater.from(activity).inflate(step.layoutId, m, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) info.leftMargin;
        if (info.bottomMargin != 0 && info.topMargin == 0) {
            // A tip given only a bottom margin hangs from the bottom edge.
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            lp.bottomMargin = (int) info.bottomMargin;
        } else {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.topMargin = (int) info.topMargin;
        }
        m.addView(tip, lp);
    }

    /** The dimming mask: everything but the holes is painted with MASK_COLOR. */
    private static class MaskView extends FrameLayout {
        final Path holes = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            holes.setFillType(Path.FillType.EVEN_ODD);
            paint.setColor(MASK_COLOR);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            canvas.drawPath(holes, paint);
            super.dispatchDraw(canvas);
        }
    }
}
