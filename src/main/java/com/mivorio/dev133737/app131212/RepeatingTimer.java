/*
 * Runs a task every interval milliseconds (500) on the creating thread's Handler between start and
 * stop, through a RepeatingTimerTask tick.
 */
package com.mivorio.dev133737.app131212;

import android.os.Handler;

public final class RepeatingTimer {
	Runnable task;
	Runnable tick;
	Handler handler;
	int interval;
	boolean running;

	public RepeatingTimer(Runnable task) {
		this.interval = 500;
		if(task != null) {
			this.task = task;
			this.tick = new RepeatingTimerTask(this);
		}

		this.handler = new Handler();
	}

	public final void start() {
		// The running flag makes repeated start calls post only one tick.
		if(!this.running) {
			this.handler.postDelayed(this.tick, this.interval);
			this.running = true;
		}

	}

	public final void stop() {
		this.handler.removeCallbacks(this.tick);
		this.running = false;
	}
}
