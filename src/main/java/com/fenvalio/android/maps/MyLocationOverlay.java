/*
 * Keeps the newest location and compass azimuth in fields that the platform callbacks write and
 * draw reads. enableMyLocation seeds lastFix from the providers' cached fixes and subscribes to
 * updates, and enableCompass subscribes to the orientation sensor. Each callback stores its value
 * and posts a redraw of the canvas. draw paints nothing until a fix exists, and no needle until a
 * heading has arrived.
 */
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The user's position: a dot at the last fix from LocationManager and, with the compass on, a
 * needle from it towards the heading.
 */
public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {
	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location lastFix = null;
	/**
	 * NaN until the first sensor reading; draw takes NaN to mean no heading.
	 */
	private float azimuth = Float.NaN;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setColor(0xFF1E6FD9);
		paint.setStrokeWidth(3 * mapView.getDensityScale());
	}

	/** Listens to every enabled provider, starting from the newest fix they know; false if none. */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = false;
		// getProviders(true) lists only enabled providers, and each one counts even when it has no
		// cached fix.
		for (String provider : manager.getProviders(true)) {
			Location known = manager.getLastKnownLocation(provider);
			// Keeps the cached fix with the latest timestamp among all providers.
			if (known != null && (lastFix == null || known.getTime() > lastFix.getTime()))
				lastFix = known;
			// Asks for updates every second with no minimum distance; with this overload the
			// callbacks arrive on the calling thread's looper.
			manager.requestLocationUpdates(provider, 1000L, 0F, this);
			enabled = true;
		}
		return enabled;
	}

	/** False when the device has no orientation sensor. */
	public boolean enableCompass() {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// registerListener's own result is returned, so a refused registration also gives false.
		return sensor != null && manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (!shadow && lastFix != null) {
			float density = mapView.getDensityScale();
			// Degrees are truncated to millionths so the fix can go through the Projection.
			GeoPoint fix = new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
			Point p = mapView.getProjection().toPixels(fix, null);
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
			if (!Float.isNaN(azimuth)) {
				double a = Math.toRadians(azimuth);
				// The azimuth is in degrees clockwise from north: 0 points straight up, and 90
				// puts the end 20 dp right of the dot. y is subtracted because screen y grows
				// downwards.
				canvas.drawLine(p.x, p.y, p.x + (float) Math.sin(a) * 20 * density, p.y - (float) Math.cos(a) * 20 * density, paint);
			}
		}
		// Returns false because nothing here animates.
		return false;
	}

	public void onLocationChanged(Location location) {
		lastFix = location;
		mapView.canvasView.postInvalidate();
	}

	public void onSensorChanged(SensorEvent event) {
		// values[0] of the orientation sensor is the azimuth in degrees.
		azimuth = event.values[0];
		mapView.canvasView.postInvalidate();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
