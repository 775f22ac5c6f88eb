/*
 * Runs a background service that takes LOAD, EXPAND, SAVE and CANCEL requests for playlists,
 * handles the first three one at a time on a worker thread, and answers each through a broadcast.
 * LOAD reads a stored PlaylistFile and rejects it if it is older than a maximum age. EXPAND builds
 * a full playlist from an outline plus four string-array resources, then may save it. SAVE writes
 * a playlist under a filename. Every step records a PlaylistStatus both in a field and in private
 * shared preferences; the static query methods read the preferences, and error broadcasts report
 * the field. CANCEL is acted on in onStartCommand on the main thread, and the worker checks for it
 * after its blocking steps.
 */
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
public class Radio9511_PlaylistManager extends IntentService {

	// States of loading, saving and expanding of playlists:
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Holds the file object of the current load or save, so a cancel request or onDestroy can mark
	 * it cancelled from the main thread; volatile because the worker thread replaces it.
	 */
	private volatile PlaylistFile	store;	
	private volatile PlaylistExpander expander;
	/**
	 * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled by this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;

// Constructors:

	public Radio9511_PlaylistManager() {
		super("Radio9511_PlaylistManager");
	}


// Methods:
	
	static boolean isExpanding( ContextWrapper context ) {
		// Reads the persisted status rather than the field, so any component with a context can
		// ask, even without a reference to the running service.
		return ( readStatus(context) == PlaylistStatus.EXPANDING );
	}

	static boolean isLoading( ContextWrapper context ) {
		PlaylistStatus state = readStatus(context);
		// EXPANDING also counts as loading here and as saving in isSaving, because an expansion
		// may end with a save.
		return ( state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING );
	}

	static boolean isSaving( ContextWrapper context ) {
		PlaylistStatus state = readStatus(context);
		return ( state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING );
	}

	private static PlaylistStatus readStatus( ContextWrapper contextWrapper ) {
		
		PlaylistStatus state = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager", Context.MODE_PRIVATE);
		
		if ( preferences != null && preferences.contains("STATUS") ) {
			// The contains check means the UNKNOWN default is used only when no status was ever
			// written.
			state = PlaylistStatus.valueOf( preferences.getString( "STATUS", PlaylistStatus.UNKNOWN.name()) );
		}
		
		return state;		
	}

	private Playlist loadPlaylist( String playlistId, long maxAgeMillis ) {
		
		Playlist playlist = null;  
		
		// Replacing the shared store lets a cancel that arrives mid-load reach this load.
		store = new PlaylistFile();
		
		if ( store != null ) {
						
			try {

				long currentTimeMillis = System.currentTimeMillis();
				
				// Open the stored playlist, then load its data.
				store.load( this, playlistId );
				// A failed load records ERROR_LOADING, but a cancelled one leaves LOADING in place
				// for onHandleIntent's cancellation check to overwrite.
				if ( store.isFailed() ) setStatus( PlaylistStatus.ERROR_LOADING );
				if ( store.isCancelled() || store.isFailed() )			// Cancelled or failed?
					return null;

				long timeFetchedMillis = store.timestamp;
				// Example: with the default maximum of 86400000 ms, a file fetched 25 hours ago
				// has an age of 90000000 and is STALE; a timestamp in the future gives a negative
				// age and is STALE as well, while a maximum of 0 or less turns the age check off.
				long playlistAgeMillis = currentTimeMillis - timeFetchedMillis;
				
				// Don't try to load playlist if it's too old...
				if ( maxAgeMillis > 0 && ( playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis ) ) {
													
					setStatus( PlaylistStatus.STALE );			
					return null;						
				}

				playlist = store.getPlaylist(this);
										
				setStatus( PlaylistStatus.FRESH );			

			} catch (FileNotFoundException e) {
				
				// A missing file is told apart from other read errors, so receivers of
				// PLAYLIST_NOT_LOADED can tell NOT_FOUND from ERROR_LOADING.
				setStatus( PlaylistStatus.NOT_FOUND );

			} catch (IOException e) {
				
				e.printStackTrace();				
				setStatus( PlaylistStatus.ERROR_LOADING );
			}

		}

		return playlist;		
	}

	private void savePlaylist( Playlist list, String playlistId ) {
		
		if ( list != null && playlistId != null && !"".equals(playlistId) ) {		
						
			setStatus( PlaylistStatus.SAVING );			
			
			// The store now holds the save, and onDestroy leaves it running while the status is
			// SAVING.
			store = new PlaylistFile( list );
			
			if ( store == null )
				return;
				
			try {
											
				store.save( this, playlistId );

				// SAVED is recorded before the broadcast, so a receiver that queries the status
				// sees the save as finished.
				setStatus( PlaylistStatus.SAVED );															

				Intent broadcast = new Intent();			
				broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_SAVED" );			
				broadcast.addCategory( Intent.CATEGORY_DEFAULT );

				broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistId );
				
				sendBroadcast( broadcast );
				
				return;
				
			} catch (IOException e) {
				
				e.printStackTrace();				
			}
					
		}

		// Reached for a null or empty filename, a null playlist, or an IOException from the write.
		setStatus( PlaylistStatus.ERROR_SAVING );			
		broadcastError( playlistId, null );
	}

	private void setStatus( PlaylistStatus stateNew ) {
				
		this.status = stateNew;
		
		SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager", Context.MODE_PRIVATE );
		
		if ( prefs != null ) {
			
			SharedPreferences.Editor prefsEdit = prefs.edit();
			
			if ( prefsEdit != null ) {				
				prefsEdit.putString( "STATUS", stateNew.name() );
				// commit writes synchronously, so the new status is visible to readStatus callers
				// as soon as this returns.
				prefsEdit.commit();				
			}
			
		}			
	}

	private void broadcastError( String playlistId, String playlistIdExpanding ) {

		Intent broadcast = new Intent();			
		broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.ERROR" );			
		broadcast.addCategory( Intent.CATEGORY_DEFAULT );

		// Reports the current status field, so every caller sets its error status before calling
		// this method.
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
		
		// This runs after stopSelf from a cancel request, as well as when the work queue empties.
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent requestIntent ) {
		
		if ( requestIntent != null ) {
		
			String action = requestIntent.getAction();
		
			if ( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.action.LOAD".equals(action) ) {
	
				setStatus( PlaylistStatus.LOADING );

				String	playlistId = requestIntent.getStringExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME" );
				// Defaults to one day.
				long 	maxAgeMillis = requestIntent.getLongExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// Nothing to load?
				if ( playlistId == null || "".equals(playlistId) ) {

					// Status is set before broadcastError because the broadcast carries the status
					// field.
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( playlistId, null );
					return;					
				}

				// Attempt to load the playlist from local storage.
				Playlist playlist = loadPlaylist( playlistId, maxAgeMillis );
				
				// Cancelled or is currently being cancelled or background task has been cancelled?
				if ( cancelled || ( store != null && store.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {

					// This check comes after the load so that a cancel arriving during it wins:
					// even a successfully loaded playlist is dropped. An expander left from an
					// earlier EXPAND in this instance also counts.
					setStatus( PlaylistStatus.CANCELLED_LOADING );
					broadcastError( playlistId, null );
								
					return;
				}

				// The service loaded the playlist data?
				if ( playlist != null  ) {
					
					// Send the data back inside an intent broadcast to registered receivers.
					if ( playlist != null ) {
						
						Intent broadcast = new Intent();
						broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_LOADED" );
						broadcast.addCategory( Intent.CATEGORY_DEFAULT );
						
						broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist );
						broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistId );
						
						sendBroadcast( broadcast );				
					}
					
					return;
				}
				
				// Use a broadcast to notify the receiver that the playlist data wasn't loaded.
				Intent broadcast = new Intent();			
				broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );			
				broadcast.addCategory( Intent.CATEGORY_DEFAULT );

				// Carries whatever loadPlaylist last recorded, such as STALE, NOT_FOUND or
				// ERROR_LOADING, so receivers know why nothing came back.
				broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS", status.name() );			
				broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistId );
				
				sendBroadcast( broadcast );
			
			} else if ( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.action.EXPAND".equals(action) ) {
				
				setStatus( PlaylistStatus.EXPANDING );
											
				Playlist outlineList = (Playlist) requestIntent.getParcelableExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST" );
				
				// Nothing to expand?
				if ( outlineList == null ) {
					
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
					return;
				}
				
				// Captured before expansion so the error broadcasts below can name the outline
				// even when no expanded list exists.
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
				// An empty filename turns saving off whatever the flag says; a null filename
				// leaves the decision to the flag, and savePlaylist then reports ERROR_SAVING.
				boolean	doSave = "".equals(savePlaylistAs) ? false : requestIntent.getBooleanExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				// Expand the outline playlist held in the request.
				Playlist expandedList = null;				
				
				if ( cancelled ) {
					
					// expandedList stays null here, so the final else-if below sees
					// CANCELLED_EXPANDING and sends no second error.
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, outlineList.getId() );
				
				} else {
					
					Resources appResources = getResources();
					if ( appResources != null ) {
			
						// Stored in the field before the slow work so a cancel request can reach
						// it while it runs.
						expander = new PlaylistExpander( outlineList.getId(), outlineList.getTitle() );
						if ( expander != null ) {
		
							// Each of the four extras must name a string-array resource; 0 is not
							// a valid resource ID.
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
					
					// Covers a cancel that arrived while build was running, and discards any list
					// it produced.
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, outlineListId );
									
				} else if ( expandedList != null  ) {

					// Notify the observing activity of the expanded playlist.
					setStatus( PlaylistStatus.EXPANDED );
											
					// Send the expanded playlist and its ID in a broadcast message.
					if ( expandedList != null ) {
						
						Intent broadcast = new Intent();			
						broadcast.setAction( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );			
						broadcast.addCategory( Intent.CATEGORY_DEFAULT );
						
						broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", expandedList );
						broadcast.putExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST_ID", expandedList.getId() );
						
						sendBroadcast( broadcast );

					}

					// The save runs only after the EXPANDED broadcast, so the status moves
					// EXPANDED, SAVING, then SAVED or ERROR_SAVING.
					if ( doSave )
						savePlaylist( expandedList, savePlaylistAs );
					
				} else if ( status != PlaylistStatus.CANCELLED_EXPANDING ) {
					
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, outlineListId );						
				}
			
			} else if ( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.action.SAVE".equals(action) ) {
		
				// savePlaylist sets SAVING again only for valid arguments, so this line makes sure
				// the status is SAVING even before those checks run.
				setStatus( PlaylistStatus.SAVING );

				// Playlist being saved and the local filename to save it as.
				savePlaylist(
						(Playlist)requestIntent.getParcelableExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST" ), 
						requestIntent.getStringExtra( "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME" ) 
				);
			
			} else if ( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.action.CANCEL".equals(action) ) {

				// Cancellation is handled in onStartCommand.
			}

		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		
		if ( intent != null ) {
			
			String action = intent.getAction();
			
			if ( "com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.action.CANCEL".equals(action) ) {
												
				// Runs on the main thread while the worker may be blocked, which is why
				// cancellation happens here instead of waiting in the queue behind earlier
				// requests.
				cancelled = true;
				
				// Cancel any playlist loading/decoding?
				if ( store != null )
					store.state = TaskState.CANCELLED;
				
				// Cancel any playlist expansion?
				if ( expander != null )
					expander.cancel();

				// Stops the service once this cancel request is handled, so onDestroy follows and
				// cancels anything still running.
				stopSelf();
								
				// The cancel intent is still passed on, so it reaches the empty CANCEL branch of
				// onHandleIntent in its turn.
				return super.onStartCommand(intent, flags, startId);
			}
		} 
		
		return super.onStartCommand(intent, flags, startId);
	}

}
