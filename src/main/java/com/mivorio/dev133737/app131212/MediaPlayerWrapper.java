/*
 * Wraps one MediaPlayer and mirrors its lifecycle in a volatile state field. That field is updated
 * by the wrapper's own calls and by three forwarders that relay the prepared, completion and error
 * callbacks. Most operations first record the action and then ask MediaAction.isAllowedIn whether
 * it fits the current state, throwing IllegalStateException when it does not; isPlaying and
 * getCurrentPosition return false or 0 instead. The expected order is setDataSource in IDLE, then
 * prepareAsync, then start, pause or seekTo. For http, https and rtsp sources the wrapper also
 * keeps a wall-clock position estimate for streams whose player reports 0. release leaves the
 * player null until recreatePlayer builds a new one.
 */
package com.mivorio.dev133737.app131212;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

final public class MediaPlayerWrapper {

    /**
     * Field initializers have already created the player and the forwarders by the time this body
     * runs. Attaching the forwarders is what keeps state in step with the player's asynchronous
     * callbacks.
     */
    MediaPlayerWrapper() {
        player.setOnPreparedListener(preparedForwarder);
        player.setOnCompletionListener(completionForwarder);
        player.setOnErrorListener(errorForwarder);
    }

    private boolean isPreparing() {
        return this.state == PlayerState.PREPARING;
    }

