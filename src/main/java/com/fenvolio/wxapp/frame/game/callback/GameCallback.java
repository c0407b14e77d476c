/*
 * Countdown listener: the starting seconds, each remaining-seconds tick, and the finish with a
 * cancel flag.
 */
package com.fenvolio.wxapp.frame.game.callback;

public abstract class GameCallback {

	public abstract void onCountdownStart(int startFrom);

	public abstract void onCountdownFinish(boolean isCanceled);

	public abstract void onCountdownTick(int restSeconds);

}
