/*
 * Supplies the device behaviour the radio tests need on top of Robolectric. The constructor mounts
 * external storage, makes every media source playable, creates one AudioService and one
 * AudioCacheService, and registers a binder so that binding to AudioService returns that one
 * instance. settle() then plays the part of the system: it repeatedly drains the main looper and
 * runs each started service through start(), until nothing new is started. Screens and the test
 * therefore share a single AudioService, and the test can read the service's state after a tap.
 */
package com.mivorio.dev133737.app131212;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's part that Robolectric leaves out: storage is mounted, every source plays, bound
 * services are created and handed to their clients, and started services are run.
 */
final class Phone
{
	/**
	 * Kept to read the started-service queue from its shadow.
	 */
	private final Application app;
	final AudioService audioService;
	final AudioCacheService cacheService;

	Phone(Application app)
	{
		this.app = app;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every source reports a duration of 3600000 ms and finishes preparing after 100 ms, so
		// any stream URL can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
		cacheService = AudioServiceTest.registerCacheService(app);
		audioService = Robolectric.buildService(AudioService.class).create().get();
		// A bindService call with an intent matching this one receives a ServiceBinder around
		// audioService instead of a new instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.mivorio.dev133737.app131212.audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), new ServiceBinder(audioService));
	}

	/** Runs what was started and delivers the results, until the program is quiet. */
	void settle()
	{
		// Capped at 20 rounds so that services which keep starting one another cannot loop
		// forever; each round first delivers posted results, which may start more services.
		for(int round = 0; round < 20; round++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if(intent == null)
				return;
			start(intent);
		}
	}

	/** A binding also lands among the started services; a service is only started with an action. */
	@SuppressWarnings("unchecked")
	private void start(Intent intent)
	{
		// Intents with no component cannot be mapped to a class and are skipped.
		if(intent.getComponent() == null)
			return;
		try
		{
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			// Both audio services are sent to the shared instances so their state stays visible to
			// the test; any IntentService gets a fresh instance and is handled synchronously on
			// this thread.
			if(type == AudioService.class && intent.getAction() != null)
				audioService.onStartCommand(intent, 0, 1);
			else if(type == AudioCacheService.class && intent.getAction() != null)
				cacheService.onStartCommand(intent, 0, 1);
			else if(IntentService.class.isAssignableFrom(type))
				Robolectric.buildIntentService((Class<? extends IntentService>)type, intent).create().handleIntent();
		}
		catch(ClassNotFoundException e)
		{
			// An unknown component class means the program named a service that does not exist, so
			// the test fails.
			throw new AssertionError(e);
		}
	}
}
