package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Purpose: Manage local storage of playlists.
public class Radio9505_PlaylistManager extends IntentService {

	// States of loading, saving and expanding of playlists:
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * These three fields are volatile because onStartCommand runs on the main thread while
	 * onHandleIntent runs on the IntentService worker thread, and CANCEL reads them from the main
	 * thread.
	 */
	private volatile PlaylistFile	store;	
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;

// Constructors:

	public Radio9505_PlaylistManager() {
		// The name given to the superclass names the worker thread that runs onHandleIntent.
		super("Radio9505_PlaylistManager");
	}


// Methods:
	
	static boolean isExpanding( ContextWrapper context ) {
		return ( readStatus(context) == PlaylistStatus.EXPANDING );
	}

	/**
	 * EXPANDING counts as loading, so a caller waiting for a load also waits out an expansion.
	 */
	static boolean isLoading( ContextWrapper context ) {
		PlaylistStatus state = readStatus(context);
		return ( state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING );
	}

	/**
	 * EXPANDING counts as saving as well, because an expand request can end in a save.
	 */
	static boolean isSaving( ContextWrapper context ) {
		PlaylistStatus state = readStatus(context);
		return ( state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING );
	}

	/**
	 * Reads the status persisted by setStatus, so other components can query it without binding.
	 * The preferences file name must match the one in setStatus. Returns UNKNOWN when no status
	 * has been written yet.
	 */
	private static PlaylistStatus readStatus( ContextWrapper contextWrapper ) {
		
		PlaylistStatus state = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager", Context.MODE_PRIVATE);
		
		if ( preferences != null && preferences.contains("STATUS") ) {
			state = PlaylistStatus.valueOf( preferences.getString( "STATUS", PlaylistStatus.UNKNOWN.name()) );
		}
		
		return state;		
	}

	/**
	 * Returns null when the file is cancelled, failed, stale, missing or unreadable. The store
	 * goes into the field first so a CANCEL from onStartCommand can reach it during the read.
	 */
	private Playlist loadPlaylist( String playlistId, long maxAgeMillis ) {
		
		Playlist playlist = null;  
		
		store = new PlaylistFile();
		
		if ( store != null ) {
						
			// FileNotFoundException is caught ahead of its superclass IOException, so a missing
			// file reports NOT_FOUND rather than ERROR_LOADING.
			try {

				long currentTimeMillis = System.currentTimeMillis();
				
				// Open the stored playlist, then load its data.
				store.load( this, playlistId );
				if ( store.isFailed() ) setStatus( PlaylistStatus.ERROR_LOADING );
				if ( store.isCancelled() || store.isFailed() )			// Cancelled or failed?
					return null;

				long timeFetchedMillis = store.timestamp;
				// A maxAgeMillis of 0 or less turns off the age check. A negative age, where the
				// saved time is ahead of the clock, is treated as stale. With the one-day default
				// of 86400000, a file saved 90000000 ms ago is STALE.
				long playlistAgeMillis = currentTimeMillis - timeFetchedMillis;
				
				// Don't try to load playlist if it's too old...
				if ( maxAgeMillis > 0 && ( playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis ) ) {
													
					setStatus( PlaylistStatus.STALE );			
					return null;						
				}

				playlist = store.getPlaylist(this);
										
				setStatus( PlaylistStatus.FRESH );			

			} catch (FileNotFoundException e) {
				
				setStatus( PlaylistStatus.NOT_FOUND );

			} catch (IOException e) {
				
				e.printStackTrace();				
				setStatus( PlaylistStatus.ERROR_LOADING );
			}

		}

		return playlist;		
	}

	/**
	 * A null list, or a null or empty id, skips the write and reports ERROR_SAVING with an error
	 * broadcast. An IOException reaches the same ending.
	 */
	private void savePlaylist( Playlist list, String playlistId ) {
		
		if ( list != null && playlistId != null && !"".equals(playlistId) ) {		
						
			setStatus( PlaylistStatus.SAVING );			
			
			// The field is replaced so onDestroy can see this store. onDestroy leaves it running
			// while the status is SAVING.
			store = new PlaylistFile( list );
			
			if ( store == null )
				return;
				
			try {
											
				store.save( this, playlistId );

				// SAVED is set before the broadcast, so a receiver calling isSaving no longer sees
				// a save in progress.
				setStatus( PlaylistStatus.SAVED );															

				Intent broadcast = new Intent();			
				broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_SAVED" );			
				broadcast.addCategory( Intent.CATEGORY_DEFAULT );

				broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistId );
				
				sendBroadcast( broadcast );
				
				// This return skips the ERROR_SAVING ending below.
				return;
				
			} catch (IOException e) {
				
				e.printStackTrace();				
			}
					
		}

