package pl.obranex.adek.komunikacjawarszawa;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches the vehicle feed off the UI thread, then redraws all vehicle markers and the status
 * line. An AsyncTask instance runs only once, so a new one is created for each refresh.
 */
class LongOperation extends AsyncTask<String, Void, Void> {
    private final HttpClient Client = new DefaultHttpClient();
    private GoogleMap mMap;
    private TextView mTvInfo;
    private AssetManager mAssetManager;
    private String Content;
    private String Error = null;

    public LongOperation(GoogleMap map, TextView tvInfo, AssetManager assManager) {
        mMap = map;
        mTvInfo = tvInfo;
        mAssetManager = assManager;
    }

    protected void onPreExecute() {
        // NOTE: You can call UI Element here.
    }

    // Call after onPreExecute method
    protected Void doInBackground(String... urls) {

        try {
            // Call long running operations here (perform background computation)
            // NOTE: Don't call UI Element here.

            HttpGet httpget = new HttpGet(urls[0]);

            // Create a response handler
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws for any status of 300 or above, so a non-success reply
            // ends in Error and leaves Content null.
            Content = Client.execute(httpget, responseHandler);

        } catch (ClientProtocolException e) {
            Error = e.getMessage();
        } catch (IOException e) {
            Error = e.getMessage();
        }
        // A client serves one task, so its connections are released once the fetch is done.
        Client.getConnectionManager().shutdown();

        // Results are passed through the Content and Error fields rather than the return value. On
        // failure Content stays null, so the parsing below is skipped.
        return null;
    }

    /**
     * Runs on the UI thread after the fetch. The map is cleared first, so a failed fetch leaves it
     * empty.
     */
    protected void onPostExecute(Void unused) {
        // NOTE: You can call UI Element here.
        mMap.clear();
        if (Error != null) {
            mTvInfo.setText("Komunikacja Warszawa: Problem połączenia z serwerem | Dane z Miasta Stołecznego Warszawy");
        }

        if (Content != null) {
            int index = Content.indexOf("<span");
            int indexEnd = Content.indexOf("</span");
            // Keeps only the text between the first "<span" and "</span". For example,
            // "<span>A;1;...|B;2;...</span>" becomes "A;1;...|B;2;...". A body without both, in
            // that order, gives no rows, so it reads as no data.
            if (index < 0 || indexEnd < index) {
                index = indexEnd = 0;
            }
            Content = Content.substring(index, indexEnd).replace("<span>", "").replace("\r\n", "");

            // Rows are separated by "|" and fields by ";". Rows with fewer than 7 fields draw no
            // marker.
            String[] splitWiersze = Content.split("\\|");
            for (int n = 0; n < splitWiersze.length; n++) {

                // Content to tablica/znaczniki do mapy
                String[] dane = splitWiersze[n].split("\\;");
                // 0 ?
                // 1 numer linii
                // 2 numer boczny
                // 3 ?
                // 4 szerokosc geograficzna
                // 5 dlugosc geograficzna
                // 6 data aktualizacji

                if (dane.length > 6) {
                    String numerLinii = dane[1];
                    String numerBoczny = dane[2];
                    // Fields 4 and 5 must parse as Java doubles, with a dot as the decimal
                    // separator.
                    double lat = Double.parseDouble(dane[4]);
                    double lon = Double.parseDouble(dane[5]);
                    String dataAktualizacji = dane[6];

                    //Tooltip
                    String toolTip = "Linia: " + numerLinii + "\r\nNumer boczny: " + numerBoczny + "\r\nData aktualizacji: " + dataAktualizacji;
                    MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).title(toolTip);

                    //////Ikony
                    InputStream inputStream = null;
                    //// Próba ikony dla danego numeru
                    try {
                        // For line "175" this opens "images/number_175.png". A missing asset
                        // throws and is ignored, so the marker keeps the default icon.
                        inputStream = mAssetManager.open("images/number_" + numerLinii + ".png");
                    } catch (Exception e) {

                    }
                    if (inputStream != null) {
                        //dający się otworzyć numer linii
                        Bitmap bm = BitmapFactory.decodeStream(inputStream);
                        if (bm != null) {
                            marker.icon(BitmapDescriptorFactory.fromBitmap(bm));
                        }
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }

                    //// Renderowanie
                    mMap.addMarker(marker);
                }
            }

            // Informacja i czasie ostatniej synchronizacji
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // This is the device's local time of this refresh, not the feed's own update time.
            Date today = Calendar.getInstance().getTime();
            String reportDate = df.format(today);

            // Wyświetl
            if (mTvInfo != null) {
                mTvInfo.setText("Komunikacja Warszawa: " + reportDate + " | Dane z Miasta Stołecznego Warszawy");
            }

            // Czy sa jakies pojazdy?
            if (splitWiersze.length < 2) {
                // An empty payload still splits into one element, so fewer than 2 rows is treated
                // as no data. It replaces the text set just above.
                mTvInfo.setText("Komunikacja Warszawa: " + reportDate + " | BRAK DANYCH Z SERWERÓW MIASTA");
            }

            // Czy pomyslnie?
            if (Error != null) {
            }
        }
    }
}
