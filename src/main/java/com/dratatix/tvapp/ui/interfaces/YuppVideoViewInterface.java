/*
 * Feeds playback states and positions from a VideoView into an analytics state machine while
 * keeping the player's own callbacks working. The constructor reads the VideoView's existing
 * error, prepared and completion listeners by reflection, installs itself in their place and
 * starts a one-second timer. Each callback reports to the state machine, then forwards to the
 * saved original. The timer polls the playhead and infers buffering, pause and resume from whether
 * it moved, but only after onPrepared or attachPlayer marks the player active; cleanup stops the
 * timer and restores the original listeners.
 */
package com.dratatix.tvapp.ui.interfaces;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.evberen.analytics.plugin.impl.StateMachine;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class YuppVideoViewInterface implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnVideoSizeChangedListener {
	// version
	public static final String version = "2.115.0.31160";

	// Error names reported to the state machine
	private static final String ERR_SERVERDIED = "MEDIA_ERROR_SERVER_DIED";
	private static final String ERR_UNKNOWN = "MEDIA_ERROR_UNKNOWN";
	private static final String ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";

	private StateMachine mStateManager = null;
	private VideoView _mPlayer = null;

	private MediaPlayer.OnErrorListener _onErrorListenerOrig = null;
	private MediaPlayer.OnPreparedListener _onPreparedListenerOrig = null;
	private MediaPlayer.OnCompletionListener _onCompListenerOrig = null;

	/**
	 * Playhead from the last poll while playing; an unchanged value on the next tick is read as
	 * buffering.
	 */
	private long _previousPosition = 0;

	int progress = 0;
	boolean isPrepared = false;
	boolean bufferStart = false;
	boolean paused = false;

	private boolean isPlayerActive = false;
	/**
	 * Set while an original listener runs so that callbacks reaching this object during that call
	 * are ignored.
	 */
	private boolean _inListener = false;

	private Runnable _pollStreamerTask;
	/**
	 * Last state sent through updateState, used to drop an immediate repeat of the same state.
	 */
	private StateMachine.PlayerState _previousState;

	private TimerTask mTimerTask = null;
	private Timer timer = null;

	public YuppVideoViewInterface(StateMachine stateManager, VideoView player) {

		// With either argument null nothing is stored, no timer starts and no listeners are
		// replaced.
		if (stateManager != null && player != null) {
			mStateManager = stateManager;
			_mPlayer = player;

			scheduleTimer();

			// try to get existing listeners set on provider object
			// set ourselves as listener then
			try {
				Field playerFields[] = VideoView.class.getDeclaredFields();

				// Only fields declared by VideoView itself are scanned; a field matches when its
				// type is exactly a listener interface and its name begins with mOn.
				for (Field f : playerFields) {
					Class fieldClass = f.getType();
					String name = f.getName();

					// MediaPlayer ones
					if (MediaPlayer.OnErrorListener.class.equals(fieldClass)
							&& name.startsWith("mOn")) {
						f.setAccessible(true);
						_onErrorListenerOrig = (MediaPlayer.OnErrorListener) f
								.get(_mPlayer);
					} else if (MediaPlayer.OnPreparedListener.class
							.equals(fieldClass) && name.startsWith("mOn")) {
						f.setAccessible(true);
						_onPreparedListenerOrig = (MediaPlayer.OnPreparedListener) f
								.get(_mPlayer);
					} else if (MediaPlayer.OnCompletionListener.class
							.equals(fieldClass) && name.startsWith("mOn")) {
						f.setAccessible(true);
						_onCompListenerOrig = (MediaPlayer.OnCompletionListener) f
								.get(_mPlayer);
					}
				}

				// These calls follow the scan inside the try, so if reflection throws, this object
				// is never installed though the timer already runs.
				_mPlayer.setOnErrorListener(this);
				_mPlayer.setOnPreparedListener(this);
				_mPlayer.setOnCompletionListener(this);
			} catch (SecurityException se) {
				se.printStackTrace();
			} catch (IllegalArgumentException ae) {
				ae.printStackTrace();
			} catch (IllegalAccessException ie) {
				ie.printStackTrace();
			}

		}
	}
	
	public void scheduleTimer() {
		timer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Copied to a local because the task runs on the timer's thread and cleanup can
				// null the field meanwhile.
				StateMachine stateManager = mStateManager;
				if (_mPlayer != null && stateManager != null) {
					// Get the Playhead
					int currentPosition = GetPlayheadTimeMs();
					// Receives -1 on every tick while the player is inactive, since
					// GetPlayheadTimeMs then skips its reading.
					stateManager.setCurrentDuration((long) currentPosition);

				}
			}
		};
		timer.scheduleAtFixedRate(mTimerTask, 0, 1000);
	}

	/**
	 * These states go straight to the state machine, bypassing updateState's repeat check; marking
	 * the player prepared makes a later onPrepared skip LOAD and PLAYING.
	 */
	public void attachPlayer() {
		if (mStateManager != null) {
			mStateManager.setPlayerState(StateMachine.PlayerState.LOAD);
			mStateManager.setPlayerState(StateMachine.PlayerState.PLAYING);
			mStateManager
					.setPlayerState(StateMachine.PlayerState.CONTINUE_PLAYING);
			isPlayerActive = true;
			isPrepared = true;
		}
	}

	public void setPrepared(boolean isPrepared) {
		this.isPrepared = isPrepared;
	}

	public void attachPLayerPlayPause(Boolean pause) {
		if (mStateManager != null) {
			if (pause) {
				mStateManager.setPlayerState(StateMachine.PlayerState.PAUSED);
			} else {
				mStateManager.setPlayerState(StateMachine.PlayerState.RESUMED);
			}
		}

	}

	public void cleanup() {
		if (timer != null)
			timer.cancel();
		if (mTimerTask != null)
			mTimerTask.cancel();
		mStateManager = null;

		if (_mPlayer != null) {
			// Restores whatever the constructor found, which may be null; afterwards the player's
			// callbacks no longer reach this object.
			_mPlayer.setOnPreparedListener(_onPreparedListenerOrig);
			_mPlayer.setOnErrorListener(_onErrorListenerOrig);
			_mPlayer.setOnCompletionListener(_onCompListenerOrig);
			_mPlayer = null;
		}

		_onPreparedListenerOrig = null;
		_onErrorListenerOrig = null;
		_onCompListenerOrig = null;

	}

	// Reads the playhead and derives buffering / pause / resume states from it
	private int GetPlayheadTimeMs() {
		int currentPlayBackPosition = -1;
		VideoView player = _mPlayer;
		try {
			if (player != null && isPlayerActive) {
				currentPlayBackPosition = player.getCurrentPosition();
				if (player.isPlaying()) {
					// Example: positions 4000 then 5000 count as progress and send BUFFEREND if
					// buffering was flagged, RESUMED if paused, then CONTINUE_PLAYING; a second
					// 5000 sends BUFFERSTART once until the playhead moves.
					if (currentPlayBackPosition == _previousPosition) {
						if (!bufferStart) {
							updateState(StateMachine.PlayerState.BUFFERSTART);
							bufferStart = true;
						}
						setCurrentPosition();
					} else {
						setCurrentPosition();
						if (bufferStart) {
							bufferStart = false;
							updateState(StateMachine.PlayerState.BUFFEREND);
						}
						if (paused) {
							updateState(StateMachine.PlayerState.RESUMED);
							paused = false;
						}
						// Sent on every tick with progress and not recorded in _previousState, so
						// the repeat check still compares against the earlier state.
						StateMachine stateManager = mStateManager;
						if (stateManager != null)
							stateManager
									.setPlayerState(StateMachine.PlayerState.CONTINUE_PLAYING);
					}
					_previousPosition = currentPlayBackPosition;
				} else {
					setCurrentPosition();
					if (!paused) {
						updateState(StateMachine.PlayerState.PAUSED);
						paused = true;
					}

				}
			}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}

		// Returns -1 when the player is missing or inactive, or when getCurrentPosition throws
		// IllegalStateException.
		return currentPlayBackPosition;
	}

	private void setCurrentPosition() {
		VideoView player = _mPlayer;
		StateMachine stateManager = mStateManager;
		if (player != null && stateManager != null) {
			// Zero or negative positions are not pushed, so a player that has not started leaves
			// the last reported value in place.
			if (player.getCurrentPosition() > 0) {
				stateManager.setCurrentDuration((long) player.getCurrentPosition());
			}

		}
	}

	private void updateState(StateMachine.PlayerState state) {
		// Example: PAUSED requested twice in a row goes out once. _previousState is set before
		// sending, so a state whose send throws is not retried.
		if ((_previousState != state) && (mStateManager != null)) {
			_previousState = state;
			try {
				mStateManager.setPlayerState(state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Resolution is not reported
	private void updateResolution(int height, int width) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// ignore re-entrant calls while the original listener is running
		if (_inListener)
			return true;

		if (mStateManager != null) {
			String errorString = ERR_UNKNOWN;
			// Codes other than the three named ones are reported as unknown.
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				errorString = ERR_SERVERDIED;
			} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
				errorString = ERR_UNKNOWN;
			} else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
				errorString = ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;

			}

			try {
				mStateManager.sendError(errorString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// dispatch event to the original listener
		if (_onErrorListenerOrig != null) {
			_inListener = true;
			try {
				// The original's answer is returned; with no original, true reports the error as
				// handled.
				return _onErrorListenerOrig.onError(mp, what, extra);
			} finally {
				_inListener = false;
			}

		} else
			return true;
	}

	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// ignore re-entrant calls while the original listener is running
		if (_inListener)
			return;
		if (!isPrepared) {
			// BROADCAST LOAD STATE
			mStateManager.setPlayerState(StateMachine.PlayerState.LOAD);
			// BROADCAST PLAYING STATE
			updateState(StateMachine.PlayerState.PLAYING);
		}
		// Flagging buffering here makes the first poll that sees the playhead move send BUFFEREND.
		bufferStart = true;
		updateState(StateMachine.PlayerState.BUFFERSTART);

		int width = _mPlayer.getWidth();
		int height = _mPlayer.getHeight();
		updateResolution(height, width);

		isPlayerActive = true;

		if (mp != null) {
			int duration = mp.getDuration();
			if (mStateManager != null) {
				if (duration > 0) {
					try {
						mStateManager.setTotalDuration((long) duration);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// dispatch event to the original listener
		if (_onPreparedListenerOrig != null) {
			_inListener = true;
			try {
				_onPreparedListenerOrig.onPrepared(mp);
			} finally {
				_inListener = false;
			}
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// ignore re-entrant calls while the original listener is running
		if (_inListener)
			return;
		// Stops polling, so later ticks push -1.
		isPlayerActive = false;
		updateState(StateMachine.PlayerState.STOPPED);
		// dispatch event to the original listener
		if (_onCompListenerOrig != null) {
			_inListener = true;
			try {
				_onCompListenerOrig.onCompletion(mp);
			} finally {
				_inListener = false;
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// updateResolution does nothing, so size changes have no effect.
		updateResolution(width, height);
	}

}
