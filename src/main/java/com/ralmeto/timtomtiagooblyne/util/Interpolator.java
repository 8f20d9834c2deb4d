package com.ralmeto.timtomtiagooblyne.util;

/**
 * Easing shared by the drawing code. isActive stores how far now lies into the window from start
 * to start + duration, held at 0 before start and 1 from the end on, and the interpolate calls
 * after it ease between two values by that fraction. It keeps that state between calls, so one
 * instance serves one thread.
 */
public class Interpolator
{
	private float fraction;

	/**
	 * True until now reaches start + duration, also before start. Example: start 1000, duration
	 * 400 and now 1100 give true and a fraction of 0.25; now 1400 gives false and 1. A duration of
	 * 0 or less gives false.
	 */
	public boolean isActive(long start, long now, long duration)
	{
		long elapsed = now - start;
		if (duration <= 0 || elapsed >= duration)
		{
			fraction = 1f;
			return false;
		}
		fraction = (elapsed <= 0) ? 0f : (float) elapsed / (float) duration;
		return true;
	}

	/**
	 * from at fraction 0 and to at fraction 1, along curve 1 (slowing down), 2 (speeding up, then
	 * slowing down), 5 (speeding up) or 6 (speeding up harder); any other curve is straight. No
	 * curve leaves the range from..to.
	 */
	public float interpolate(float from, float to, int curve)
	{
		float t = fraction;
		switch (curve)
		{
		case 1:
			t = 1f - (1f - t) * (1f - t);
			break;
		case 2:
			t = (float) ((1.0 - Math.cos(Math.PI * t)) / 2.0);
			break;
		case 5:
			t = t * t;
			break;
		case 6:
			t = t * t * t;
			break;
		}
		return from + (to - from) * t;
	}
}
