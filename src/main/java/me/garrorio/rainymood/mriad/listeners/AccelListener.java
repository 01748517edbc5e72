/*
 * Turns accelerometer and magnetometer readings into tilt, shake and heading callbacks on the
 * sensor controller. Each start and stop method only flips a flag and calls update(), which
 * registers a sensor when some flag needs it and unregisters it when none does. The latest reading
 * of each sensor is kept between events: shake compares consecutive accelerometer readings, and
 * heading needs both sensors' latest values.
 */
package me.garrorio.rainymood.mriad.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import me.garrorio.rainymood.mriad.controller.RainymoodSensorController;

public class AccelListener implements SensorEventListener
{
	// summed change of the three axes (m/s^2) between two readings that counts as a shake
	private static final float SHAKE_THRESHOLD = 15F;

	private RainymoodSensorController controller;
	private SensorManager sensorManager;
	private boolean tilt, shake, heading, accelOn, magnetOn;
	private float[] accel, magnet;
	private float azimuth;

	public AccelListener(final Context context, final RainymoodSensorController controller)
	{
		this.controller = controller;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	private void update()
	{
		// All three uses need the accelerometer; only heading also needs the magnetometer.
		boolean accelWanted = tilt || shake || heading;
		if (accelWanted != accelOn)
		{
			accelOn = register(accelWanted, Sensor.TYPE_ACCELEROMETER);
			// Dropping the kept reading on each switch keeps a stale value from counting as a
			// shake against the first new reading or feeding the heading.
			accel = null;
		}
		if (heading != magnetOn)
		{
			magnetOn = register(heading, Sensor.TYPE_MAGNETIC_FIELD);
			magnet = null;
		}
	}

	private boolean register(final boolean on, final int type)
	{
		Sensor sensor = sensorManager.getDefaultSensor(type);
		if (on)
		{
			// The on-flags take registerListener's result, so after a failed registration the flag
			// stays false and the next update tries again.
			return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (sensor != null)
		{
			sensorManager.unregisterListener(this, sensor);
		}
		return false;
	}

	public void startTrackingTilt()
	{
		tilt = true;
		update();
	}

	public void stopTrackingTilt()
	{
		tilt = false;
		update();
	}

	public void startTrackingShake()
	{
		shake = true;
		update();
	}

	public void stopTrackingShake()
	{
		shake = false;
		update();
	}

	public void startTrackingHeading()
	{
		heading = true;
		update();
	}

	public void stopTrackingHeading()
	{
		heading = false;
		update();
	}

	public void stopAllListeners()
	{
		tilt = shake = heading = false;
		update();
	}

	public float getHeading()
	{
		return azimuth;
	}

	@Override
	public void onSensorChanged(final SensorEvent event)
	{
		// Cloned because the platform may reuse the event's values array for later events.
		float[] values = event.values.clone();
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			magnet = values;
		}
		else
		{
			if (tilt)
			{
				controller.onTilt(values[0], values[1], values[2]);
			}
			// Example: readings (0, 9.8, 0) then (10, 0, 5) differ by 10 + 9.8 + 5 = 24.8, above
			// 15, so onShake fires. The first reading after a start has no previous reading and
			// never counts.
			if (shake && accel != null && Math.abs(values[0] - accel[0]) + Math.abs(values[1] - accel[1])
				+ Math.abs(values[2] - accel[2]) > SHAKE_THRESHOLD)
			{
				controller.onShake();
			}
			accel = values;
		}
		float[] rotation = new float[9];
		if (heading && accel != null && magnet != null && SensorManager.getRotationMatrix(rotation, null, accel, magnet))
		{
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			// getOrientation puts the azimuth, in radians, at index 0.
			azimuth = orientation[0];
			controller.onHeadingChange(azimuth);
		}
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
	}
}
