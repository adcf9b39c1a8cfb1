/*
 * Ranges nearby beacons and tries to check the signed-in user in to a venue. onCreate ends the
 * service when no user is signed in or a venue was set in the last three minutes; otherwise it
 * binds a beacon manager, may refresh the venue from the account, and loads the allowed beacon
 * list from preferences or the API. Ranging starts once both the manager is connected and the list
 * is loaded. Each scan stacks the listed beacons nearest on top, and checkInNext posts them one by
 * one until a response carries a tab bar, which stops ranging and the service.
 */
package com.lormedor.dj.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lormedor.common.talsalia.TalsaLiaBroadcastReceiver;
import com.lormedor.common.prefs.AppPrefs;
import com.lormedor.common.prefs.VenuePrefs;
import com.lormedor.common.retrofit.TalsaliaResponse;
import com.lormedor.common.retrofit.LormedorAPI;
import com.lormedor.common.retrofit.data.go.Account;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction;

import app.base.AppSessionListener;
import app.device.TalsaLiaThemeProvider;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Stack;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
   Service for handling iBeacon activity
 */
public class RBBeaconService extends Service implements BeaconConsumer, RangeNotifier {

    /**
     * 86,400,000 ms fits in an int; a saved list at least this old is fetched again.
     */
    private final int beaconListMaxAgeMs = 24 * 60 * 60 * 1000; // 24 hours in milliseconds
    private final int checkinCooldownMs = 30 * 60 * 1000; // half hour in milliseconds
    private AppPrefs appPrefs;
    private TalsaLiaThemeProvider session;

    private VenuePrefs venuePrefs;
    private LormedorAPI api;
    /**
     * Beacons allowed for check-in; membership is tested with beacon objects built from each
     * scan's identifiers, so matching relies on that class's equality.
     */
    private HashSet beaconList;
    private BeaconManager beaconManager;
    /**
     * One action reused for every attempt; its major_id and minor_id params are overwritten before
     * each post, and the same object is broadcast on success.
     */
    private TalsaLiaAction checkinAction;
    private AppSessionListener app;

    private boolean backgroundMode = false;

    // True while a scan's candidates are being checked in, so later scans start no second chain.
    private boolean checkingIn = false;

    private static Region beaconRegion;