		setStatus( PlaylistStatus.ERROR_SAVING );			
		broadcastError( playlistId, null );
	}

	/**
	 * Keeps the in-memory status for the broadcasts and persists it for readStatus. commit writes
	 * synchronously, so the new value is visible as soon as this returns.
	 */
	private void setStatus( PlaylistStatus stateNew ) {
				
		this.status = stateNew;
		
		SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager", Context.MODE_PRIVATE );
		
		if ( prefs != null ) {
			
			SharedPreferences.Editor prefsEdit = prefs.edit();
			
			if ( prefsEdit != null ) {				
				prefsEdit.putString( "STATUS", stateNew.name() );
				prefsEdit.commit();				
			}
			
		}			
	}

	/**
	 * The STATUS extra is the current status, so callers set the failing status before calling
	 * this. Null ids are left out of the intent.
	 */
	private void broadcastError( String playlistId, String playlistIdExpanding ) {

		Intent broadcast = new Intent();			
		broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.ERROR" );			
		broadcast.addCategory( Intent.CATEGORY_DEFAULT );

		broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS", status.name() );
		if ( playlistId != null )
			broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistId );
		if ( playlistIdExpanding != null )
			broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST_ID", playlistIdExpanding );
		
		sendBroadcast( broadcast );		
	}


	@Override
	public void onCreate() {
	
		super.onCreate();
	}

	// Ensure any tasks are stopped and resources are released when the service is destroyed.
	@Override
	public void onDestroy() {
			
		// Cancel any playlist loading/decoding, unless a save is in progress?
		if ( status != PlaylistStatus.SAVING && store != null && ( store.isPending() || store.isRunning() ) )
			store.state = TaskState.CANCELLED;
		
		// Cancel any playlist expansion?
		if ( expander != null && ( expander.isPending() || expander.isRunning() ) )
			expander.cancel();
		
		// The cancels come before super.onDestroy, while the worker may still be inside
		// onHandleIntent.
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent requestIntent ) {
		
		if ( requestIntent != null ) {
		
			String action = requestIntent.getAction();
		
			if ( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.action.LOAD".equals(action) ) {
	
				setStatus( PlaylistStatus.LOADING );

				// A missing MAX_AGE extra defaults to 86400000 ms, which is 24 × 60 × 60 × 1000,
				// one day.
				String	playlistId = requestIntent.getStringExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME" );
				// Defaults to one day.
				long 	maxAgeMillis = requestIntent.getLongExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// Nothing to load?
				if ( playlistId == null || "".equals(playlistId) ) {

					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( playlistId, null );
					return;					
				}

				// Attempt to load the playlist from local storage.
				Playlist playlist = loadPlaylist( playlistId, maxAgeMillis );
				
				// Cancelled or is currently being cancelled or background task has been cancelled?
				if ( cancelled || ( store != null && store.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {

					// This check runs even when the load succeeded, so a cancelled request never
					// broadcasts playlist data.
					setStatus( PlaylistStatus.CANCELLED_LOADING );
					broadcastError( playlistId, null );
								
					return;
				}

				// The service loaded the playlist data?
				if ( playlist != null  ) {
					
					// Send the data back inside an intent broadcast to registered receivers.
					if ( playlist != null ) {
						
						Intent broadcast = new Intent();
						broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_LOADED" );
						broadcast.addCategory( Intent.CATEGORY_DEFAULT );
						
						broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist );
						broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistId );
						
						sendBroadcast( broadcast );				
					}
					
					return;
				}
				
				// Use a broadcast to notify the receiver that the playlist data wasn't loaded.
				Intent broadcast = new Intent();			
				broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );			
				broadcast.addCategory( Intent.CATEGORY_DEFAULT );

				// The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
				// ERROR_LOADING, which a store that reported failure itself also gives.
				broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS", status.name() );			
				broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistId );
				
				sendBroadcast( broadcast );
			
			} else if ( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.action.EXPAND".equals(action) ) {
				
				// While EXPANDING, isLoading and isSaving both return true.
				setStatus( PlaylistStatus.EXPANDING );
											
				Playlist outlineList = (Playlist) requestIntent.getParcelableExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST" );
				
				// Nothing to expand?
				if ( outlineList == null ) {
					
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
					return;
				}
				
				// The id is kept apart from the outline so every later error broadcast can name
				// the playlist.
				String outlineListId = outlineList.getId();

				// ID of resource containing playlist file URLs?			
				int filesResId = requestIntent.getIntExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID", 0 );
				// ID of resource containing playlist file titles?			
				int titlesResId = requestIntent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID", 0);
				// ID of resource containing playlist file descriptions?			
				int descriptionsResId = requestIntent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				// ID of resource containing playlist file types?			
				int trackTypesResId = requestIntent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
				// Are we saving the playlist elsewhere?			
				String savePlaylistAs = requestIntent.getStringExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME" );
				// An empty filename turns saving off. A null filename still reads the flag, and
				// savePlaylist then reports ERROR_SAVING.
				boolean	doSave = "".equals(savePlaylistAs) ? false : requestIntent.getBooleanExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				// Expand the outline playlist held in the request.
				Playlist expandedList = null;				
				
				if ( cancelled ) {
					
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, outlineList.getId() );
				
				} else {
					
					Resources appResources = getResources();
					if ( appResources != null ) {
			
						// The expander goes into the field so a CANCEL arriving during the build
						// can call cancel on it.
						expander = new PlaylistExpander( outlineList.getId(), outlineList.getTitle() );
						if ( expander != null ) {
		
							String[] fileUrls = appResources.getStringArray(filesResId);						
							String[] fileTitles = appResources.getStringArray(titlesResId);						
							String[] fileDescs = appResources.getStringArray(descriptionsResId);						
							String[] fileTypes = appResources.getStringArray(trackTypesResId);						
														
							// Fill the outline with the track lists from the application resources.
							expandedList = expander
												.setDescription( outlineList.getDescription() )
												.setType( outlineList.getType() )
												.setImage( outlineList.getImage() )
												.setGroup( outlineList.getGroup() )
												.setTracks( fileUrls, fileTitles, fileDescs, fileTypes )
												.build();
						}
					}
				}
					
				// Cancelled or is currently being cancelled?
				if ( expander != null && expander.isCancelled() ) {
					
					// A cancelled expander wins over a built list, so a list finished after CANCEL
					// is not broadcast.
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, outlineListId );
									
				} else if ( expandedList != null  ) {

					// Notify the observing activity of the expanded playlist.
					setStatus( PlaylistStatus.EXPANDED );
											
					// Send the expanded playlist and its ID in a broadcast message.
					if ( expandedList != null ) {
						
						Intent broadcast = new Intent();			
						broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );			
						broadcast.addCategory( Intent.CATEGORY_DEFAULT );
						
						broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", expandedList );
						broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST_ID", expandedList.getId() );
						
						sendBroadcast( broadcast );

					}

					// The save runs after the EXPANDED broadcast, moving the status on to SAVING
					// and then SAVED or ERROR_SAVING.
					if ( doSave )
						savePlaylist( expandedList, savePlaylistAs );
					
				} else if ( status != PlaylistStatus.CANCELLED_EXPANDING ) {
					
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, outlineListId );						
				}
			
			} else if ( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.action.SAVE".equals(action) ) {
		
				// This marks SAVING even when the inputs are invalid, in which case savePlaylist
				// moves straight to ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING );

				// Playlist being saved and the local filename to save it as.
				savePlaylist(
						(Playlist)requestIntent.getParcelableExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST" ), 
						requestIntent.getStringExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME" ) 
				);
			
			} else if ( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.action.CANCEL".equals(action) ) {

				// Cancellation is handled in onStartCommand.
			}

		}
	}

	/**
	 * This runs on the main thread before the intent is queued, so CANCEL takes effect while an
	 * earlier request is still in onHandleIntent. The CANCEL intent is still queued and does
	 * nothing there.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		
		if ( intent != null ) {
			
			String action = intent.getAction();
			
			if ( "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.action.CANCEL".equals(action) ) {
												
				// Nothing in this class clears the flag, so later LOAD and EXPAND requests handled
				// by this instance report cancellation.
				cancelled = true;
				
				// Cancel any playlist loading/decoding?
				if ( store != null )
					store.state = TaskState.CANCELLED;
				
				// Cancel any playlist expansion?
				if ( expander != null )
					expander.cancel();

				// Stops the service without a start id, and onDestroy then cancels whatever store
				// or expander is still pending or running.
				stopSelf();
								
				return super.onStartCommand(intent, flags, startId);
			}
		} 
		
		return super.onStartCommand(intent, flags, startId);
	}

}
