/*
 * Counts down whole seconds on a background thread and reports the start, each tick and the finish
 * to an optional callback on the UI thread. stopCountdown ends it early, and the finish report
 * says whether it was cancelled.
 */
package com.fenvolio.wxapp.frame.game.task;

import android.os.AsyncTask;

import com.fenvolio.wxapp.frame.game.callback.GameCallback;

public class CountdownTask extends AsyncTask<String, Integer, String> {

	public boolean running = false;
	private int remainingSeconds;
	/**
	 * Volatile because stopCountdown runs on a different thread from the counting loop that reads
	 * it.
	 */
	private volatile boolean cancelled = false;
	private GameCallback callback;

	public CountdownTask(GameCallback callback, int seconds) {
		this.callback = callback;
		this.remainingSeconds = seconds;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		running = true;
		if (callback != null) {
			callback.onCountdownStart(remainingSeconds);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (callback != null) {
			callback.onCountdownTick(values[0]);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		while (true) {
			// Sleeps one second per step; for example, 3 seconds yields ticks 2, 1 and 0, while a
			// stop during a sleep returns before that step's decrement.
			if (!cancelled && remainingSeconds > 0) {
				try {
					Thread.sleep(1000);
					if (cancelled) {
						return null;
					}
					remainingSeconds--;
					publishProgress(remainingSeconds);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		running = false;
		if (callback != null) {
			callback.onCountdownFinish(cancelled);
		}
	}

	public void stopCountdown() {
		cancelled = true;
	}

}
