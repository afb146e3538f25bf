/*
 * Hosts the tabbed web app. On creation it starts analytics and crash reporting, defines four tab
 * sections and makes them the navigation root with BaseSectionController as the default
 * controller. It may then prompt a user with no stored token to log in on the third tab. When
 * Bluetooth LE is supported, it starts and binds BluetoothService and switches it between
 * foreground and background mode as the activity resumes and pauses. While resumed, it listens for
 * local "response-api" broadcasts and shows self-dismissing dialogs for them. share runs
 * ShareNetworkTask off the main thread and shows the server's reply.
 */
package com.evnemex.azerbaijanpavilion;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;
import com.evnemex.azerbaijanpavilion.utils.BLE;
import com.evnemex.azerbaijanpavilion.utils.BluetoothService;
import com.evnemex.azerbaijanpavilion.utils.SharedStorage;
import com.evnemex.azerbaijanpavilion.utils.WebServiceAccessor;

import io.fabric.sdk.android.Fabric;

import it.zalvora.axemas.AXMActivity;
import it.zalvora.axemas.NavigationSectionsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AXMActivity {
	private String userToken;
	/**
	 * Tab descriptors holding url, icon and tag, filled in onCreate. They are public so that
	 * bridge handlers can navigate to tab3.
	 */
	public JSONObject tab1 = new JSONObject();
	public JSONObject tab2 = new JSONObject();
	public JSONObject tab3 = new JSONObject();
	public JSONObject tab4 = new JSONObject();

	/**
	 * Whether the login prompt may be shown. The value survives recreation through
	 * onSaveInstanceState.
	 */
	Boolean askForRegistration = false;
	public MobileAppTracker mobileAppTracker = null;

	/**
	 * Stays null until the service connection delivers the binder, so every caller checks it
	 * first.
	 */
	private BluetoothService bluetoothService;

	protected static final String TAG = "BluetoothService";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());
        Fabric.with(this, new Crashlytics());

		// onResume uses the tracker, so it must be initialised here before the first resume.
		mobileAppTracker = MobileAppTracker.init(getApplicationContext(),getString(R.string.advertiser_ID), getString(R.string.conversion_key));

		//Inizializza il tab per il controller base
		try {
            // The first tab loads a page bundled under www/ for the language resource. The other
            // three load remote pages in that language.
            tab1.put("url", "www/" + getString(R.string.lang) + "/home.html").put("icon",R.drawable.tab1).put("tag", "A");
            tab2.put("url", "https://m.showcase.example/" + getString(R.string.lang) + "/padiglione").put("icon",R.drawable.tab2).put("tag", "B");
            tab3.put("url", "https://www.showcase.example/" + getString(R.string.lang) + "/my-treasure").put("icon",R.drawable.tab3).put("tag", "C");
            tab4.put("url", "https://m.showcase.example/" + getString(R.string.lang) + "/info").put("icon",R.drawable.tab4).put("tag", "D");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Configura un controller di default per questo activity
		NavigationSectionsManager.registerDefaultController(this, BaseSectionController.class);
		// The root sections are built only on a fresh start, not when the activity is recreated
		// from saved state.
		if(savedInstanceState == null){
			NavigationSectionsManager.makeApplicationRootController(this, tab1, tab2, tab3, tab4);		
		}
		
		
		LinearLayout tabBar = findViewById(R.id.tabs);
		tabBar.setBackgroundColor(Color.parseColor("#cccccc"));

		userToken = SharedStorage.getValueForKey(this, "user-token");
		// On a fresh start the prompt is allowed unless the launch intent explicitly carries
		// askForRegistration false. For example, no extras at all, or extras without the key, both
		// give true.
		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras();
	        if(extras != null) {
	        	if(getIntent().hasExtra("askForRegistration")){
	        		if(extras.getBoolean("askForRegistration")){
	        			askForRegistration = true;
	        		}
	        	}
	        	else{
	        		askForRegistration = true;
	        	}
	        }
	        else{
	        	askForRegistration = true;
	        }
		}
		else{
			// After recreation the saved value is used, so a rotation cannot change the decision.
			askForRegistration = (Boolean)savedInstanceState.getSerializable("askForRegistration");
		}

		// The prompt appears only when no token is stored. It cannot be cancelled by back or an
		// outside touch, so the user must press one of the two buttons.
		if (userToken.length() == 0 && askForRegistration)
		{
			new AlertDialog.Builder(this)
			.setMessage(R.string.login_message)
			.setTitle(R.string.login_title)
			.setNegativeButton(R.string.login_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}} )
			.setPositiveButton(R.string.login_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					//Settiamo manualmente il Tab Attivo, in quanto alla navigazione con le API AXEMAS non porta in automatico il tab a punto in altra maniera
					//rispetto al pulsante tab
					ViewGroup tabBar = findViewById(R.id.tabs);
					
					for (int i = 0; i < tabBar.getChildCount(); i++) {
						tabBar.getChildAt(i).setSelected(false);
					}
					
					NavigationSectionsManager.goTo(MainActivity.this, tab3);
					
					// Index 2 marks the third tab as selected, to match tab3.
					tabBar.getChildAt(2).setSelected(true);
				}
			})
			.setCancelable(false)
			.create()
			.show();
		}

		// Bind service and start it
        if (isBLESupported()) {
            Intent gattServiceIntent = new Intent(this, BluetoothService.class);
            // bluetoothService is still null during onCreate, so this always runs when LE is
            // supported. startService keeps the service alive beyond the binding, and flag 0 binds
            // without creating it.
            if (bluetoothService == null) {
                startService(gattServiceIntent);
                bindService(new Intent(this, BluetoothService.class), mConnection, 0);
            }
        }
	}

    private boolean isBLESupported() {
        return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

	//Il bridge chiama in questo metodo il proprio send del social
	public void share(String url)
	{
		// The url goes to the constructor rather than to execute, and the network call runs on a
		// background thread.
		new ShareNetworkTask(url).execute();
	}

	@Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        // Saved so that onCreate restores the same prompt decision after recreation.
        savedInstanceState.putSerializable("askForRegistration", askForRegistration );
        super.onSaveInstanceState( savedInstanceState );
    }

	@Override
	protected void onResume() {
		super.onResume();

		//Facebook
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));

		//MAT
		mobileAppTracker.setReferralSources(this);
		mobileAppTracker.measureSession();

		BLE.activeBLE();

		Log.i(TAG, "MAIN activeForegroundMode");
		if (bluetoothService != null) {
			// Null until the binding completes. In that case onServiceConnected switches to
			// foreground mode itself.
			bluetoothService.activeForegroundMode();
		}

		//Request API
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("response-api"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "MAIN activeBackgroundMode");
		if (bluetoothService != null) {
			bluetoothService.activeBackgroundMode();
		}

		//Request API
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.myReceiver);
		//Facebook
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		// Bound in onCreate under the same condition.
		if (isBLESupported()) {
			unbindService(mConnection);
		}
		super.onDestroy();
	}

	/**
	 * mostra un popup per 5 secondi
	 *
	 * @param alert
     */
	private void showDialogWithAutoDismiss(final AlertDialog alert) {
		// Shows the dialog and schedules its dismissal after 5 * 1000 ms. Dismissing it earlier
		// removes the pending runnable, so the runnable never runs on an already closed dialog.
		alert.show();
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (alert.isShowing()) {
					alert.dismiss();
				}
			}
		};

		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacks(runnable);
			}
		});

		handler.postDelayed(runnable, 5 * 1000);
	}
	// work with API request on share
	public class ShareNetworkTask extends AsyncTask<String, Void, JSONObject> {

		private final String url;

		public ShareNetworkTask(String url) {
			this.url = url;
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Read at share time, so a token saved later through the bridge is sent too.
			return WebServiceAccessor.INSTANCE.shareContent(SharedStorage.getValueForKey(MainActivity.this, "user-token"), url, getString(R.string.lang));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Only status 0 shows the server's data.message in a dialog. Any other status, or a
			// missing key, shows nothing.
			try {
				Log.e("azerbaijan",result.toString());
				if (result.getInt("status") == 0) { // 0 = OK from API
					JSONObject data = result.getJSONObject("data");
					String message = data.getString("message");
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
					alertDialog.setMessage(message).setTitle("").setPositiveButton("OK", null).create().show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}//end class ShareNetworkTask

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast requires the service's binder to be a BleLocalBinder.
            BluetoothService.BleLocalBinder binder = (BluetoothService.BleLocalBinder) rawBinder;
            bluetoothService = binder.getService();
			// Covers the case where onResume ran before the binding completed and so skipped the
			// switch.
			bluetoothService.activeForegroundMode();
		}

		public void onServiceDisconnected(ComponentName classname) {
		}
	};

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("BluetoothService", "received data " + intent.getExtras());
			// Each broadcast must carry extras. action selects the dialog, message is its text,
			// and target is the url loaded for a jump.
			String action = intent.getExtras().getString("action");
			String message = intent.getExtras().getString("message");
			final String target = intent.getExtras().getString("target");

			// A jump asks first. OK loads target through activityLoadContent; Cancel or the 5
			// second timeout does nothing.
			if ("jump".equals(action)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setMessage(message).setTitle("")
							.setPositiveButton(getString(R.string.login_ok),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									JSONObject json = new JSONObject();
									try {
										json.put("url", target);
										MainActivity.this.activityLoadContent(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							})
							.setNegativeButton(getString(R.string.login_cancel), null);

				AlertDialog alert = alertDialog.create();
				showDialogWithAutoDismiss(alert);

			} else if ("message".equals(action)) {
				// A plain message has only an OK button and also closes after 5 seconds. Any other
				// action shows nothing.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setMessage(message).setTitle("").setPositiveButton(getString(R.string.login_ok), null);
				AlertDialog alert = alertDialog.create();
				showDialogWithAutoDismiss(alert);
			}
		}
	};
}
