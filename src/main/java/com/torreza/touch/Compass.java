package com.torreza.touch;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

/**
 * Turns an arrow view to the north from the accelerometer and magnetic field readings.
 */
public class Compass implements SensorEventListener {
	
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private ImageView arrowView;
	
	// Last readings of each sensor, null until the first one comes
	private float[] gravity;
	private float[] geomagnetic;
	
	public Compass(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}
	
	public void setArrowView(ImageView arrowView) {
		this.arrowView = arrowView;
	}
	
	/**
	 * Starts listening. A device without these sensors leaves the arrow as it is.
	 */
	public void start() {
		if (accelerometer != null && magnetometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void stop() {
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		float[] rotation = new float[9];
		if (arrowView != null && gravity != null && geomagnetic != null
				&& SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			// orientation[0] is the heading (azimuth) in radians; the arrow turns back by it to point north.
			arrowView.setRotation(-(float) Math.toDegrees(orientation[0]));
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
