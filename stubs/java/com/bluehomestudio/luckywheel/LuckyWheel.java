package com.bluehomestudio.luckywheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LuckyWheel library's wheel view, which no registry here serves. It draws each added item
 * as a slice in its colour with its bitmap, the first slice clockwise from the top, and turns, animated, until
 * the target slice stops under the top; then it tells the listener.
 */
public class LuckyWheel extends View {

    private List<WheelItem> items = new ArrayList<>();
    private OnLuckyWheelReachTheTarget target;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();

    public LuckyWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addWheelItems(List<WheelItem> wheelItems) {
        items = wheelItems;
        invalidate();
    }

    public void setLuckyWheelReachTheTarget(OnLuckyWheelReachTheTarget target) {
        this.target = target;
    }

    /** Turns the wheel clockwise, five whole turns and on, until slice {@code number} (from 1) is under the top. */
    public void rotateWheelTo(int number) {
        float sweep = 360f / items.size();
        float turns = (float) Math.ceil(getRotation() / 360f) + 5;
        animate().rotation(turns * 360f - (number - 0.5f) * sweep)
                .setDuration(3000)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) target.onReachTarget();
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float sweep = 360f / Math.max(items.size(), 1);
        for (int i = 0; i < items.size(); i++) {
            WheelItem item = items.get(i);
            area.set(0, 0, size, size);
            paint.setColor(item.color);
            canvas.drawArc(area, -90 + i * sweep, sweep, true, paint);
            if (item.bitmap != null) {
                double middle = Math.toRadians(-90 + (i + 0.5) * sweep);
                float x = (float) (size / 2 + Math.cos(middle) * size / 3);
                float y = (float) (size / 2 + Math.sin(middle) * size / 3);
                area.set(x - size / 16, y - size / 16, x + size / 16, y + size / 16);
                canvas.drawBitmap(item.bitmap, null, area, null);
            }
        }
    }
}
