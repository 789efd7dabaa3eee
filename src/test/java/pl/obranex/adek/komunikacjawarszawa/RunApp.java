package pl.obranex.adek.komunikacjawarszawa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher would and keeps it running until stopped,
 * printing the status line each time it changes: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, launcher).create().start().resume().get();
        TextView tvInfo = activity.findViewById(R.id.tvInfo);
        String shown = "";
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!tvInfo.getText().toString().equals(shown)) {
                shown = tvInfo.getText().toString();
                System.out.println("Status: " + shown);
            }
            Thread.sleep(100);
        }
    }
}
