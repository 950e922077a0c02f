package rubikstudio.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import rubikstudio.library.model.LuckyItem;

/**
 * Stand-in for LuckyWheel (not served here): draws the items as coloured slices with their
 * texts, the cursor at the top and the centre image, and turns to a target. Target indexes are
 * 1-based: target t (t >= 1) stops item t-1 under the cursor, target 0 stops item 0, and the
 * listener gets t back.
 */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LuckyItem> items = new ArrayList<>();
    private int backgroundColor = 0xFF2E3453;
    private int textColor = 0xFFFFFFFF;
    private Drawable centerImage;
    private Drawable cursorImage;
    private int rounds = 10;
    private float rotation;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context) {
        super(context);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLuckyWheelBackgrouldColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setLuckyWheelTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setLuckyWheelCenterImage(Drawable drawable) {
        centerImage = drawable;
        invalidate();
    }

    public void setLuckyWheelCursorImage(int drawableResId) {
        cursorImage = getContext().getResources().getDrawable(drawableResId);
        invalidate();
    }

    public void setData(List<LuckyItem> items) {
        this.items = items;
        invalidate();
    }

    public void setRound(int rounds) {
        this.rounds = rounds;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The item under the cursor now. */
    public int getItemUnderCursor() {
        if (items.isEmpty()) {
            return -1;
        }
        float sweep = 360f / items.size();
        float pointer = ((270f - rotation) % 360f + 360f) % 360f;
        return (int) (pointer / sweep) % items.size();
    }

    public void startLuckyWheelWithTargetIndex(final int target) {
        float sweep = 360f / items.size();
        int item = Math.max(target - 1, 0);
        float stop = 270f - (item * sweep + sweep / 2f);
        float turn = ((stop - rotation) % 360f + 360f) % 360f;
        ValueAnimator animator = ValueAnimator.ofFloat(rotation, rotation + rounds * 360f + turn);
        animator.setDuration(rounds * 300L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            rotation = (Float) a.getAnimatedValue() % 360f;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.LuckyRoundItemSelected(target);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2f - 8;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, radius + 6, paint);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = items.isEmpty() ? 360f : 360f / items.size();
        paint.setTextSize(radius / 7f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Only each item's colour and text are drawn here: the icon field is never read, so no
        // slice shows its image, while the LuckyWheel library paints each item's icon inside its
        // slice.
        for (int i = 0; i < items.size(); i++) {
            float start = rotation + i * sweep;
            paint.setColor(items.get(i).color);
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2f);
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(items.get(i).text),
                    cx + (float) (Math.cos(middle) * radius * 0.65),
                    cy + (float) (Math.sin(middle) * radius * 0.65), paint);
        }
        int inner = (int) (radius / 4);
        if (centerImage != null) {
            centerImage.setBounds((int) cx - inner, (int) cy - inner, (int) cx + inner, (int) cy + inner);
            centerImage.draw(canvas);
        }
        if (cursorImage != null) {
            cursorImage.setBounds((int) cx - inner / 2, (int) (cy - radius - 8), (int) cx + inner / 2, (int) (cy - radius - 8 + inner));
            cursorImage.draw(canvas);
        }
    }
}
