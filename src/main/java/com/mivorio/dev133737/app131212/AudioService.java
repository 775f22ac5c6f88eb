/*
 * A started and bound Service that owns one MediaPlayerWrapper and plays the tracks of the
 * playlist a screen sets. Intents reaching onStartCommand are routed to play, pause, stop, skip
 * and rewind. startItem is the single way a track begins: it cancels the previous track's lookups,
 * resets the player and prepares asynchronously until onPrepared starts playback. Every state
 * change goes through setPlaybackState, which keeps the playlist's copy in step and broadcasts it.
 * Audio focus is requested on each start and given up on stop, error or a user pause. Once a track
 * starts, title lookups run as tasks whose listeners call back into the package-visible methods
 * here.
 */
package com.mivorio.dev133737.app131212;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.Collections;

/**
 * Plays a station's playlist in the background. The screens bind it (action ...audio.action.START),
 * hand it their playlist and send it PLAY (with TRACK_INDEX), PAUSE, STOP, NEXT and PREVIOUS; it
 * broadcasts its state, the now-playing text, the position, track changes and errors. A live
 * stream's title comes from its server's status page, else from the ICY titles in the stream; a
 * file's from its tags. A track in the download cache plays from its file.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {

    /**
     * These delays are in milliseconds, and each has a longer variant for mobile networks.
     */
    static final long STREAM_INFO_INTERVAL = 15000L;
    static final long STREAM_INFO_INTERVAL_MOBILE = 30000L;
    static final long METADATA_INTERVAL = 15000L;
    static final long METADATA_INTERVAL_MOBILE = 30000L;
    static final long METADATA_RETRY_INTERVAL = 20000L;
    static final long METADATA_RETRY_INTERVAL_MOBILE = 40000L;
    static final int MAX_METADATA_RETRIES = 5;
    static final int MAX_METADATA_RETRIES_MOBILE = 3;
    /**
     * Passed to IcyMetadataTask as its timeout in milliseconds.
     */
    private static final long METADATA_TIMEOUT = 10000L;
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";
    /**
     * Volume used on both channels while another app holds focus but allows ducking.
     */
    private static final float DUCK_VOLUME = 0.1f;

    private static final String ACTION_BASE_NAME = "com.mivorio.dev133737.app131212.audio.action";
    private static final String ACTION_PLAY = ACTION_BASE_NAME + ".PLAY";
    private static final String ACTION_PAUSE = ACTION_BASE_NAME + ".PAUSE";
    private static final String ACTION_STOP = ACTION_BASE_NAME + ".STOP";
    private static final String ACTION_NEXT = ACTION_BASE_NAME + ".NEXT";
    private static final String ACTION_PREVIOUS = ACTION_BASE_NAME + ".PREVIOUS";
    private static final String BROADCAST = "com.mivorio.dev133737.app131212.broadcast.";
    private static final String EXTRA = "com.mivorio.dev133737.app131212.extra.";

    final Handler handler = new Handler();
    MediaPlayerWrapper player;
    AudioFocusHelper focusHelper;
    /**
     * Starts without focus; requestFocus acquires it each time playback starts.
     */
    AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
    PlaybackState playbackState = PlaybackState.Stopped;
    /** The item playing, its title following the stream. */
    AudioItem currentItem;
    /** The item as the playlist holds it. */
    AudioItem currentStream;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * Set once the failed stream's server is found online. update keeps it across the restart,
     * which startItem would otherwise clear.
     */
    boolean accessError;
    /**
     * Reset to zero whenever a track stops or metadata is found.
     */
    int metadataRetryCount;
    /**
     * Removed in onTrackStopped, so a pending post never starts playback after a track change or
     * stop.
     */
    final Runnable startPlaybackRunnable = new ServiceUpdateRunnable(this);

    private Playlist playlist;
    /**
     * Kept from the last PLAY intent that carried PLAYER_TYPE and echoed in every STATE_CHANGED
     * broadcast.
     */
    private int playerType;
    private boolean autoPlay;
    /**
     * True only while a focus loss, not the user, has paused playback; onFocusGained resumes only
     * in that case.
     */
    private boolean pausedForFocus;
    private AudioCacheConnection cacheConnection;
    private RemoteInfoTask streamInfoTask;
    private IcyMetadataTask metadataTask;
    private MetadataLoadTask trackInfoTask;
    private Runnable streamInfoRequest;
    private Runnable metadataRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerWrapper();
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        cacheConnection = new AudioCacheConnection(this);
        // Bound at creation so that getCachedPath can find downloaded files. Until the cache
        // service connects, tracks play from their own location.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Android O and later need a channel before a notification can be posted; IMPORTANCE_LOW
        // keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        // Pending lookups and posts are cancelled before the player is released, so none of them
        // runs against a released player.
        onTrackStopped();
        player.release();
        focusHelper.abandonFocus();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent when it restarts a sticky service; such an intent
        // is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action)) {
                skip();
            } else if (getPreviousAction().equals(action)) {
                rewind();
            }
        }
        // Sticky only while playing: a service killed mid-playback is recreated by the system, but
        // one killed while paused or stopped is not.
        return playbackState == PlaybackState.Playing ? getPlayMode() : getPauseMode();
    }

    int getPlayMode() {
        return START_STICKY;
    }

    int getPauseMode() {
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Marks the playing track as the playlist's current one and gives the playlist this state.
     */
    public void refresh() {
        if (playlist == null) {
            return;
        }
        // When nothing is playing, the playlist's own current index is left alone. A playing track
        // that is not in this playlist also leaves it alone.
        if (currentStream != null && playbackState != PlaybackState.Stopped) {
            int index = playlist.indexOf(currentStream);
            if (index >= 0) {
                playlist.setCurrentIndex(index);
            }
        }
        playlist.setPlaybackState(playbackState);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        // With no playlist set, SEQUENTIAL is reported.
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isActive() {
        return player != null && player.isActive();
    }

    public boolean isStreaming() {
        return player != null && player.isRemoteUrl();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * In milliseconds, or -1 with no track loaded.
     */
    public int getPosition() {
        return isActive() ? player.getCurrentPosition() : -1;
    }

    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /**
     * PLAY with TRACK_INDEX (the playlist's current track without it): a paused track resumes, a
     * playing one is left alone, any other starts.
     */
    void play(Intent intent) {
        if (playlist == null) {
            return;
        }
        // Without the extra, the previous player type is kept.
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // Example: PLAY for index 2 while track 2 is Paused resumes it without preparing again.
        // While track 2 is Preparing or Playing, the intent is ignored. When it is Stopped, or
        // when a different index is asked for, startItem(2) starts from scratch.
        if (playlist.isCurrentIndex(index) && item.isSameAs(currentStream)) {
            if (playbackState == PlaybackState.Paused) {
                setPlaybackState(PlaybackState.Playing);
                updateNotification(buildNotificationText());
                startPlayback();
                return;
            }
            if (playbackState != PlaybackState.Stopped) {
                return;
            }
        }
        startItem(index);
    }

    private void startItem(int index) {
        // The old track's lookups and pending posts are cancelled first, so their results never
        // land on the new item.
        onTrackStopped();
        player.reset();
        // Every new start clears accessError; update restores it around its own restart.
        accessError = false;
        pausedForFocus = false;
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getItem(index);
        // Both fields start as the same object. setTitleAndDuration later replaces only
        // currentItem, so currentStream stays the playlist's own item.
        currentItem = item;
        currentStream = item;
        try {
            if (item.isAsset()) {
                // An asset opens as the playlist folder, a slash and its uri inside the APK. The
                // descriptor's offset and length mark the entry within the package file.
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } else {
                player.setDataSource(getCachedPath(item.getUri()));
            }
            setPlaybackState(PlaybackState.Preparing);
            onTrackChanged();
            updateNotification(buildNotificationText());
            // prepareAsync returns at once; onPrepared or onError carries the flow on from there.
            player.prepareAsync();
        } catch (Exception e) {
            // A data source that cannot be set is reported through the same onError path as a
            // player error, with a null player and zero codes.
            player.reset();
            onError(null, 0, 0);
        }
    }

    /**
     * The stored file of a downloaded track, else its own location.
     */
    private String getCachedPath(String uri) {
        // Every condition must hold: the service is bound and connected, the file is marked
        // stored, the path is non-empty and the file exists on disk. Otherwise the URI itself is
        // streamed.
        if (cacheServiceBound && cacheService != null && cacheService.isFileStored(uri)) {
            String path = cacheService.getPath(uri);
            if (path.length() > 0 && new File(path).exists()) {
                return path;
            }
        }
        return uri;
    }

    public void onPrepared(MediaPlayer mp) {
        accessError = false;
        setPlaybackState(PlaybackState.Playing);
        updateNotification(buildNotificationText());
        startPlayback();
    }

    final void startPlayback() {
        requestFocus();
        // Example: with focus granted the volume is 1 on both channels. With focus lost but
        // ducking allowed, playback starts at 0.1.
        float volume = audioFocus == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1f;
        player.setVolume(volume, volume);
        player.start();
        onTrackStarted();
    }

    void requestFocus() {
        // A denied request leaves audioFocus unchanged, and the caller still starts playback.
        if (audioFocus != AudioFocusState.Focused && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            audioFocus = AudioFocusState.Focused;
        }
    }

    public void onCompletion(MediaPlayer mp) {
        onTrackCompleted();
    }

    /**
     * A live stream that fails has its server asked whether it is online; anything else reports
     * the error.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A live stream that fails is checked through RemoteInfoTask and its StreamErrorListener
        // before any error is shown.
        if (currentStream != null && currentStream.getSourceType().isLiveStream()) {
            new RemoteInfoTask(new StreamErrorListener(this)).execute(currentStream.getUri());
        } else {
            handleStreamError(getString(R.string.error_accessing_audio_file));
        }
        // Returning true tells MediaPlayer the error is handled, so its completion callback does
        // not follow.
        return true;
    }

    void pause(boolean abandonFocus) {
        // Pausing happens only from Playing, and only when the wrapper allows PAUSE in its current
        // state. Otherwise just the focus handling below runs.
        if (playbackState == PlaybackState.Playing && player.isActionAllowed(MediaAction.PAUSE)) {
            player.pause();
            setPlaybackState(PlaybackState.Paused);
            updateNotification(buildNotificationText());
        }
        // A focus loss calls pause(false) to keep its focus request so focus can be regained,
        // while a user pause gives focus up.
        if (abandonFocus) {
            focusHelper.abandonFocus();
            audioFocus = AudioFocusState.NoFocusNoDuck;
        }
    }

    void stop() {
        onTrackStopped();
        player.reset();
        // Both items are cleared, so a later PLAY of the same index starts fresh instead of
        // resuming.
        currentItem = null;
        currentStream = null;
        setPlaybackState(PlaybackState.Stopped);
        // Screens are sent an empty title and position 0 so they clear their display.
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", ""));
        broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", 0));
        // Removes the foreground notification that updateNotification posted.
        stopForeground(true);
        focusHelper.abandonFocus();
        audioFocus = AudioFocusState.NoFocusNoDuck;
    }

    void skip() {
        // With no playlist or an empty one, NEXT is ignored.
        if (playlist != null && playlist.size() > 0) {
            playlist.next(AdvanceMode.MANUAL);
            // Starts whatever index next leaves current, even when that is the same track.
            startItem(playlist.getCurrentIndex());
        }
    }

    /**
     * The previous track; a playlist of one track starts it again.
     */
    void rewind() {
        if (playlist != null && playlist.size() > 1) {
            playlist.previous();
            startItem(playlist.getCurrentIndex());
        } else if (player.isActionAllowed(MediaAction.SEEK_TO)) {
            player.seekTo(0);
        }
    }

    public void resetPosition() {
        if (player.isActionAllowed(MediaAction.SEEK_TO)) {
            player.seekTo(0);
        }
        broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", 0));
    }

    /**
     * Plays the URL the intent carries as a playlist of its own.
     */
    void handleUrl(Intent intent) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.id = intent.getDataString();
        builder.source = intent.getDataString();
        builder.title = intent.getDataString();
        // The URL serves as id, location and title. The new one-track playlist replaces whatever
        // playlist a screen had set.
        playlist = new PlaylistExpander(intent.getDataString(), "").setTracks(Collections.singletonList(builder.build())).build();
        startItem(0);
    }

    final void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            // The playlist's copy changes before the broadcast, so a receiver that reads the
            // playlist already sees the new state.
            playlist.setPlaybackState(state);
        }
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
                .putExtra(EXTRA + "PLAYER_TYPE", playerType));
    }

    protected void onTrackStarted() {
        // A live stream gets status-page lookups. Any other non-asset track has its tags read,
        // from the cached file when there is one. An asset gets no lookup and keeps its playlist
        // title.
        if (currentStream.getSourceType().isLiveStream()) {
            requestStreamInfo(currentStream.getUri());
        } else if (!currentStream.isAsset()) {
            trackInfoTask = new MetadataLoadTask(new TitleListener(this));
            trackInfoTask.execute(getCachedPath(currentStream.getUri()));
        }
    }

    protected void onTrackChanged() {
        broadcastTrackChanged();
    }

    protected void onTrackStopped() {
        if (streamInfoTask != null) {
            streamInfoTask.cancel(true);
            streamInfoTask = null;
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        handler.removeCallbacks(streamInfoRequest);
        handler.removeCallbacks(metadataRequest);
        handler.removeCallbacks(startPlaybackRunnable);
        // Each new track starts with a full set of metadata retries.
        metadataRetryCount = 0;
    }

    /**
     * Past the end with repeat off playback stops; repeating one track plays it again.
     */
    protected void onTrackCompleted() {
        if (playlist != null) {
            playlist.next(AdvanceMode.AUTOMATIC);
            // A null current item after next means the playlist has run out, so playback stops.
            if (playlist.getCurrentItem() != null) {
                startItem(playlist.getCurrentIndex());
                return;
            }
        }
        stop();
    }

    protected void setTitle(String title) {
        // Keeps the current duration, so only the title changes.
        setTitleAndDuration(title, currentItem.duration);
    }

    protected void setTitleAndDuration(String title, long duration) {
        AudioItemBuilder builder = new AudioItemBuilder(currentItem);
        builder.title = title;
        // The duration is narrowed to int milliseconds; a value above Integer.MAX_VALUE wraps.
        builder.duration = (int) duration;
        // A new item replaces currentItem while currentStream is untouched, so refresh and play
        // still match against the playlist's item.
        currentItem = builder.build();
        updateNotification(buildNotificationText());
        broadcastTrackChanged();
    }

    String buildNotificationText() {
        // Example: a title Song while Playing shows Song followed by the playing text in
        // parentheses. While paused or preparing, only Song is shown.
        return playbackState == PlaybackState.Playing
                ? getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")"
                : getNowPlayingText();
    }

    void updateNotification(String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // Called on every text change: it posts or replaces notification NOTIFICATION_ID and keeps
        // the service in the foreground.
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true).build());
    }

    /**
     * Tells the screens of a new track or title; only NOW_PLAYING_TEXT_CHANGED reaches their title
     * view.
     */
    void broadcastTrackChanged() {
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    void handleStreamError(String message) {
        // Same teardown as stop, except that currentItem and currentStream are kept, so update can
        // restart the failed track.
        onTrackStopped();
        player.reset();
        setPlaybackState(PlaybackState.Stopped);
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
        stopForeground(true);
        focusHelper.abandonFocus();
        audioFocus = AudioFocusState.NoFocusNoDuck;
    }

    /**
     * The failed stream's server is online: it is restarted once; a second failure is an error.
     */
    void onStreamOnline() {
        accessError = true;
    }

    /**
     * Restarts the current track.
     */
    void update() {
        if (playlist != null && playlist.getCurrentItem() != null) {
            // startItem clears accessError, so it is saved first and put back afterwards,
            // surviving the restart.
            boolean restarted = accessError;
            startItem(playlist.getCurrentIndex());
            accessError = restarted;
        }
    }

    void requestStreamInfo(String url) {
        streamInfoTask = new RemoteInfoTask(new PlaybackResultListener(this));
        streamInfoTask.execute(url);
    }

    void clearStreamInfoTask() {
        streamInfoTask = null;
    }

    void scheduleStreamInfoRequest(String itemId, long delay) {
        // A request is scheduled only while the same track is still current; a result for an older
        // item is dropped.
        if (currentItem != null && currentItem.getId().equals(itemId)) {
            streamInfoRequest = new LoadTrackRunnable(this, currentStream.getUri());
            handler.postDelayed(streamInfoRequest, delay);
        }
    }

    void requestMetadata(String url) {
        // A lookup already running for the same URL is not started twice.
        if (metadataTask != null && url.equals(metadataTask.getStreamUrl())) {
            return;
        }
        metadataTask = new IcyMetadataTask(new StreamMetadataListener(this), METADATA_TIMEOUT);
        metadataTask.execute(url);
    }

    void clearMetadataTask() {
        metadataTask = null;
    }

    void scheduleMetadataRequest(String itemId, long delay) {
        if (currentItem != null && currentItem.getId().equals(itemId)) {
            metadataRequest = new SetTrackRunnable(this, currentStream.getUri());
            handler.postDelayed(metadataRequest, delay);
        }
    }

    void onMetadataFound() {
        metadataRetryCount = 0;
    }

    void onMetadataProcessed() {
    }

    void onTrackInfoProcessed() {
        trackInfoTask = null;
    }

    public void onFocusGained() {
        audioFocus = AudioFocusState.Focused;
        // Focus regained while playing restores full volume after ducking. A pause caused by focus
        // loss resumes, while a user pause stays paused.
        if (playbackState == PlaybackState.Playing) {
            player.setVolume(1f, 1f);
        } else if (pausedForFocus && playbackState == PlaybackState.Paused) {
            pausedForFocus = false;
            setPlaybackState(PlaybackState.Playing);
            startPlayback();
        }
    }

    public void onFocusLost(boolean canDuck) {
        audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (playbackState == PlaybackState.Playing) {
            if (canDuck) {
                player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            } else {
                // pause(false) keeps the focus request in place, so onFocusGained can still arrive
                // later.
                pause(false);
                pausedForFocus = true;
            }
        }
    }

    private void broadcast(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
        // to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
