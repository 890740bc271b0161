// Stand-in for com.amap.api.maps.AMap of the AMap 3D map SDK (the SDK renders through an Android-only
// native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.StandInMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView: its markers, circles and camera. The map counts as loaded once its view
 * has been laid out with a size; then OnMapLoadedListener is called, on the main looper. Camera
 * moves asked for before that wait for it. Each camera move is applied in one step on the main
 * looper, then OnCameraChangeListener hears onCameraChange and onCameraChangeFinish; a drag on the
 * view calls onCameraChange as it goes and onCameraChangeFinish when the finger lifts. A tap on a
 * clickable marker goes to OnMarkerClickListener; unless that returns true, the marker's info
 * window opens. One info window shows at a time, built by the InfoWindowAdapter.
 */
public final class AMap implements StandInMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_NIGHT = 3;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private boolean trafficEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    final List<Marker> markers = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    private final List<CameraUpdate> pendingMoves = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedListener mapLoadedListener;
    Marker infoWindowMarker;
    private boolean loaded, destroyed;

    AMap(MapView view) {
        this.view = view;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only stored: this map draws no traffic layer, while the SDK's map overlays live traffic
        // when it is on.
        trafficEnabled = enabled;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    /** Metres per pixel at the camera target. */
    public float getScalePerPixel() {
        return getProjection().metersPerPixel();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        // No animation runs here, unlike the SDK's animateCamera, which moves the camera
        // gradually.
        pendingMoves.add(update);
        if (loaded) main.post(this::applyMoves);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, this);
        circles.add(circle);
        redraw();
        return circle;
    }

    private void applyMoves() {
        if (destroyed || pendingMoves.isEmpty()) return;
        for (CameraUpdate move : new ArrayList<>(pendingMoves)) {
            camera = move.move.from(camera, view.getWidth(), view.getHeight());
        }
        pendingMoves.clear();
        redraw();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    // Calls from the MapView.

    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        main.post(() -> {
            if (destroyed) return;
            if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
            applyMoves();
        });
    }

    /** A drag by (dx, dy) pixels: the map follows the finger. */
    void onDrag(float dx, float dy) {
        LatLng target = getProjection().fromScreenLocation(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
        camera = new CameraPosition(target, camera.zoom);
        redraw();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    void onDragEnd() {
        if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
    }

    void onTap(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
    }

    void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
        markers.clear();
        circles.clear();
        pendingMoves.clear();
        infoWindowMarker = null;
    }

    // StandInMap: calls from markers and circles.

    @Override
    public void redraw() {
        view.invalidate();
        if (infoWindowMarker != null) view.requestLayout();
    }

    @Override
    public void showInfoWindow(Marker marker) {
        // Without an adapter no window opens in this stub, whereas the SDK shows its default
        // window with the marker's title and snippet.
        if (!markers.contains(marker)) return;
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        infoWindowMarker = window == null ? null : marker;
        view.showInfoWindow(window);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker != marker) return;
        infoWindowMarker = null;
        view.showInfoWindow(null);
    }

    @Override
    public void remove(Object overlay) {
        if (overlay instanceof Marker) hideInfoWindow((Marker) overlay);
        markers.remove(overlay);
        circles.remove(overlay);
        redraw();
    }

    @Override
    public LatLng fromScreenLocation(int x, int y) {
        return getProjection().fromScreenLocation(x, y);
    }

    @Override
    public float topZIndex() {
        float top = 0;
        for (Marker marker : markers) top = Math.max(top, marker.getZIndex() + 1);
        return top;
    }
}
