package com.conviva.playerinterface.videoview;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.util.Log;
import android.widget.VideoView;

import com.conviva.api.Client.ErrorSeverity;
import com.conviva.api.SystemSettings.LogLevel;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.player.PlayerStateManager.PlayerState;
import com.conviva.api.system.ICancelTimer;
import com.conviva.platforms.android.AndroidTimerInterface;

import java.lang.reflect.Field;

/*
 * Defines necessary interface to use the Conviva AndroidVideoView Interface 
 */
public class CVVideoViewInterface implements MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener 
{
	// Logging TAG string.
	private final static String _TAG = "CVVideoViewInterface";
	private static final String ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
	private static final String ERR_SERVERDIED = "MEDIA_ERROR_SERVER_DIED";
	private static final String ERR_UNKNOWN = "MEDIA_ERROR_UNKNOWN";
	
	// Reference To PlayerStateManager.
	private PlayerStateManager mStateManager = null;
	
	private VideoView _mPlayer = null;
	private OnErrorListener _onErrorListenerOrig = null;
	private OnPreparedListener _onPreparedListenerOrig = null;
	private OnCompletionListener _onCompListenerOrig = null;
	private long _previousPosition = 0;
	private PlayerState _previousState = PlayerState.UNKNOWN;
	private boolean isPlayerActive = false;
	private boolean _inListener = false;
	private ICancelTimer mCancelTimer = null;
	
	
	public static final String version = ("2.115.0" + ".31160");
	
	private Runnable _pollStreamerTask = new Runnable() 
	{

		@Override
		public void run() {
			GetPlayheadTimeMs();
		}
	}; 
		
