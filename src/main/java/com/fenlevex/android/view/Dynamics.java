/*
 * Simulates a one-dimensional position with velocity. A spring pulls it back inside [minPos,
 * maxPos], and friction slows it inside that range. Callers set position or velocity with a
 * millisecond timestamp, then call update each frame until isAtRest. A position set beyond a limit
 * is pulled toward it by the rubber-band factor. update uses spring and damping while out of
 * bounds and friction otherwise.
 */
package com.fenlevex.android.view;

public class Dynamics {

	public static final float DEFAULT_RUBBERBAND_FACTOR = 0.4f;

	private static final float TOLERANCE = 0.01f;

	private float position;
	private float velocity;

	private float springiness;
	private float damping;
	private float friction;

	private float minPos = -Float.MAX_VALUE;
	private float maxPos = Float.MAX_VALUE;

	private float minRubberBandFactor = DEFAULT_RUBBERBAND_FACTOR;
	private float maxRubberBandFactor = DEFAULT_RUBBERBAND_FACTOR;

	private long lastTime;

	public Dynamics(float springiness, float damping, float friction) {
		this.springiness = springiness;
		this.damping = damping;
		this.friction = friction;
	}

	public void setRubberband(float min, float max) {
		minRubberBandFactor = min;
		maxRubberBandFactor = max;
	}

	public void setPosition(float x, long now) {
		x = applyRubberband(x);

		this.position = x;
		lastTime = now;
	}

	public void setVelocity(float velocity, long now) {
		this.velocity = velocity;
		lastTime = now;
	}

	public void setMinMaxPositions(float min, float max) {
		minPos = min;
		maxPos = max;
	}

	public void update(long now) {
		// Time step capped at 50ms so a long gap between frames cannot make a big jump.
		long dt = Math.min(now - lastTime, 50);

		float dist = getDistanceToLimit();
		if (dist != 0) {
			// The distance is negative above maxPos and positive below minPos, so the spring
			// always pushes back toward the range.
			velocity += springiness * dist;
			velocity *= damping;
		} else {
			velocity *= friction;
		}

		// Velocity is in units per second, hence the division by 1000.
		position += velocity * dt / 1000;
		lastTime = now;
	}

	public boolean isAtRest() {
		boolean standingStill = Math.abs(velocity) < TOLERANCE;
		// Both tests allow a TOLERANCE margin, so a position just past a limit with tiny velocity
		// counts as at rest.
		boolean isAtTarget = minPos - TOLERANCE < position
				&& position < maxPos + TOLERANCE;

		return standingStill && isAtTarget;
	}

	public float getPosition() {
		return position;
	}
	
	public float getVelocity() {
		return velocity;
	}

	private float applyRubberband(float x) {
		if (x < minPos) {
			// With minPos 0 and factor 0.4, x = -50 becomes -20.
			x = minPos + (x - minPos) * minRubberBandFactor;
		} else if (x > maxPos) {
			x = maxPos + (x - maxPos) * maxRubberBandFactor;
		}

		return x;
	}

	private float getDistanceToLimit() {
		float distanceToLimit = 0f;
		if (position > maxPos) {
			distanceToLimit = maxPos - position;
		} else if (position < minPos) {
			distanceToLimit = minPos - position;
		}
		return distanceToLimit;
	}
}
