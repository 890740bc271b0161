/*
 * A popup that slides down from the top of a FrameLayout, which is the activity's decor view when
 * built from an Activity, stays for delayMillis, then slides back up and removes itself. show()
 * measures and attaches the content on first use, animates translationY to 0 and posts this
 * Runnable, whose run() calls hide(). A touch listener on the content cancels the pending hide and
 * lets the user drag the popup upward. On release, a touch that never left the slop area counts as
 * a click, a long enough upward drag dismisses the popup, and any other release shows it again.
 * The animator field holds the current slide so that show() and hide() can stop it.
 */
package app.ui.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * 滑动消失弹出窗口
 */
public class SlideAwayPopup implements Runnable {

    /**
     * Delay in milliseconds between show() and the automatic hide() posted to handler.
     */
    public long delayMillis = 3000;
    /**
     * True from ACTION_DOWN until the pointer leaves the touch-slop square; at ACTION_UP it
     * decides whether the touch is a click.
     */
    public boolean dragging;
    /**
     * Raw screen coordinates: the down point for the slop test, and the last Y, from which each
     * move delta is taken.
     */
    public float downX, downY, lastY;
    public Interpolator interpolator = new FastOutSlowInInterpolator();
    public Handler handler = new Handler();
    public FrameLayout parentLayout;
    public View contentView;
    public View.OnClickListener clickListener;
    public int touchSlop;
    /**
     * contentHeight is measured on the first show(); statusBarHeight stays 0 when the popup is
     * built from a bare FrameLayout.
     */
    public int contentHeight, statusBarHeight;
    /**
     * Y captured on every frame of the slide-in; drags can only move the content above it, and the
     * release test measures distance from it.
     */
    public float restingY;

    public ValueAnimator animator;

    public SlideAwayPopup(@NonNull FrameLayout parentLayout) {
        this.parentLayout = parentLayout;
        touchSlop = ViewConfiguration.get(parentLayout.getContext()).getScaledTouchSlop();
    }

    public SlideAwayPopup(@NonNull Activity activity) {
        // The decor view is a FrameLayout, so the popup overlays the whole window, status bar area
        // included.
        this((FrameLayout) activity.getWindow().getDecorView());
        statusBarHeight = getStatusBarHeight(activity);
    }

    public SlideAwayPopup setContentLayout(@LayoutRes int layout) {
        // The view is inflated against parentLayout so it gets matching layout params, but it is
        // not attached; show() attaches it.
        return setContentView(LayoutInflater.from(parentLayout.getContext()).inflate(layout, parentLayout, false));
    }

    /**
     * 设置内容布局
     *
     * @param contentView 内容布局
     * @return 弹出窗口
     */
    public SlideAwayPopup setContentView(@NonNull View contentView) {
        this.contentView = contentView;
        // The content must be set before show() or hide(), because both dereference contentView.
        attachTouchListener();
        return this;
    }

    /**
     * 设置点击监听器
     *
     * @param listener 监听器
     * @return 弹出窗口
     */
    public SlideAwayPopup setOnClickListener(@Nullable View.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    /**
     * 附加触摸监听器
     */
    public final void attachTouchListener() {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        lastY = downY;
                        // Stops the scheduled auto-hide while the finger is down; show() posts a
                        // new one if the popup settles back.
                        handler.removeCallbacks(SlideAwayPopup.this);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX();
                        float newY = event.getRawY();
                        moveContent(newY);
                        lastY = newY;
                        // Once the pointer moves touchSlop or more on either axis, the touch can
                        // no longer become a click, even if it comes back.
                        if (!isWithinTapSlop(newX, newY)) {
                            dragging = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (clickListener != null && dragging) {
                            clickListener.onClick(v);
                            hide();
                        } else if (restingY - v.getY() > statusBarHeight) {
                            hide();
                        } else {
                            show();
                        }
                        break;
                }
                // Every event is consumed, so the view's own click handling never runs.
                return true;
            }
        });
    }

    public void show() {
        // A running slide-out is stopped without its end listener, so the view stays attached.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        if (contentHeight == 0) {
            contentHeight = measureContentHeight();
        }
        if (contentView.getParent() == null) {
            parentLayout.addView(contentView);
            // The content starts fully above the top edge so the slide-in begins off screen.
            contentView.setTranslationY(getHiddenTranslation());
        }
        // Starts from the current translation, so after a short drag the popup slides back from
        // where it was released.
        animateTo(contentView.getTranslationY(), 0);
        handler.postDelayed(this, delayMillis);
    }

    public final void moveContent(float newY) {
        // Example: Y 0, lastY 500, newY 470 gives y -30, which is below restingY 0 and is applied;
        // moves below the resting position are ignored.
        float y = contentView.getY() + (newY - lastY);
        if (y < restingY) {
            contentView.setY(y);
        }
    }

    public final void animateTo(float start, float end) {
        animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (contentView == null || parentLayout == null) {
                    animator.cancel();
                    animator = null;
                } else {
                    float value = (Float) animation.getAnimatedValue();
                    contentView.setTranslationY(value);
                    restingY = contentView.getY();
                }
            }
        });
        animator.start();
    }

    @Override
    public void run() {
        hide();
    }

    public final void animateOut(float start, float end) {
        animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (contentView == null || parentLayout == null) {
                    animator.cancel();
                    animator = null;
                } else {
                    float value = (Float) animation.getAnimatedValue();
                    contentView.setTranslationY(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (contentView == null || parentLayout == null) {
                    return;
                }
                // Detaching here lets the next show() see a null parent and add the view again.
                parentLayout.removeView(contentView);
            }
        });
        animator.start();
    }

    /**
     * 获取内容布局中指定ID的View
     *
     * @param id View ID
     * @return 内容布局中指定ID的View
     */
    public <T extends View> T findViewInContent(@IdRes int id) {
        return contentView.findViewById(id);
    }

    public final float getHiddenTranslation() {
        // Example: content 120 px and status bar 63 px gives -183, just enough to hide the whole
        // popup above the top.
        return -(contentHeight + statusBarHeight);
    }

    public final int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the platform's status_bar_height dimension from the android package.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public void hide() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        handler.removeCallbacks(this);
        // The slide-out starts from the current translation, so a popup that was dragged part of
        // the way up finishes from there.
        animateOut(contentView.getTranslationY(), getHiddenTranslation());
    }

    public final boolean isWithinTapSlop(float newX, float newY) {
        // Strict comparison: with touchSlop 8, a 7 px move is still a tap and an 8 px move is not.
        return Math.abs(newX - downX) < touchSlop && Math.abs(newY - downY) < touchSlop;
    }

    public final int measureContentHeight() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params == null) {
            // An unattached view without params is measured as match-width and wrap-height.
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            // This changes only the margin in the params; the measure specs below ignore margins.
            marginLayoutParams.topMargin += statusBarHeight;
        }
        int widthSpec, heightSpec;
        if (params.width > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
        } else {
            // A non-positive width means MATCH_PARENT, which takes exactly the parent's width, or
            // WRAP_CONTENT, which is capped at it.
            widthSpec = View.MeasureSpec.makeMeasureSpec(parentLayout.getWidth(), params.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        }
        if (params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            // With an unspecified height, a wrap-content view reports its natural height.
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        contentView.measure(widthSpec, heightSpec);
        return contentView.getMeasuredHeight();
    }

}