    // Orders beacons farthest first, so the nearest one ends up on top of the stack
    private final Comparator byDistance = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            Beacon b1 = (Beacon) o1;
            Beacon b2 = (Beacon) o2;
            // Returns -1 when o1 is farther; e.g. distances 1.2 and 4.0 sort as 4.0, 1.2, so 1.2
            // is pushed last and sits on top.
            return (b2.getDistance() < b1.getDistance()) ? -1 : 1;
        }
    };

    /**
     * Builds the parser createBeaconManager registers so the manager can recognise this beacon
     * format.
     */
    public static BeaconParser createBeaconParser() {
        return new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25");
    }

    /**
     * Failure or a response without a tab bar calls this again with the same stack, so attempts
     * run one after another, never in parallel.
     */
    private void checkInNext(final Stack beacons) {
        // Do not check in while already in a venue
        if (venuePrefs.getVenueId() > 0) {
            stopSelf();
            return;
        }

        // If we have a non-empty set then discover the beacon.
        if (beacons != null && !beacons.isEmpty()) {
            // pop removes the nearest remaining beacon, so each candidate is tried at most once
            // per chain.
            com.lormedor.common.retrofit.data.go.Beacon goBeacon = (com.lormedor.common.retrofit.data.go.Beacon) beacons.pop();
            checkinAction.getParams().put("major_id", goBeacon.getMajorID());
            checkinAction.getParams().put("minor_id", goBeacon.getMinorID());
            api.talsaliaPost(checkinAction)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            checkInNext(beacons);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                                // A check-in counts only when the body holds a TalsaLia response
                                // with a tab bar.
                                boolean containsTalsaLia = response.isSuccessful() && response.body() != null && ((TalsaliaResponse) response.body()).getTalsalia() != null && ((TalsaliaResponse) response.body()).getTalsalia().getTabBar() != null;

                                if (!containsTalsaLia) {
                                    checkInNext(beacons);
                                } else {


                                    // A venue set while the request was in flight suppresses the
                                    // broadcast, but ranging and the service still stop.
                                    if (venuePrefs.getVenueId() == 0)
                                        TalsaLiaBroadcastReceiver.broadcastSetTalsaLiaAction(RBBeaconService.this, checkinAction);

                                    stopRanging();
                                    stopSelf();
                                }

                        }
                    });


            return;
        }
        // Once every candidate has failed, ranging stops but the service keeps running.
        checkingIn = false;
        stopRanging();
    }

    public static BeaconManager createBeaconManager(Context c) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(c);
        manager.getBeaconParsers().add(createBeaconParser());
        return manager;
    }

    public static Region beaconRegion() {
        if (beaconRegion == null) {
            // Null major and minor identifiers match any value, so the region filters only on the
            // first identifier and venue matching happens against beaconList.
            beaconRegion = new Region("com.lormedor.dj.beacons", Identifier.parse("F59D67BD-3252-4D62-8AE6-C8AF3A815B8F"), null, null);
        }
        return beaconRegion;
    }

    static boolean isVenueRecent(VenuePrefs prefs) {
        long now = System.currentTimeMillis();
        long checkInTime = prefs.getVenueIdSetTime();

        // Recent means set less than 180 s ago; e.g. set 100 s ago is recent, 200 s ago is not,
        // and a stored time of 0 never is.
        return (now - checkInTime) < (180 * 1000);
    }

    /**
     * Returns whether the service was asked to start; a venue set more than three minutes ago does
     * not block it.
     */
    public static boolean startIfAllowed(Context c, VenuePrefs venuePrefs, TalsaLiaThemeProvider session, boolean backgroundMode) {
        if (!session.hasUser()) {
            Logger.info("RBBeacon Found No User, not starting");
            return false;
        }

        if (venuePrefs.getVenueId() > 0) {
            if (isVenueRecent(venuePrefs)) {
                Logger.info("RBBeacon Found a venue");
                return false;
            }
        }

        Logger.info("RBBeacon Starting new instance with background %b", backgroundMode);
        Intent start = new Intent(c.getApplicationContext(), RBBeaconService.class);
        start.putExtra("run_from_background", backgroundMode);

        try {
            // startService can throw IllegalStateException when the platform forbids starting
            // services at that moment; that counts as not started.
            c.startService(start);
        } catch (IllegalStateException ise) {
            Logger.error(ise);
            return false;
        }

        return true;
    }

    private void startRanging() {
        // Does nothing until the list is loaded and the manager is bound; whichever of
        // onBeaconServiceConnect and loadBeaconList comes last starts ranging.
        if (beaconList == null || beaconManager == null || !beaconManager.isBound(this)) {
            return;
        }

        try {
            beaconManager.startRangingBeaconsInRegion(beaconRegion());
        } catch (RemoteException e) {
            Logger.error(e);
        }
    }

    public static void stopBeaconService(Context c) {
        c.stopService(new Intent(c, RBBeaconService.class));
    }

    private void stopRanging() {
        if (beaconManager != null) {
            // Removing the notifier first means no further scan results arrive even if stopping
            // the ranging throws.
            beaconManager.removeRangeNotifier(this);
            try {
                beaconManager.stopRangingBeaconsInRegion(beaconRegion());
            } catch (RemoteException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setBackgroundMode(intent != null && intent.getBooleanExtra("run_from_background", false));
        // START_STICKY has the system restart the service after it is killed, passing a null
        // intent, which leaves background mode false.
        return START_STICKY;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection beacons, Region region) {
        if (beacons == null || beacons.isEmpty()) {
            return;
        }

        ArrayList sortedBeacons = new ArrayList<>(beacons);
        Stack candidates = new Stack();
        Collections.sort(sortedBeacons, byDistance);

        for (Object rawBeacon : sortedBeacons) {
            Beacon b = (Beacon) rawBeacon;

            com.lormedor.common.retrofit.data.go.Beacon goBeacon = new com.lormedor.common.retrofit.data.go.Beacon(b.getId2().toString(), b.getId3().toString(), null);


            if (beaconList != null && beaconList.contains(goBeacon)) {
                candidates.push(goBeacon);
            }
        }

        // A scan without listed beacons, or one during a check-in, leaves ranging to the next scan.
        if (!candidates.isEmpty() && !checkingIn) {
            checkingIn = true;
            checkInNext(candidates);
        }
    }

    boolean isBeaconListFresh() {
        // Example: a list saved 23 hours ago is fresh; one saved 25 hours ago is not.
        return (System.currentTimeMillis() - appPrefs.getBeaconListLastUpdated()) < beaconListMaxAgeMs;
    }

    @Override
    public void onBeaconServiceConnect() {
        if (beaconManager == null) {
            return;
        }

        beaconManager.addRangeNotifier(this);
        startRanging();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!(getApplication() instanceof AppSessionListener)) {
            // The service reads prefs, session and API from the application object, so it cannot
            // run under any other application class.
            throw new IllegalStateException("Need to be attached to a LormedorApplication");
        }

        app = ((AppSessionListener) getApplication());
        venuePrefs = app.getSettingsPrefs();
        session = app.getSessionData();

        // don't bother cycling up the beacon if we aren't logged in (no reason to attempt a checkin)
        if (!session.hasUser()) {
            stopSelf();
            return;
        }

        if (venuePrefs.getVenueId() > 0 && isVenueRecent(venuePrefs)) {
            stopSelf();
            return;
        }

        // appPrefs is assigned only past the early exits, so loadBeaconList and isBeaconListFresh
        // may run only after this point.
        appPrefs = app.getPrefs();

        beaconManager = RBBeaconService.createBeaconManager(this);
        beaconManager.bind(this);

        setBackgroundMode(backgroundMode);

        checkinAction = new TalsaLiaAction("/v4/beacon/checkin");
        api = app.getApi();

        //Re-run if the stored user venue was not set within the last 3 min.
        if (!isVenueRecent(venuePrefs)) {
            // Any HTTP response, even an error status, goes on to loadBeaconList; a network
            // failure does not.
            api.getAccount().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Account account = (Account) (response.body());
                    if (response.isSuccessful()) {
                        if (account == null || account.getUser() == null) {
                            // user isn't logged in
                            // do nothing
                        } else {
                            // Storing the account's venue makes checkInNext stop the service if
                            // that venue id is positive.
                            venuePrefs.setVenueId(account.getUser().getVenueID());
                        }
                    }
                    loadBeaconList();
                }
            });
        } else {
            loadBeaconList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRanging();

        if (beaconManager != null) {
            beaconManager.unbind(this);
        }
    }

    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
        if (beaconManager != null) {
            beaconManager.setBackgroundMode(backgroundMode);
        }
    }

    public void loadBeaconList() {
        // Load the beacons currently in the list.  If the current list is fresh and populated, then
        // dont bother refetching.
        beaconList = appPrefs.getBeaconList();
        // Example: a saved non-empty list updated 2 hours ago is used as is; an empty, missing or
        // day-old list is fetched from the API.
        if (beaconManager != null && beaconList != null && !beaconList.isEmpty() && isBeaconListFresh()) {
            startRanging();
            return;
        }

        api.getBeaconList().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // A non-null body replaces both the in-memory list and the saved one; a null
                    // body leaves beaconList null, so ranging cannot start.
                    beaconList = (HashSet) response.body();
                    if (beaconList != null) {
                        appPrefs.setBeaconList(beaconList);
                        // Unlike the cached path, this checks binding itself; if the manager is
                        // not bound yet, onBeaconServiceConnect starts ranging later.
                        if (beaconManager != null && beaconManager.isBound(RBBeaconService.this)) {
                            startRanging();
                        }
                    }
                }
            }
        });
    }
}