    /**
     * Replaces the player with a fresh one and returns the wrapper to IDLE with no action and no
     * data source. Registered optional listeners carry over to the new player.
     */
    public final void recreatePlayer() {
        if (isPreparing()) {
            // A player that is still preparing is released on a separate thread by
            // ReleasePlayerTask rather than here. The null check below covers a wrapper that has
            // already been released.
            new Thread(new ReleasePlayerTask(this.player)).start();
        } else if (this.player != null) {
            this.player.release();
        }
        this.player = new MediaPlayer();
        setState(PlayerState.IDLE);
        this.action = MediaAction.NONE;
        if (this.playbackCallback != null) {
            PlaybackCallback playbackCallback = this.playbackCallback;
            MediaAction mediaAction = MediaAction.NONE;
        }
        this.dataSourceType = DataSourceType.NONE;
        this.dataSource = "";
        // A new MediaPlayer has no listeners, so the forwarders and any stored optional listeners
        // have to be attached again. Without this, state would no longer follow prepared,
        // completion or error events.
        this.player.setOnPreparedListener(preparedForwarder);
        this.player.setOnCompletionListener(completionForwarder);
        this.player.setOnErrorListener(errorForwarder);
        if (this.bufferingUpdateListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        }
        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }
        if (this.seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeChangedListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
        }
    }

    /**
     * The action is recorded before the permission check, so even a rejected call updates the
     * recorded action.
     */
    public final void setVolume(float leftVolume, float rightVolume) {
        setAction(MediaAction.SET_VOLUME);
        if (isActionAllowed(MediaAction.SET_VOLUME)) {
            this.player.setVolume(leftVolume, rightVolume);
            return;
        }
        throw new IllegalStateException();
    }

    public final void seekTo( int milliseconds) {
        setAction(MediaAction.SEEK_TO);
        if (isActionAllowed( MediaAction.SEEK_TO)) {
            this.player.seekTo(milliseconds);
            // For a stream, the estimate restarts at the seek target. For example, seekTo(30000)
            // while STARTED sets accumulatedPosition to 30000 and restarts the clock at now. In
            // any other state the clock stays stopped (0) until start.
            if (this.streaming) {
                this.accumulatedPosition = (long) milliseconds;
                this.playStartMillis = this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
                return;
            }
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Only actions whose shouldRecord() is true overwrite the field; the others leave the last
     * recorded action in place.
     */
    final void setAction( MediaAction action) {
        if (action.shouldRecord()) {
            this.action = action;
        }
        if (this.playbackCallback != null) {
            PlaybackCallback playbackCallback = this.playbackCallback;
        }
    }

    /**
     * Writes only on an actual change, so setting the same state twice has no effect.
     */
    final void setState(PlayerState newState) {
        if (newState != this.state) {
            if (this.stateCallback != null) {
                StateCallback stateCallback = this.stateCallback;
            }
            this.state = newState;
        }
    }

    public final void setDataSource(String path) throws IOException {
        setAction(MediaAction.SET_DATA_SOURCE);
        // A source may only be set from IDLE; after a failure or a prior source, reset or
        // recreatePlayer must come first.
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(path);
            this.dataSourceType = DataSourceType.PATH_OR_URL;
            this.dataSource = path;
            setState(PlayerState.INITIALIZED);
            // Runs after the state becomes INITIALIZED because isRemoteUrl checks isActive(),
            // which accepts INITIALIZED but none of the other conditions it tests holds in IDLE.
            this.streaming = isRemoteUrl();
        } catch (IllegalArgumentException e) {
            // On any failure the state becomes ERROR before the exception is rethrown, so the
            // caller has to reset before setting another source.
            setState(PlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(PlayerState.ERROR);
            throw e;
        }
    }

    /**
     * A bundled track: a span of an asset file.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        // Only the descriptor span reaches the player, so dataSource is cleared and streaming
        // stays false; the position always comes straight from the player.
        setAction(MediaAction.SET_DATA_SOURCE);
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(fd, offset, length);
            this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
            this.dataSource = "";
            this.streaming = false;
            setState(PlayerState.INITIALIZED);
        } catch (IllegalArgumentException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(PlayerState.ERROR);
            throw e;
        }
    }

    public final void prepareAsync() {
        setAction(MediaAction.PREPARE_ASYNC);
        if (isActionAllowed(MediaAction.PREPARE_ASYNC)) {
            // PREPARING is written before the call, so the PREPARED that PreparedForwarder sets
            // when preparation completes is the later write.
            setState(PlayerState.PREPARING);
            this.player.prepareAsync();
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Starts the stream estimate clock when streaming.
     */
    public final void start() {
        setAction(MediaAction.START);
        if (isActionAllowed(MediaAction.START)) {
            this.player.start();
            // The clock restarts at resume while accumulatedPosition keeps the time already
            // played. For example, a pause after 4000 ms followed by a resume gives an estimate
            // that counts on from 4000.
            if (this.streaming) {
                this.playStartMillis = System.currentTimeMillis();
            }
            setState(PlayerState.STARTED);
            return;
        }
        throw new IllegalStateException();
    }

    public final void setLooping(boolean looping) {
        setAction(MediaAction.SET_LOOPING);
        if (isActionAllowed(MediaAction.SET_LOOPING)) {
            this.player.setLooping(looping);
            return;
        }
        throw new IllegalStateException();
    }

    public final boolean isActive() {
        // isPlaying records IS_PLAYING as a side effect, so checking activity can change the
        // recorded action.
        return isPlaying() || isPaused() || this.state == PlayerState.INITIALIZED || this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED || this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isActionAllowed( MediaAction action) {
        return action.isAllowedIn(state);
    }

    /**
     * True only for an active path-or-URL source whose text starts with http:, https: or rtsp:,
     * ignoring case.
     */
    public final boolean isRemoteUrl() {
        if (isActive() && this.dataSourceType == DataSourceType.PATH_OR_URL) {
            String url = this.dataSource;
            if (((url == null || ((url.length() <= 4 || !"http:".equalsIgnoreCase(url.substring(0, 5))) && ((url.length() <= 5 || !"https:".equalsIgnoreCase(url.substring(0, 6))) && (url.length() <= 4 || !"rtsp:".equalsIgnoreCase(url.substring(0, 5)))))) ? 0 : 1) != 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPlaying() {
        setAction(MediaAction.IS_PLAYING);
        // Returns false instead of throwing when the action is not allowed in the current state.
        return isActionAllowed(MediaAction.IS_PLAYING) ? this.player.isPlaying() : false;
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public final void pause() {
        setAction(MediaAction.PAUSE);
        if (isActionAllowed(MediaAction.PAUSE)) {
            this.player.pause();
            // Adds the time since the clock started to the stream estimate and stops the clock.
            // For example, a clock started at 10000 and a pause at 14000 add 4000.
            if (this.streaming && this.playStartMillis > 0) {
                this.accumulatedPosition += System.currentTimeMillis() - this.playStartMillis;
                this.playStartMillis = 0;
            }
            setState(PlayerState.PAUSED);
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Runs without an isActionAllowed check, so it works from any state, including ERROR, and
     * always ends in IDLE with the stream estimate cleared.
     */
    public final void reset() {
        setAction(MediaAction.RESET);
        this.player.reset();
        if (this.streaming) {
            this.playStartMillis = 0;
            this.accumulatedPosition = 0;
        }
        setState(PlayerState.IDLE);
    }

    /**
     * Captures whether preparation is in progress before the state changes to RELEASING. A
     * preparing player is handed to a background thread; afterwards the player field is null until
     * recreatePlayer.
     */
    public final synchronized void release() {
        boolean isPreparing = isPreparing();
        setAction(MediaAction.RELEASE);
        setState(PlayerState.RELEASING);
        if (isPreparing) {
            new Thread(new ReleasePlayerTask(this.player)).start();
        } else {
            this.player.release();
        }
        setState(PlayerState.RELEASED);
        this.player = null;
    }

    public final int getCurrentPosition() {
        int position = 0;
        setAction(MediaAction.GET_CURRENT_POSITION);
        if (isActionAllowed(MediaAction.GET_CURRENT_POSITION)) {
            // Returns 0 whenever the action is not allowed.
            if (this.streaming) {
                position = this.player.getCurrentPosition();
                // Streams may report 0; estimate the position from elapsed wall-clock time instead.
                if (position == 0) {
                    if (this.accumulatedPosition > 0 || this.playStartMillis > 0) {
                        position = (int) (this.playStartMillis > 0 ? this.accumulatedPosition + (System.currentTimeMillis() - this.playStartMillis) : this.accumulatedPosition);
                    }
                } else {
                    // Once the player reports a nonzero position, the estimate is dropped and
                    // streaming is cleared, so later calls, pauses and seeks read the player
                    // directly.
                    this.accumulatedPosition = 0;
                    this.playStartMillis = 0;
                    this.streaming = false;
                }
            } else {
                position = this.player.getCurrentPosition();
            }
            return position;
        }
        return 0;
    }

    /**
     * Set by setDataSource(String) for http, https and rtsp sources; while it is true, pause,
     * seekTo, reset and getCurrentPosition maintain the wall-clock estimate.
     */
    boolean streaming;
    PlayerHandle playerRef;
    private MediaPlayer.OnPreparedListener preparedForwarder = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener completionForwarder = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener errorForwarder = new ErrorForwarder(this);
    MediaPlayer player = new MediaPlayer();
    private PlaybackCallback playbackCallback;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaPlayer.OnInfoListener infoListener;
    /**
     * The completion, error and prepared listeners are called by the forwarders after the wrapper
     * state has been updated.
     */
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private StateCallback stateCallback;
    DataSourceType dataSourceType = DataSourceType.NONE;
    /**
     * Holds the path for PATH_OR_URL sources and "" otherwise; isRemoteUrl reads it.
     */
    String dataSource = "";
    /**
     * Wall-clock start of the current playback run in milliseconds, or 0 while the clock is
     * stopped.
     */
    long playStartMillis;
    /**
     * Milliseconds played before the current run, or the last seek target.
     */
    private long accumulatedPosition;
    /**
     * Volatile so that writes are visible across threads without locking.
     */
    volatile PlayerState state = PlayerState.IDLE;
    volatile MediaAction action = MediaAction.NONE;
}
