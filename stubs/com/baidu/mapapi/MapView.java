/*
 * Stand-in for the map SDK's map view (the real SDK can't be had here): it keeps the centre and
 * the markers it is given and draws them as plain marks around the centre; no map is rendered
 * or fetched.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	/** One mark: a position in degrees and its title. */
	public static class Marker {
		public final double latitude;
		public final double longitude;
		public final String title;

		Marker(double latitude, double longitude, String title) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.title = title;
		}
	}

	/** Degrees shown from the centre to the nearer edge. */
	private static final double SPAN = 0.05;

	private final List<Marker> markers = new ArrayList<Marker>();
	private double centerLatitude;
	private double centerLongitude;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenter(double latitude, double longitude) {
		centerLatitude = latitude;
		centerLongitude = longitude;
		invalidate();
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public void addMarker(double latitude, double longitude, String title) {
		markers.add(new Marker(latitude, longitude, title));
		invalidate();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		double scale = Math.min(cx, cy) / SPAN;
		paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		paint.setStrokeWidth(2);
		canvas.drawLine(cx - 12, cy, cx + 12, cy, paint);
		canvas.drawLine(cx, cy - 12, cx, cy + 12, paint);
		paint.setTextSize(24);
		for (Marker m : markers) {
			float x = (float) (cx + (m.longitude - centerLongitude) * scale);
			float y = (float) (cy - (m.latitude - centerLatitude) * scale);
			paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
			canvas.drawCircle(x, y, 8, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(m.title), x + 12, y + 8, paint);
		}
	}
}
