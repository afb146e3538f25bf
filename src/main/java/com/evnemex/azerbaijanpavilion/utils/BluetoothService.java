/*
 * Scans for beacons of one region, reports them to the server, and passes the server's reply on as
 * in-process broadcasts. onCreate configures and binds the beacon manager. Once the manager
 * connects, onBeaconServiceConnect installs the notifiers and starts monitoring. Entering the
 * region starts ranging, and each ranging result refills beaconMap and posts sendBeaconActivity.
 * That runnable turns the map into a JSON list and starts AsyncSendBeacons, whose reply with
 * status 0 becomes a "response-api" broadcast. Bound clients switch scanning on and off through
 * activeForegroundMode and activeBackgroundMode.
 */
package com.evnemex.azerbaijanpavilion.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evnemex.azerbaijanpavilion.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class BluetoothService extends Service implements BeaconConsumer {
    protected static final String TAG = "BluetoothService";
    /**
     * Parsed into the region's first identifier, so only beacons carrying this value are monitored
     * and ranged.
     */
    private final String BEACON_UUID = "B4ADD304-0252-9CF1-5632-9A3BF96F7F10";
    /**
     * A beacon whose RSSI is 0 or at or below this value is dropped; for example, -60 is kept.
     */
    private final int DEFAULT_MIN_RSSI = -750;

    private final IBinder mBinder = new BleLocalBinder();

    private BeaconManager beaconManager;
    private Region        azerbaijan_region;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * service.
     */
    private Handler            handler   = new Handler();
    /**
     * Keyed by RSSI, so iteration runs from the lowest value to the highest, and two beacons with
     * the same RSSI keep only the one put last.
     */
    private Map<Integer,Beacon> beaconMap;
    public Context appContext;
    public BluetoothService(){

        this.beaconMap = new TreeMap<Integer, Beacon>();
    }



    /**
     * Clients receive a BleLocalBinder whose getService returns this instance, so they can call
     * the scan-mode methods directly.
     */
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind :"+intent);
        return this.mBinder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate ");
        // Kept so the background request and the broadcasts can reach resources and
        // LocalBroadcastManager from outside the service's own methods.
        appContext =  this.getApplication();
        // Sent through broadcastNotify, so receivers get "jump" about one second later, with an
        // empty extras Bundle.
        broadcastNotify(appContext, "jump", new Bundle());
        Log.i(TAG, "azerbaijan_beacon_uuid : "+this.BEACON_UUID);
        // The two null identifiers leave the other identifier fields unconstrained, so any values
        // match.
        this.azerbaijan_region  = new Region("azerbaijan", Identifier.parse(this.BEACON_UUID), null, null);
        this.beaconManager = BeaconManager.getInstanceForApplication(this);
        // Both periods are in milliseconds: a 4100 ms scan followed by a 4000 ms pause.
        this.beaconManager.setForegroundBetweenScanPeriod(4000l);
        this.beaconManager.setForegroundScanPeriod(4100l);

        // Without this parser the library would not recognise frames of this layout, so the region
        // would never see them.
        this.beaconManager.getBeaconParsers().add(new BeaconParser().
            setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Binding completes asynchronously; the manager calls onBeaconServiceConnect once it is
        // ready.
        this.beaconManager.bind(this);
        startScan();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Asks the system to restart the service after it is killed and to deliver the last intent
        // again.
        return START_REDELIVER_INTENT;
    }


    @Override
    public void onDestroy() {
        this.beaconManager.unbind(this);
        super.onDestroy();
    }

    /**
     * Binds again and starts monitoring. Ranging begins only later, when didEnterRegion fires.
     */
    public void startScan() {
        try {
            Log.i(TAG, "startScan");
            this.beaconManager.bind(this);
            this.beaconManager.startMonitoringBeaconsInRegion(azerbaijan_region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops ranging before monitoring and only then unbinds, so no new results arrive after this
     * call.
     */
    public void stopScan() {
        try {
            Log.i(TAG, "stopScan");
            this.beaconManager.stopRangingBeaconsInRegion(azerbaijan_region);
            this.beaconManager.stopMonitoringBeaconsInRegion(azerbaijan_region);
            this.beaconManager.unbind(this);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void activeForegroundMode(){
        Log.i(TAG, "activeForegroundMode");
        this.startScan();
    }
    public void activeBackgroundMode(){
        Log.i(TAG, "activeBackgroundMode");
        this.stopScan();
    }

    public class BleLocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }


    @Override
    public void onBeaconServiceConnect() {
        this.beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // reset map
                beaconMap = new TreeMap<Integer, Beacon>();

                // An empty result leaves the map empty and posts nothing.
                if (beacons.size() > 0) {
                    for (Beacon beacon : beacons) {
                        // Worked case: RSSI 0 is skipped, RSSI -80 is stored under key -80.
                        if(beacon.getRssi() == 0 || beacon.getRssi() <= DEFAULT_MIN_RSSI){
                            // skip beacons without RSSI or with RSSI not above DEFAULT_MIN_RSSI
                        }else {
                            beaconMap.put(beacon.getRssi(), beacon);
                        }

                    }
                    Log.i(TAG, "Beacons find : " + beaconMap);
                    // The runnable reads the beaconMap field when it runs rather than a copy, so a
                    // later ranging result that arrives first replaces what it sends.
                    handler.post(sendBeaconActivity);
                }
            }
        });

        this.beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.i(TAG, "I just saw a beacon named | " + region.getUniqueId() + " | for the first time!" );
                Log.i(TAG, "Region.toString() | " + region.toString() + " | " );
                try {
                    // Ranging, which supplies RSSI values, runs only while the device is inside
                    // the region.
                    beaconManager.startRangingBeaconsInRegion(azerbaijan_region);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                try {
                    beaconManager.stopRangingBeaconsInRegion(azerbaijan_region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "I no longer see a beacon named |"+region.getUniqueId()+" |");
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: | " + state + " |");
            }
        });

        try {
            Log.i(TAG, "startMonitoringBeaconsInRegion");
            // Called again here because monitoring needs the connection that this callback
            // signals.
            this.beaconManager.startMonitoringBeaconsInRegion(azerbaijan_region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Send Beacon web request if necessary
     */
    private Runnable sendBeaconActivity = new Runnable(){
        public void run() {

            if(beaconMap.size() > 0){
                String userToken = SharedStorage.getValueForKey(appContext, "user-token");
                // With an empty token no request is sent, but the map is still cleared below.
                if(!"".equals(userToken)){
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("token", userToken));

                    JSONArray beacons = new JSONArray();
                    // Values come out in ascending RSSI, so a beacon at -80 is listed before one
                    // at -60.
                    for (Beacon b : beaconMap.values()) {
                        JSONObject o = new JSONObject();
                        try {
                            o.put("major", b.getId2());
                            o.put("minor", b.getId3());
                            o.put("signal_strength", b.getRssi());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        beacons.put(o);
                    }
                    params.add(new BasicNameValuePair("beacons_list", beacons.toString()));
                    // The language value is read from the app's string resources, so it follows
                    // the device locale.
                    params.add(new BasicNameValuePair("language", getString(R.string.lang)));
                    new AsyncSendBeacons(params).execute();
                }
            }
            // Cleared so the same readings are not sent again if the runnable is posted with no
            // new ranging in between.
            beaconMap = new TreeMap<Integer, Beacon>();
        }
    };

    /**
     * Async class for call an API
     * POST params
     */
    public class AsyncSendBeacons extends AsyncTask<String, Void, JSONObject> {
        private List<NameValuePair> params;

        public AsyncSendBeacons(List<NameValuePair> params) {
            this.params = params;
        }
        @Override
        protected JSONObject doInBackground( final String... strings ) {
            // Starting with an empty object means any failure below reaches onPostExecute without
            // a "status" key, so nothing is broadcast.
            JSONObject result = new JSONObject();
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            // The endpoint is the base_url resource followed by "beacons".
            String url = appContext.getString(R.string.base_url)+"beacons";

            HttpPost post    = new HttpPost(url);
            post.addHeader("Accept", "application/json");

            try {
                // The body is form-encoded: token, beacons_list as a JSON string, and language.
                post.setEntity(new UrlEncodedFormEntity(this.params));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException: "+e);
            }

            try {
                HttpResponse response   = client.execute(post);
                HttpEntity entity       = response.getEntity();
                // The whole body is read as UTF-8 and must be a JSON object; otherwise the
                // exception is printed and the empty result is returned.
                result = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
                Log.i(TAG, "Server response"+result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute( final JSONObject o ) {
            try {
                // Only a status of 0 triggers the broadcast; any other value, or no status, is
                // ignored.
                if(o.has("status") && o.getInt("status") == 0){
                    // do send broadcast
                    Bundle params = new Bundle();
                    JSONObject dataResponse = o.optJSONObject("data");
                    // The fields of "data" are forwarded as Strings; a missing field becomes "".
                    params.putString("action", dataResponse.optString("action", ""));
                    params.putString("message", dataResponse.optString("message", ""));
                    params.putString("target", dataResponse.optString("target"));
                    broadcastNotify(appContext, "response-api", params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcast Event
     * @param context
     * @param eventName
     * @param params
     */
    public static void broadcastNotify(final Context context, final String eventName, final Bundle params){
        // The Handler is bound to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                sendLocalBroadcast(context, eventName, params);
            }
        };

        // Receivers get the event 1000 ms later, not at once.
        handler.postDelayed(r, 1000);
    }
    public static void sendLocalBroadcast(Context context, String eventName, Bundle params){
        Intent notifications = new Intent(eventName);
        // The event name becomes the intent action; extras are attached only when a Bundle is
        // given.
        if (params!=null) notifications.putExtras(params);
        // Delivered only to receivers registered with LocalBroadcastManager inside this app's
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(notifications);
    }
}
