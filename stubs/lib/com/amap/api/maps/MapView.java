// Stand-in for com.amap.api.maps.MapView of the AMap 3D map SDK (the SDK renders through an
// Android-only native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no tiles: a plain background (dark for MAP_TYPE_NIGHT), the circles, and each marker as its
 * icon or, without one, a dot. The open info window is a child view standing above its marker.
 * Dragging moves the camera; a tap on a marker clicks it.
 */
public class MapView extends FrameLayout {
    private static final int DAY = 0xFFF2EFE9, NIGHT = 0xFF1B2533, DOT = 0xFF3385FF;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private View infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** The stand-in keeps no state between instances, so there is nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing renders in the background, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops the overlays, the info window and every pending callback. */
    public void onDestroy() {
        map.destroy();
        showInfoWindow(null);
    }

    void showInfoWindow(View window) {
        if (infoWindow != null && infoWindow != window) removeView(infoWindow);
        infoWindow = window;
        if (window != null) {
            if (window.getParent() != this) {
                if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
                addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && map.infoWindowMarker != null) {
            Rect marker = markerRect(map.infoWindowMarker);
            if (marker != null) {
                int width = infoWindow.getMeasuredWidth(), height = infoWindow.getMeasuredHeight();
                int x = marker.centerX() - width / 2;
                infoWindow.layout(x, marker.top - height, x + width, marker.top);
            }
        }
        if (getWidth() > 0 && getHeight() > 0) map.onLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == AMap.MAP_TYPE_NIGHT ? NIGHT : DAY);
        Projection projection = map.getProjection();
        float metersPerPixel = projection.metersPerPixel();
        for (Circle circle : map.circles) {
            if (circle.getCenter() == null) continue;
            Point center = projection.toScreenLocation(circle.getCenter());
            float radius = (float) (circle.getRadius() / metersPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
            if (circle.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                // The outline is always black here; the SDK draws it in the circle's own stroke
                // colour.
                paint.setColor(0xFF000000);
                canvas.drawCircle(center.x, center.y, radius, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : byZIndex()) {
            Rect rect = markerRect(marker);
            if (rect == null) continue;
            Drawable icon = icon(marker);
            if (icon != null) {
                icon.setBounds(rect);
                icon.draw(canvas);
            } else {
                paint.setColor(DOT);
                canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled; the SDK's map also zooms on pinch or double
        // tap and rotates or tilts with two fingers, whatever UiSettings hold.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) dragging = true;
                if (dragging) {
                    map.onDrag(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.onDragEnd();
                } else {
                    performClick();
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) map.onTap(marker);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.onDragEnd();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The topmost clickable marker drawn under the point. */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = byZIndex();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Rect rect = markerRect(marker);
            if (marker.isClickable() && rect != null && rect.contains((int) x, (int) y)) return marker;
        }
        return null;
    }

    private List<Marker> byZIndex() {
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return markers;
    }

    /** Where the marker's icon (or dot) is drawn, its anchor on the marker's point; null without a point. */
    private Rect markerRect(Marker marker) {
        int[] pinned = marker.getPinnedPixels();
        Point point;
        if (pinned != null) {
            point = new Point(pinned[0], pinned[1]);
        } else {
            LatLng position = marker.getPosition();
            if (position == null) return null;
            point = map.getProjection().toScreenLocation(position);
        }
        Drawable icon = icon(marker);
        int width = icon != null ? icon.getIntrinsicWidth() : 0, height = icon != null ? icon.getIntrinsicHeight() : 0;
        // A marker without a usable icon gets a 12 dp dot here, where the SDK draws its default
        // marker image.
        if (width <= 0 || height <= 0) width = height = Math.round(12 * density);
        int left = point.x - Math.round(width * marker.getAnchorU()), top = point.y - Math.round(height * marker.getAnchorV());
        return new Rect(left, top, left + width, top + height);
    }

    private Drawable icon(Marker marker) {
        if (marker.getIcon() == null) return null;
        try {
            return getContext().getDrawable(marker.getIcon().getResourceId());
        } catch (Resources.NotFoundException missing) {
            return null;
        }
    }
}
