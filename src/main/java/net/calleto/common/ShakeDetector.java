/*
 * Reports shakes to Lua by comparing the length of the accelerometer vector between consecutive
 * readings. start stores the threshold, resets the baseline and registers at game rate. stop
 * unregisters the listener.
 */
package net.calleto.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * 摇动检测：加速度的变化超过阈值时通知 Lua（sendShake [变化量]）。
 */
public class ShakeDetector implements SensorEventListener {
	private SensorManager mSensorManager;
	private int mDeltaThreshold;
	private float mLastAcceleration = SensorManager.GRAVITY_EARTH;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start(int deltaThreshold) {
		mDeltaThreshold = deltaThreshold;
		// Starting from standard gravity means a phone lying still (about 9.8) does not fire on
		// the first reading.
		mLastAcceleration = SensorManager.GRAVITY_EARTH;
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float acceleration = (float) Math.sqrt(x * x + y * y + z * z);
		// With threshold 5, readings 9.8, 30 and 32 give deltas of about 0, 20.2 and 2, so only
		// 20.2 is sent.
		float delta = Math.abs(acceleration - mLastAcceleration);
		mLastAcceleration = acceleration;
		if (delta > mDeltaThreshold) {
			ArrayList<Float> args = new ArrayList<Float>();
			args.add(delta);
			GameHelper.callLuaFunc("sendShake", args);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
