/*
 * Plain drawing shared by the stand-ins for the Baidu map SDK (com.baidu.mapapi) and the Google
 * map (com.google.android.gms.maps), which no registry here serves. It is a View that keeps the
 * camera, the lines, the pins and the my-location dot that the map classes hand it, and draws them
 * plainly (Web-Mercator projection on a blank background, no tiles). snapshot() returns a bitmap
 * of that drawing. The getters let the tests look at what the app put on the map.
 */
package com.prilavik.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlainMapView extends View {

    /** A polyline: its points as {lat, lng}, its ARGB colour and its width in pixels. */
    public static class Line {
        public final List<double[]> points;
        public final int color;
        public final float width;

        public Line(List<double[]> points, int color, float width) {
            this.points = points;
            this.color = color;
            this.width = width;
        }
    }

    /** A pin: its position, icon resource, anchor (fractions of the icon) and rotation. */
    public static class Pin {
        public final double lat;
        public final double lng;
        public final int iconRes;
        public final float anchorX;
        public final float anchorY;
        public final int zIndex;
        public float rotate;

        public Pin(double lat, double lng, int iconRes, float anchorX, float anchorY, int zIndex) {
            this.lat = lat;
            this.lng = lng;
            this.iconRes = iconRes;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.zIndex = zIndex;
        }
    }

    /** Where the map looks: a centre and a zoom level, or a box fitted into the view. */
    public static class Camera {
        public final boolean fitsBox;
        public final double lat;
        public final double lng;
        public final float zoom;
        public final double south;
        public final double west;
        public final double north;
        public final double east;
        public final int padding;

        protected Camera(double lat, double lng, float zoom) {
            this(false, lat, lng, zoom, 0, 0, 0, 0, 0);
        }

        protected Camera(double south, double west, double north, double east, int padding) {
            this(true, (south + north) / 2, (west + east) / 2, 0, south, west, north, east, padding);
        }

        private Camera(boolean fitsBox, double lat, double lng, float zoom, double south, double west,
                       double north, double east, int padding) {
            this.fitsBox = fitsBox;
            this.lat = lat;
            this.lng = lng;
            this.zoom = zoom;
            this.south = south;
            this.west = west;
            this.north = north;
            this.east = east;
            this.padding = padding;
        }
    }

    /** The smallest box holding the points included (the map SDKs' LatLngBounds builders). */
    public static class Box {
        /**
         * With nothing included the box stays inverted (south 90 above north -90), unlike Google's
         * LatLngBounds.Builder.build(), which throws when no point was included.
         */
        public double south = 90;
        public double west = 180;
        public double north = -90;
        public double east = -180;

        public void include(double lat, double lng) {
            south = Math.min(south, lat);
            west = Math.min(west, lng);
            north = Math.max(north, lat);
            east = Math.max(east, lng);
        }
    }

    private static final int BACKGROUND = Color.parseColor("#E9E5DC");
    private static final int GRID = Color.parseColor("#D3CEC2");
    private static final float MAX_ZOOM = 21f;

    private final String mLabel;
    private final List<Line> mLines = new CopyOnWriteArrayList<>();
    private final List<Pin> mPins = new CopyOnWriteArrayList<>();
    private final List<Runnable> mWhenLoaded = new ArrayList<>();
    private final Map<Integer, Bitmap> mIcons = new HashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Camera mCamera;
    private volatile boolean mMyLocationShown;
    private volatile double[] mMyLocation;
    private double mCenterX;
    private double mCenterY;
    private double mScale;
    private float mHalfWidth;
    private float mHalfHeight;

    public PlainMapView(Context context, AttributeSet attrs, String label) {
        super(context, attrs);
        mLabel = label;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public List<Line> getLines() {
        return new ArrayList<>(mLines);
    }

    public List<Pin> getPins() {
        return new ArrayList<>(mPins);
    }

    /** {lat, lng, accuracy in metres} of the dot, or null while it is hidden or unknown. */
    public double[] getMyLocation() {
        return mMyLocationShown ? mMyLocation : null;
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
        postInvalidate();
    }

    public void addLine(Line line) {
        mLines.add(line);
        postInvalidate();
    }

    public void addPin(Pin pin) {
        mPins.add(pin);
        postInvalidate();
    }

    /** Takes a line or a pin off the map. */
    public void remove(Object item) {
        mLines.remove(item);
        mPins.remove(item);
        postInvalidate();
    }

    /** Takes every line and pin off the map; the camera and the my-location dot stay. */
    public void clear() {
        mLines.clear();
        mPins.clear();
        postInvalidate();
    }

    public void setMyLocationShown(boolean shown) {
        mMyLocationShown = shown;
        postInvalidate();
    }

    public void setMyLocation(double lat, double lng, float accuracy) {
        mMyLocation = new double[]{lat, lng, accuracy};
        postInvalidate();
    }

    /** Runs the task on the main thread once the view has a size (the map is "loaded"). */
    public void whenLoaded(Runnable task) {
        // The view counts as loaded once it has a size, since it draws no tiles; Google's
        // OnMapLoadedCallback waits until the map's tiles have rendered.
        if (getWidth() > 0) {
            mMainHandler.post(task);
        } else {
            mWhenLoaded.add(task);
        }
    }

    /** Hands the drawing to the callback on the main thread, as the real maps do. */
    public void postSnapshot(final SnapshotTarget target) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onSnapshot(snapshot());
            }
        });
    }

    public interface SnapshotTarget {
        void onSnapshot(Bitmap bitmap);
    }

    /** The map as drawn now; a view not laid out yet is drawn at the size of the screen. */
    public Bitmap snapshot() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawMap(new Canvas(bitmap), width, height);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            for (Runnable task : mWhenLoaded) {
                mMainHandler.post(task);
            }
            mWhenLoaded.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMap(canvas, getWidth(), getHeight());
    }

    private void drawMap(Canvas canvas, int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(BACKGROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        mPaint.setColor(GRID);
        float step = 48 * density;
        for (float x = step; x < width; x += step) {
            canvas.drawLine(x, 0, x, height, mPaint);
        }
        for (float y = step; y < height; y += step) {
            canvas.drawLine(0, y, width, y, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(12 * density);
        canvas.drawText(mLabel, 8 * density, 20 * density, mPaint);
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        // world coordinates run from 0 to 1 across the map; mScale is pixels per world unit
        mCenterX = worldX(camera.lng);
        mCenterY = worldY(camera.lat);
        mHalfWidth = width / 2f;
        mHalfHeight = height / 2f;
        mScale = 256 * density * Math.pow(2, camera.zoom);
        if (camera.fitsBox) {
            double boxWidth = Math.abs(worldX(camera.east) - worldX(camera.west));
            double boxHeight = Math.abs(worldY(camera.south) - worldY(camera.north));
            // the drawing keeps a margin of its own so that pins on the box's edge show whole
            float margin = camera.padding + 24 * density;
            // The real maps fit the box inside the given padding alone, so the box drawn here
            // comes out smaller by the extra margin on each side.
            mScale = Math.min(Math.min((width - 2 * margin) / boxWidth,
                    (height - 2 * margin) / boxHeight), 256 * density * Math.pow(2, MAX_ZOOM));
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        for (Line line : mLines) {
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                double[] p = line.points.get(i);
                if (i == 0) {
                    path.moveTo(screenX(p[1]), screenY(p[0]));
                } else {
                    path.lineTo(screenX(p[1]), screenY(p[0]));
                }
            }
            mPaint.setStrokeWidth(line.width);
            mPaint.setColor(line.color);
            canvas.drawPath(path, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        List<Pin> pins = getPins();
        Collections.sort(pins, new Comparator<Pin>() {
            @Override
            public int compare(Pin a, Pin b) {
                return a.zIndex - b.zIndex;
            }
        });
        for (Pin pin : pins) {
            Bitmap icon = icon(pin.iconRes);
            float x = screenX(pin.lng);
            float y = screenY(pin.lat);
            canvas.save();
            canvas.rotate(pin.rotate, x, y);
            canvas.drawBitmap(icon, x - pin.anchorX * icon.getWidth(), y - pin.anchorY * icon.getHeight(), mPaint);
            canvas.restore();
        }
        double[] me = getMyLocation();
        if (me != null) {
            mPaint.setColor(Color.parseColor("#332D7FF9"));
            canvas.drawCircle(screenX(me[1]), screenY(me[0]), 24 * density, mPaint);
            mPaint.setColor(Color.parseColor("#2D7FF9"));
            canvas.drawCircle(screenX(me[1]), screenY(me[0]), 6 * density, mPaint);
        }
    }

    private float screenX(double lng) {
        return (float) ((worldX(lng) - mCenterX) * mScale + mHalfWidth);
    }

    private float screenY(double lat) {
        return (float) ((worldY(lat) - mCenterY) * mScale + mHalfHeight);
    }

    private Bitmap icon(int res) {
        Bitmap icon = mIcons.get(res);
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), res);
            mIcons.put(res, icon);
        }
        return icon;
    }

    private static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    private static double worldY(double lat) {
        double phi = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }
}
