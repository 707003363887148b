/*
 * Lets the user pick a sleep timer duration from a single-choice list and pauses playback when the
 * countdown ends. The timer and its running flag are static, so they outlive each dialog instance
 * and are shared with the next one. The chosen index is saved in shared preferences and
 * preselected only while a timer is running. Each tick writes the remaining time into the settings
 * screen's sleep-timer summary when that preference exists.
 */
package com.pelnotra.bassbooster.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.pages.settings.SettingsFragment;
import com.pelnotra.bassbooster.util.SharePrefs;

import wetc.mylibrary.BroadcastActions;

public class SleepTimerDialog extends DialogFragment {
	private int selectedIndex = 0;
	private static SleepCountDownTimer timer;
	private static boolean timerRunning = false;

	public static SleepTimerDialog newInstance() {
		return new SleepTimerDialog();
	}

	/**
	 * A finished or cancelled timer falls back to index 0, the off choice, even if another index
	 * is stored.
	 */
	private void restoreTimerIndex() {
		if (timerRunning) {
			selectedIndex = (Integer) SharePrefs.getShareData(getActivity(),
					"timer_index", 0);
		} else {
			selectedIndex = 0;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		restoreTimerIndex();

		// autoDismiss(false) keeps the dialog open after a tap, so both callbacks dismiss it
		// themselves.
		MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
				.positiveText(R.string.comfirms)
				.title(R.string.sleep_timer)
				.negativeText(R.string.cancels)
				.items(R.array.sleeptimer).autoDismiss(false)
				.itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog,
									View itemView, int which, CharSequence text) {
								// Index 0 stops any running timer and restores the idle summary
								// text.
								if (which == 0) {
									if (timer != null) {
										timer.cancel();
										timer = null;
										timerRunning = false;
									}
									if (SettingsFragment.sleepTimerPreference != null) {
										SettingsFragment.sleepTimerPreference.setSummary(
														MusicPlayerApp.getInstance().getResources().getString(R.string.sleep_timer_start_tip));
									}
								} else if (which > 0) {
									// Any existing timer is cancelled before the new one starts,
									// so at most one countdown runs. Index n runs n × 15 minutes;
									// e.g. index 2 gives 30 minutes, 1,800,000 ms, ticking every
									// second.
									if (timer == null) {
										timer = new SleepCountDownTimer(
												which * 15 * DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
									}
									timer.cancel();
									timer = null;
									timer = new SleepCountDownTimer(which * 15
											* DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
									timer.start();
								}

								// The index is saved for both kinds of choice, so
								// restoreTimerIndex can preselect it while the timer runs.
								SharePrefs.putShareData(getActivity(),
										"timer_index", which);
								dialog.dismiss();
								return true;
							}

						}
				).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
							DialogAction which) {
								dialog.dismiss();
							}
						}
				).build();

		return dialog;
	}

	static class SleepCountDownTimer extends CountDownTimer {

		public SleepCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing the flag lets the next dialog open with the off choice selected.
			timerRunning = false;
			Log.e("time", "倒计结束");
			if (MusicPlayer.isPlaying()) {
				MusicPlayer.pause();
			}
			if (SettingsFragment.sleepTimerPreference != null) {
				SettingsFragment.sleepTimerPreference.setSummary(
								MusicPlayerApp.getInstance().getResources().getString(R.string.sleep_timer_start_tip));
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {
			timerRunning = true;
			if (SettingsFragment.sleepTimerPreference != null) {
				// Integer division truncates the remaining time, e.g. 90,500 ms is passed on as 90
				// seconds.
				SettingsFragment.sleepTimerPreference.setSummary(BroadcastActions.formatTime((int) (millisUntilFinished / 1000)));
			}
			Log.e("time", "倒计时(" + millisUntilFinished / 1000 + ")...");
		}

	}
}
