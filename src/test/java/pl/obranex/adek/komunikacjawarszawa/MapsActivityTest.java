/*
 * Drives MapsActivity under Robolectric with the map and ad stubs, checking what it draws and
 * shows rather than any real map. Tests that need vehicles start a local HTTP server on loopback
 * port 80. Its /getdata.php handler returns the current value of feed on every request, so a test
 * reassigns feed between fetches to script successive server answers. Each fetch is detected by
 * clearing the tvInfo status line and then waiting in awaitStatus until something is written there
 * again. The GoogleMap stub's public fields (markers, camera, flags) are read directly to check
 * the outcome.
 */
package pl.obranex.adek.komunikacjawarszawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * Semicolon-separated vehicle rows. Per the assertions below, field 2 is the line, 3 the side
     * number, 5 and 6 latitude and longitude, and 7 the update time shown in the marker title.
     */
    private static final String ROW_175 = "1;175;1001;0;52.23;21.01;2026-12-17 12:00:01";
    private static final String ROW_180 = "1;180;1002;0;52.24;21.02;2026-12-17 12:00:02";
    /**
     * Body served for the next request; the server thread reads it at request time, so reassigning
     * it changes the following fetch.
     */
    private String feed;
    private HttpServer server;

    @After
    public void stopFeed() {
        // Null when a test never called serveFeed; stopping frees port 80 so the next test can
        // bind it again.
        if (server != null) server.stop(0);
    }

    private void serveFeed() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/getdata.php", exchange -> {
            // The declared length must be the byte count, which differs from the character count
            // once non-ASCII letters appear.
            byte[] body = feed.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private static String page(String rows) {
        return "<html><body><span>" + rows + "</span></body></html>";
    }

    /** Idles the main looper until the status line is set, as a fetch ends by setting it. */
    private static String awaitStatus(MapsActivity activity, long millis) throws InterruptedException {
        TextView tvInfo = activity.findViewById(R.id.tvInfo);
        // A background fetch reaches the view through the main looper, which Robolectric runs only
        // when idled, so the loop sleeps and idles until text appears or the deadline passes. On
        // timeout the empty text is returned and the caller's assertion fails.
        for (long end = System.currentTimeMillis() + millis; tvInfo.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return tvInfo.getText().toString();
    }

    private static GoogleMap map(MapsActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void startShowsScreenAndLoadsAd() throws Exception {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.tvInfo));
        assertNotNull(map(activity));
        // The AdView stub keeps the request passed to loadAd, so non-null means an ad was
        // requested.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).request);

        PackageManager pm = activity.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        assertEquals(MapsActivity.class.getName(), pm.resolveActivity(launcher, 0).activityInfo.name);
        List<String> permissions = Arrays.asList(pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Manifest without the android prefix is the app package's own class, which holds
        // MAPS_RECEIVE.
        assertTrue(permissions.containsAll(Arrays.asList(Manifest.permission.MAPS_RECEIVE, android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)));
    }

    @Test
    public void mapCentresOnLastKnownLocationElseWarsaw() {
        // No last known location is set yet, so the camera falls back to fixed Warsaw coordinates
        // at zoom 15.
        GoogleMap warsaw = map(Robolectric.buildActivity(MapsActivity.class).setup().get());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, warsaw.mapType);
        assertEquals(52.2296756, warsaw.camera.target.latitude, 0);
        assertEquals(21.012228700000037, warsaw.camera.target.longitude, 0);
        assertEquals(15, warsaw.camera.zoom, 0);
        assertTrue(warsaw.myLocationEnabled && warsaw.getUiSettings().zoomControls && warsaw.getUiSettings().compass
                && warsaw.getUiSettings().mapToolbar && warsaw.getUiSettings().indoorLevelPicker);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.4);
        here.setLongitude(20.9);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both are set before the second activity is built, so that activity sees the GPS fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        GoogleMap located = map(Robolectric.buildActivity(MapsActivity.class).setup().get());
        assertEquals(52.4, located.camera.target.latitude, 0);
        assertEquals(20.9, located.camera.target.longitude, 0);
    }

    @Test
    public void resumeRedrawsVehiclesFromFeed() throws Exception {
        serveFeed();
        // The third row stops after five fields and is expected to be skipped, leaving two
        // markers.
        feed = page(ROW_175 + "|" + ROW_180 + "|1;9;1003;0;52.25");
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        GoogleMap map = map(activity);
        String status = awaitStatus(activity, 10000);
        // The status is also the assertion message, so a failure prints the actual text.
        assertTrue(status, status.matches("Komunikacja Warszawa: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\| Dane z Miasta Stołecznego Warszawy"));
        assertEquals(2, map.markers.size());
        assertEquals("Linia: 175\r\nNumer boczny: 1001\r\nData aktualizacji: 2026-12-17 12:00:01", map.markers.get(0).title);
        assertEquals(52.23, map.markers.get(0).position.latitude, 0);
        assertEquals(21.01, map.markers.get(0).position.longitude, 0);
        assertNotNull(map.markers.get(0).icon);
        assertNull(map.markers.get(1).icon);

        feed = page(ROW_180);
        ((TextView) activity.findViewById(R.id.tvInfo)).setText("");
        // The status was cleared first so awaitStatus waits for the fetch this pause and resume
        // start, not the old text.
        controller.pause().resume();
        // A feed with only the 180 row still draws its one marker, yet the status ends with the
        // no-data suffix.
        assertTrue(awaitStatus(activity, 10000).endsWith(" | BRAK DANYCH Z SERWERÓW MIASTA"));
        assertEquals(1, map.markers.size());

        // A page without a span yields no markers and the same suffix.
        feed = "<html><body>Przerwa techniczna</body></html>";
        ((TextView) activity.findViewById(R.id.tvInfo)).setText("");
        controller.pause().resume();
        assertTrue(awaitStatus(activity, 10000).endsWith(" | BRAK DANYCH Z SERWERÓW MIASTA"));
        assertTrue(map.markers.isEmpty());

        // With the server gone the fetch cannot connect; the status switches to the connection
        // message and the map stays empty.
        server.stop(0);
        ((TextView) activity.findViewById(R.id.tvInfo)).setText("");
        controller.pause().resume();
        assertEquals("Komunikacja Warszawa: Problem połączenia z serwerem | Dane z Miasta Stołecznego Warszawy", awaitStatus(activity, 10000));
        assertTrue(map.markers.isEmpty());
    }

    @Test
    public void refreshesEveryMinuteWithoutResume() throws Exception {
        serveFeed();
        feed = page(ROW_175);
        // The snapshot is taken before the activity exists, so removing it later leaves only
        // threads started since.
        Set<Thread> others = Thread.getAllStackTraces().keySet();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        awaitStatus(activity, 10000);
        feed = page(ROW_175 + "|" + ROW_180);
        ((TextView) activity.findViewById(R.id.tvInfo)).setText("");
        // This waits over a minute with no lifecycle call, so only the activity's own periodic
        // refresh can set the status.
        awaitStatus(activity, 70000);
        assertEquals(2, map(activity).markers.size());

        // Closing the screen ends its refresh thread.
        Set<Thread> refresh = new HashSet<>(Thread.getAllStackTraces().keySet());
        refresh.removeAll(others);
        // Keeps threads whose class is nested in MapsActivity, so exactly one such refresh thread
        // must be running.
        refresh.removeIf(thread -> thread.getClass().getEnclosingClass() != MapsActivity.class);
        assertEquals(1, refresh.size());
        controller.pause().stop().destroy();
        Thread thread = refresh.iterator().next();
        // After destroy the thread has five seconds to finish.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
