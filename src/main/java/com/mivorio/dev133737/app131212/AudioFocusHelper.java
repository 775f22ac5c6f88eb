package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
  AudioManager audioManager;
  AudioFocusCallback callback;

  public AudioFocusHelper(Context context, AudioFocusCallback callback) {
    this.audioManager =
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    this.callback = callback;
  }

  /** Requests audio focus. Returns whether request was successful or not. */
  public boolean requestFocus(int duration) {
    // Focus is always requested for the music stream; duration is one of the AudioManager
    // AUDIOFOCUS_GAIN hints.
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, duration);
  }

  /** Abandons audio focus. Returns whether request was successful or not. */
  public boolean abandonFocus() {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
  }

  /**
   * Called by AudioManager on audio focus changes. Relays the change to the callback.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    // Without a callback, every focus change is ignored.
    if (callback == null) return;
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        callback.onFocusGained();
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
      // Permanent and transient loss both report canDuck false; only the duck case passes true.
      // Any other code is ignored.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        callback.onFocusLost(false);
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        callback.onFocusLost(true);
        break;
    }
  }
}
