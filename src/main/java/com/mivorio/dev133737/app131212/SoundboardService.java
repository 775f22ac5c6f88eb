/*
 * An AudioService that dispatches six custom intent actions to playback calls, seeks back to the
 * start on a repeated play, and leaves the track callbacks and title setters empty. onPrepared
 * moves to Playing, updates the notification and then starts playback.
 */
package com.mivorio.dev133737.app131212;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	private final static String ACTION_BASE_NAME = "com.mivorio.dev133737.app131212.soundboard.action";
	
	private final static String ACTION_PLAY  = ACTION_BASE_NAME + ".PLAY";
	private final static String ACTION_PAUSE = ACTION_BASE_NAME + ".PAUSE";
	private final static String ACTION_SKIP  = ACTION_BASE_NAME + ".SKIP";
	private final static String ACTION_STOP  = ACTION_BASE_NAME + ".STOP";
	private final static String ACTION_REWIND  = ACTION_BASE_NAME + ".REWIND";
	private final static String ACTION_URL = ACTION_BASE_NAME + ".URL";		

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder wraps this service on every bind.
        IBinder binder = new ServiceBinder(this);
        return binder;
    }

    @Override
    final void requestFocus() {
        // Focus is asked for only when not already held and a helper exists; if the request is
        // refused the state stays unchanged, so a later call asks again.
        if (audioFocus != AudioFocusState.Focused && focusHelper != null) {
            boolean granted = focusHelper.requestFocus(AudioManager.STREAM_MUSIC);
            if (granted) {
                audioFocus = AudioFocusState.Focused;
            }
        }
    }

    @Override
    final void play(final Intent intent) {
        // Playing again while already playing seeks to the start first, when the player allows
        // seeking, before the base play runs.
        if (playbackState == PlaybackState.Playing && player != null && player.isActionAllowed(MediaAction.SEEK_TO)) {
            player.seekTo(0);
        }

        super.play(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlaybackState(PlaybackState.Playing);

        // The notification shows the now-playing text followed by the localized playing label in
        // parentheses.
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayback();
    }

    @Override
    protected final void onTrackStarted() {
        // Nothing to do
    }

    @Override
    protected final void onTrackChanged() {
        // Nothing to do
    }

    @Override
    protected final void onTrackStopped() {
        // Nothing to do
    }

    @Override
    protected final void onTrackCompleted() {
        // Nothing to do
    }

    @Override
    protected  final void setTitle(final String inTitle) {}

    @Override
    protected final void setTitleAndDuration(final String inTitle, final long duration) {}

    @Override
	final int getPlayMode() {
		return 1;
	}

	@Override
    final int getPauseMode() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        return ACTION_PLAY;
    }

    @Override
    public final String getPauseAction() {
        return ACTION_PAUSE;
    }

    @Override
    public final String getStopAction() {
        return ACTION_STOP;
    }

    @Override
    public final String getNextAction() {
        return ACTION_SKIP;
    }

    @Override
    public final String getPreviousAction() {
        return ACTION_REWIND;
    }

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent, or one with none of the six actions, is ignored.
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_PLAY.equals(action)) {
				play(intent);
			} else if (ACTION_PAUSE.equals(action)) {
		    	pause(true);
		    } else if (ACTION_SKIP.equals(action)) {
		    	skip();
		    } else if (ACTION_STOP.equals(action)) {
		    	stop();
		    } else if (ACTION_REWIND.equals(action)) {
		    	rewind();
	        } else if (ACTION_URL.equals(action)) {
	        	handleUrl(intent);
	        }
		}
		
		// The system will not recreate the service after killing it unless new intents are
		// pending.
		return START_NOT_STICKY;
	}		

}