	public CVVideoViewInterface(final PlayerStateManager playerStateManager, VideoView player)
	{
		// An early return leaves every field null. Every later method checks for null, so the
		// instance just reports nothing.
		if(playerStateManager == null)
		{
			Log("CVVideoViewInterface(): Null playerStateManager argument", LogLevel.ERROR);
			return;
		}
		if(player == null)
		{
			Log("CVVideoViewInterface(): Null Player argument", LogLevel.ERROR);
			return;
		}
		
		mStateManager = playerStateManager;
		
		// Set player type/version/module name and version.
		mStateManager.setPlayerType("VideoView");
		mStateManager.setPlayerVersion(Build.VERSION.RELEASE);
		
		mStateManager.setModuleNameAndVersion(this.getClass().getSimpleName(), version);
		
		_mPlayer = player;
		
		// The poll task decides PLAYING or BUFFERING by comparing successive playheads. The
		// interval of 200 therefore sets how long a stalled playhead lasts before BUFFERING is
		// reported.
		mCancelTimer = new AndroidTimerInterface().createTimer(_pollStreamerTask, 200, _TAG);
		try 
		{
			// Capture the listeners already set on the view so callbacks can be forwarded to them.
			Field[] fields = VideoView.class.getDeclaredFields();
			for (Field f: fields) 
			{
				
				Class<?> type = f.getType();
				String varName = f.getName();
				// A field counts as a listener only if its type matches exactly and its name
				// starts with "mOn". If nothing matches, the original stays null, and cleanup()
				// later sets null back on the view.
				if(OnErrorListener.class.equals(type) 
						&& varName.startsWith("mOn")) {
					f.setAccessible(true);
					_onErrorListenerOrig = (OnErrorListener) f.get(_mPlayer);
				}
				else if(OnPreparedListener.class.equals(type)
						&& varName.startsWith("mOn"))
				{
					f.setAccessible(true);
					_onPreparedListenerOrig = (OnPreparedListener) f.get(_mPlayer);						
				}
				else if(OnCompletionListener.class.equals(type)
						&& varName.startsWith("mOn"))
				{
					f.setAccessible(true);
					_onCompListenerOrig = (OnCompletionListener) f.get(_mPlayer);	
				}
				
			}
			// Our listeners are installed only after the scan, so the captured originals are the
			// caller's listeners and not this object.
			_mPlayer.setOnErrorListener(this);
			_mPlayer.setOnPreparedListener(this);
			_mPlayer.setOnCompletionListener(this);
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Log messages.
	 * @param message Message String.
	 * @param level Log Level.
	 */
	private void Log(final String message, LogLevel level) {
		switch(level) {
		case DEBUG:
			Log.d(_TAG, message);
			break;
		case INFO:
			Log.i(_TAG, message);
			break;
		case WARNING:
			Log.w(_TAG, message);
			break;
		case ERROR:
			Log.e(_TAG, message);
			break;
		}
	}
	
	/**
	 * Important call this method to clean up all the player resources. 
	 */
	public void cleanup() {
		
		if(mCancelTimer != null) {
			mCancelTimer.cancel();
		}
		
		// Clearing the state manager makes any late callback or poll skip reporting.
		mStateManager = null;
		
		if(_mPlayer != null) {
			_mPlayer.setOnPreparedListener(_onPreparedListenerOrig);
			_mPlayer.setOnErrorListener(_onErrorListenerOrig);
			_mPlayer.setOnCompletionListener(_onCompListenerOrig);
			_mPlayer = null;
		}
		
		_onPreparedListenerOrig = null;
		_onErrorListenerOrig = null;
		_onCompListenerOrig = null;
	}
	
	/**
	 * Playhead Polling Task hooked up to the Streaming module.
	 * <li>Update the player state to PLAYING if current playhead value is changing.
	 * <li>Update to BUFFERING if the playhead value isn't updated for sometime. Basically where the playhead value isn't changing 
	 * we change state to buffering and send the buffering metrics, in the sense that a player is waiting for some data to arrive.
	 */
	private int GetPlayheadTimeMs() {
		int playheadTime = -1;
		try {
		if(_mPlayer != null &&  isPlayerActive == true) {
				playheadTime = _mPlayer.getCurrentPosition();
				if(_mPlayer.isPlaying()) {
					// If the view says it is playing but the position has not moved since the last
					// poll, this is taken as a stall and reported as BUFFERING.
					if(playheadTime == _previousPosition) {
						updateState(PlayerState.BUFFERING);
					}
					else {
						updateState(PlayerState.PLAYING);			
					}

					_previousPosition = playheadTime;
				}
				else {
					// The last position is not updated while paused. The first poll after resuming
					// compares against the position from before the pause.
					updateState(PlayerState.PAUSED);
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		
		return playheadTime;
	}
	
	/**
	 * Update the current state of the player to playerstate Manager. 
	 * @param state
	 */
	private void updateState( PlayerState state) {
		// Only changes of state are sent. The previous state is stored before the send, so a send
		// that throws is not retried for the same state.
		if(_previousState != state && mStateManager != null) {
			_previousState = state;
			try
			{
				mStateManager.setPlayerState(state);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}			
		}
	}
	
	private void updateResolution(int width,int height)
	{
		if(mStateManager != null)
		{
			try 
			{
				mStateManager.setVideoWidth(width);
				mStateManager.setVideoHeight(height);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Error on Player.
	 * Report the error to the player state manager and forward it to the original listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		Log("OnError : Error occurred", LogLevel.DEBUG);
		boolean ret = true;
		
		// If we manually call the listener, don't handle the callback.
		if(_inListener) {
			return ret;
		}
		else if(mStateManager != null) {
			String error = "";
			this.Log("Proxy: onError (" + what + ", " + extra + ")",LogLevel.DEBUG);
			if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
				error = ERR_UNKNOWN;
			}
			else if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				error = ERR_SERVERDIED;
			}
			else if(what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
				error = ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
			}
			
			else {
				// Any code not listed above is reported as the unknown error.
				error = ERR_UNKNOWN;
			}
			
			try
			{
				mStateManager.sendError(error, ErrorSeverity.FATAL);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if(_onErrorListenerOrig != null) {
			_inListener = true;
			try {
				ret = _onErrorListenerOrig.onError(mp, what, extra);
			} finally {
				_inListener = false;
			}
		}
		else {
			// With no original listener, the error is always reported to the view as handled.
			ret = true;
		}
		
		return ret;
	}

	
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log("OnPrepared", LogLevel.DEBUG);
		// listener called as a result of internal calls
		// handle in the internal handler
		if(_inListener) {
			return ;
		}
		
		// Preparation is reported as BUFFERING. Setting isPlayerActive afterwards lets polling
		// move the state on from here.
		updateState(PlayerState.BUFFERING);
		if(mp != null) updateResolution(mp.getVideoWidth(),mp.getVideoHeight());
		isPlayerActive = true;
		
		if(mp !=null)
		{
			int duration = mp.getDuration();
			if(mStateManager != null && duration > 0 )
			{
				try 
				{
					// A duration in milliseconds becomes whole seconds, so 125500 becomes 125. A
					// duration of zero or less is not sent.
					mStateManager.setDuration(duration/1000);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		if(_onPreparedListenerOrig != null) {
			_inListener = true;
			try {
				_onPreparedListenerOrig.onPrepared(mp);
			}
			finally {
				_inListener = false;
			}
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log("onCompletion", LogLevel.DEBUG);
		if(_inListener) {
			// listener called as a result of internal calls
			// handle in the internal handler
			return;
		}
		
		/* Update the state of the player
		 * This point represents player stopped event.
		 * */
		isPlayerActive = false;
		updateState(PlayerState.STOPPED);

		if(_onCompListenerOrig != null) {
			_inListener = true;
			try {
				_onCompListenerOrig.onCompletion(mp);
			}
			finally {
				_inListener = false;
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp,int width, int height)
	{
		updateResolution(width,height);
	}

}
