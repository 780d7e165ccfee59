/*
 * A process-wide singleton that owns the push settings and a single-thread executor and drives
 * SPNS setup. initialize must come first: it stores the application context, loads the settings
 * (which also yields the logging flag) and checks GCM support. If a registration id already
 * exists, it queues a resync when the settings are dirty and then a ping. Tasks run one at a time
 * in submission order, so the resync finishes before the ping starts. registerWithSender asks GCM
 * for a registration id only when none exists yet.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * SpnsManager registers to SPNS and runs its server requests asynchronously.
 */
public class SpnsManager {

	private static SpnsManager instance;
	
	public static String pushReceivedAction 			= "hu.bririlio.spns.PUSHRECEIVED";
	public static String registrationFinishedAction 	= "hu.bririlio.spns.REGISTRATION_FINISHED";
	public static String unregistratedAction 			= "hu.bririlio.spns.UNREGISTRATED";
	public static String errorAction 					= "hu.bririlio.spns.ERROR";
	public static String notificationOpenedAction 		= "hu.bririlio.spns.NOTIFICATION_OPENED";
	public static String tagsUpdatedAction              = "hu.bririlio.spns.server.TAGSUPDATED";
	public static String errorDescriptionKey 			= "errorDesc";
	public static String alertKey 						= "alert";
	public static String deviceIdKey 					= "deviceId";
	static String notificationBuilderKey 				= "notificationBuilder";
	
	/**
	 * Set from the return value of PushPreferences.load; while false, most logging in these
	 * classes is skipped.
	 */
	static boolean loggingEnabled = false;
	
	private Context context;
	private PushPreferences settings;
	private ExecutorService executor;
	
	private SpnsManager() {
    }
	
	public static SpnsManager getInstance() {
		if( instance == null )
			synchronized ( SpnsManager.class ) {
				if( instance == null )
					instance = new SpnsManager();
			}
		return instance;
			
	}
	
	public static final void initialize(Context context) {
		// Only the first call does any work; later calls see the stored context and return.
		if( getInstance().context == null ) {
			getInstance().context = context.getApplicationContext();
			// The context must be set before getSettings runs, because getSettings builds
			// PushPreferences from it and caches the result.
			loggingEnabled = getInstance().getSettings().load();
			
			try {
				// These will throw exceptions if Google Play has no GCM
				//  capability or is missing/in the wrong state.
                GCMRegistrar.checkDevice( context );
				GCMRegistrar.checkManifest( context );
				
				String deviceId = GCMRegistrar.getRegistrationId( context );
				if( deviceId != null && deviceId.length() > 0 ) {
					// Update the server if necessary:
					if( getInstance().getSettings().isDirtyData() ) {
						if( loggingEnabled )
							Log.i( SpnsManager.class.getSimpleName(), 
									"Synchronize with the SPNS servers because the last attempt has been unsuccessful." );
						// The resync is queued only when the last registration exchange did not
						// end in a 200, 201 or 204 reply, since DeviceTokenTask then leaves the
						// dirty flag set.
						getInstance().runTask( 
							new DeviceTokenTask( context, deviceId, true ));
					}
					// Call the ping request:
					getInstance().runTask(
							new PingTask( context, deviceId ));
				}
				
			} catch(Exception ex) {
				// Reached by any exception from the GCM checks or from building tasks, such as
				// PingTask finding no app secret; initialization then just stops.
				if( loggingEnabled )
					Log.w( SpnsManager.class.getSimpleName(), 
						"Not registering into SPNS because Google Play Services is not available" );
			}			
		}
	}
	
	public static final void registerWithSender() {
		Context context = getInstance().context;
		
		// Don't register when the deviceId is already obtained:
		if( GCMRegistrar.getRegistrationId( context ).equals( "" )) {
			if( getInstance().getSettings().getGcmSender() != null ) {
				try {
					GCMRegistrar.register( context, 
						getInstance().getSettings().getGcmSender() );
				} catch(Exception ex) {
					if( loggingEnabled )
						Log.w( SpnsManager.class.getSimpleName(), 
							"Not registering into SPNS because Google Play Services is not available" );
				}
			} else {
				if( loggingEnabled )
					Log.e( SpnsManager.class.getSimpleName(), 
							"gcmSender is not defined in spns.properties!" );
			}
		}
	}
	
	static final void loadDebugFlag(Context context) {
		// Reads the logging flag with a fresh PushPreferences, without touching the singleton's
		// cached settings.
		loggingEnabled = new PushPreferences(context).load();
	}
	
	protected void runTask(SpnsHttpTask task) {
		// Created lazily on the first task; having a single thread means tasks never overlap.
		if( executor == null )
			executor = Executors.newSingleThreadExecutor();
		executor.execute( task );
	}
	
	public PushPreferences getSettings() {
		// Cached after the first call and built with whatever context is set at that moment.
		if( settings == null )
			settings = new PushPreferences(context);
		return settings;
	}
}
