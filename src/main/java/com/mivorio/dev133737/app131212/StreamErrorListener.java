/*
 * Checks stream info before playback. Missing or empty info, or a set access error, reports an
 * access error; an offline stream reports an offline error; otherwise focus is released, the state
 * is reset and playback is started shortly after.
 */
package com.mivorio.dev133737.app131212;

final class StreamErrorListener implements StreamInfoCallback {
	final AudioService service;

	StreamErrorListener(AudioService service) {
		this.service = service;
	}

	@Override
	public void onStreamInfoReceived(StreamInfo info) {
		if(info != null && info != StreamInfo.empty()) {
			if(!info.isOnline()) {
				this.service.handleStreamError(this.service.getString(R.string.shoutcast_stream_offline));
			} else if(!this.service.accessError) {
				// The playback start runs 100 ms later, after focus has been abandoned and the
				// state set to Stopped below.
				this.service.handler.postDelayed(this.service.startPlaybackRunnable, 100L);
				this.service.focusHelper.abandonFocus();
				this.service.playbackState = PlaybackState.Stopped;
				this.service.onStreamOnline();
			} else {
				this.service.handleStreamError(this.service.getString(R.string.error_accessing_audio_file));
			}
		} else {
			this.service.handleStreamError(this.service.getString(R.string.error_accessing_audio_file));
		}
	}
}
