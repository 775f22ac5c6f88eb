package com.mivorio.dev133737.app131212;

final class RepeatingTimerTask implements Runnable {
    final RepeatingTimer timer;

    RepeatingTimerTask(RepeatingTimer timer) {
      this.timer = timer;
    }

    @Override
    public void run() {
      if(this.timer.task != null) {
        this.timer.task.run();
        // Reposts itself after each run, so ticks continue until stop removes them or the task
        // itself stops the timer.
        if(this.timer.running)
          this.timer.handler.postDelayed(this.timer.tick, this.timer.interval);
      }

    }
}
