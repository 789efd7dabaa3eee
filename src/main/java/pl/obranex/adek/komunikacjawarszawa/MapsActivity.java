package pl.obranex.adek.komunikacjawarszawa;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Timer;

/**
 * Shows the map and refreshes vehicle markers: once on each resume, plus every 60 seconds from a
 * background thread until the activity is destroyed.
 */
public class MapsActivity extends FragmentActivity {
    private GoogleMap mMap; // Might be null if Google Play services APK is not available.
    private TextView tvInfo;
    private Timer myTimer;
    private Thread myThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Look up the AdView as a resource and load a request.
        try {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }

        // True here starts the repeating refresh thread. That thread waits 60 s before its first
        // fetch, so the first markers come from onResume.
        setUpMapIfNeeded(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs after onCreate. The map already exists, so this does one
        // immediate fetch, and another on every later resume.
        setUpMapIfNeeded(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh thread, so that it no longer fetches for this closed screen.
        if (myThread != null) {
            myThread.interrupt();
        }
    }

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly
     * installed) and the map has not already been instantiated. This will ensure that we only ever
     * call {@link #setUpMap(Boolean)} once, while {@link #mMap} is still null.
     * <p/>
     * If it isn't installed {@link SupportMapFragment} (and
     * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt for the user to
     * install/update the Google Play services APK on their device.
     * <p/>
     * A user can return to this FragmentActivity after following the prompt and correctly
     * installing/updating/enabling the Google Play services. Since the FragmentActivity may not
     * have been completely destroyed during this process (it is likely that it would only be
     * stopped or paused), {@link #onCreate(Bundle)} may not be called again so we should call this
     * method in {@link #onResume()} to guarantee that it will be called.
     */
    private void setUpMapIfNeeded(Boolean ustawScheduler) {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // getMap may return null when Play services is unavailable. Then nothing is drawn or
            // scheduled in this call.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap(ustawScheduler);
            }
        } else {
            // The map already exists, so only the markers are refreshed.
            ustawPunkty(ustawScheduler);
        }
    }

    /**
     * ustawianie mapy
     */
    private void setUpMap(Boolean ustawScheduler) {
        LocationManager locationManager = null;
        try {
            // Each location step is wrapped, so a missing service, provider or permission leaves
            // myLocation null instead of throwing.
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception e){}

        //Pobierz najlepszy mozliwy provider
        Criteria criteria = new Criteria();
        String provider = null;
        try {
            provider = locationManager.getBestProvider(criteria, true);
        } catch (Exception e) {}

        // Getting Current Location
        Location myLocation = null;
        try {
            myLocation = locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {}

        //Typ mapy
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        //Centrum wzgledem pozycji
        double latitude = 0, longitude = 0;
        if (myLocation != null) {
            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();
        }

        // jesli nie bedzie zadnej e.g. na emulatorze
        if ((latitude == 0) || (longitude == 0)) {
            latitude = 52.2296756;
            longitude = 21.012228700000037;
        }

        LatLng latLng = new LatLng(latitude, longitude);
        CameraPosition camPost = new CameraPosition.Builder().target(latLng).zoom(15).build();

        CameraUpdate camUpdate = CameraUpdateFactory.newCameraPosition(camPost);
        // Moves instantly, without animation.
        mMap.moveCamera(camUpdate);

        //Moja lokalizacja
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true); //compass
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(true); //floors

        //Ustaw punkty jako pojazdy
        ustawPunkty(ustawScheduler);
    }

    private void ustawPunkty(Boolean ustawScheduler) {
        // The view is looked up on every call and handed to each task.
        tvInfo = findViewById(R.id.tvInfo);

        // False does one fetch now. True starts a thread that fetches every 60 s.
        if (!ustawScheduler) {
            //Komunikacja
            String serverURL = "http://vehicles-feed.example/getdata.php";
            //Mapa, tvInfo, assety z obrazkami
            new LongOperation(mMap, tvInfo, getAssets()).execute(serverURL);

        } else {
            //Co minute będzie uruchamiana komunikacja
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The thread sleeps before each fetch, and it stops once interrupted,
                        // including when interrupted during sleep.
                        while(!isInterrupted())
                        {
                            Thread.sleep(60000); // 60s
                            // The AsyncTask is created and executed on the UI thread, and a new
                            // instance is made each tick because a task cannot execute twice.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    //Komunikacja
                                    String serverURL = "http://vehicles-feed.example/getdata.php";
                                    //Mapa, tvInfo, assety z obrazkami
                                    new LongOperation(mMap, tvInfo, getAssets()).execute(serverURL);
                                }
                            });
                        }
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            };

            t.start();
            myThread = t;

        }
    }
}
