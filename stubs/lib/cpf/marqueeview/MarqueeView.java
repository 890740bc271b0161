// Stand-in for the MarqueeView library (cpf.marqueeview; published on JitPack only, which the registry doesn't
// serve), written from the app's calls. The app called two of its members by shrunk names; they are named here
// after what they do: k(Lifecycle) = bindLifecycle(Lifecycle), q() = reset().
package cpf.marqueeview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Collections;
import java.util.List;

/**
 * Shows notices one at a time, each on one line that scrolls sideways when it is too long; with more than one,
 * the next slides up in its place every few seconds, round and round. Bound to a Lifecycle, it stops turning
 * while paused and forgets its notices when destroyed. Text colour and size come from android:textColor /
 * android:textSize.
 */
public class MarqueeView extends ViewFlipper {

    private static final int INTERVAL_MS = 3000;
    private static final int ANIM_MS = 500;

    private ColorStateList textColor = ColorStateList.valueOf(0xFF333333);
    private float textSizePx;
    private boolean active = true;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
            textSizePx = a.getDimension(0, textSizePx);
            if (a.getColorStateList(1) != null) {
                textColor = a.getColorStateList(1);
            }
            a.recycle();
        }
        setFlipInterval(INTERVAL_MS);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_MS);
        return animation;
    }

    /** Turns while the owner is resumed, stops while paused, and resets when it is destroyed. */
    public void bindLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    active = true;
                    startIfMany();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    active = false;
                    stopFlipping();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
                    reset();
                }
            }
        });
    }

    public void setText(String notice) {
        setText(Collections.singletonList(notice));
    }

    /** Shows these notices in turn, from the first. */
    public void setText(List<String> notices) {
        reset();
        for (String notice : notices) {
            TextView view = new TextView(getContext());
            view.setText(notice);
            view.setTextColor(textColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            view.setMarqueeRepeatLimit(-1);
            view.setSelected(true);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        startIfMany();
    }

    /** Stops turning and drops the notices. */
    public void reset() {
        stopFlipping();
        removeAllViews();
    }

    private void startIfMany() {
        if (active && getChildCount() > 1) {
            startFlipping();
        }
    }
}
