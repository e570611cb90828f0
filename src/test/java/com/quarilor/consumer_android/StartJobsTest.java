/*
 * Drives the start screen through its consent dialog in three ways: accepting it after following
 * the policy link, accepting it while the backend cannot be reached, and declining it. Each test
 * checks which activity is started next and whether the start screen finishes. The declining test
 * also checks the flag that is left in shared preferences.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Activity.PolicyActivity;
import com.quarilor.consumer_android.Activity.StartActivity;
import com.quarilor.consumer_android.Fragment.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartJobsTest extends AppTest {

    @Test
    public void j1AgreementFromTheBackendThenConfirmLeadsToTheHomeTab() throws Exception {
        StartActivity start = start(StartActivity.class);
        Dialog dialog = shownDialog(R.id.policy_text);
        // the policy link opens the page that the backend's policy answer names
        String url = host("POST", "/taxiApp/SysH5Url/getSysH5Url", "appType", "0", "pageContentType", "2")
                .getString("data");
        TextView policy = dialog.findViewById(R.id.policy_text);
        Spanned text = (Spanned) policy.getText();
        // Calling onClick on the first clickable span acts as a tap on the link. It must start
        // PolicyActivity, with the URL from the backend's answer in the "data" extra.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(policy);
        Intent opened = nextStarted();
        assertEquals(PolicyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("data"));

        // Location permissions are granted before confirming, so the flow is not held at a
        // permission request. Confirming may still show a second dialog. It is cancelled only when
        // it is not the consent dialog and is still showing.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        dialog.findViewById(R.id.confirm).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        if (location != dialog && location.isShowing()) {
            location.findViewById(R.id.cancel).performClick();
        }
        // Advances the main looper clock by three seconds, so delayed work posted by the start
        // screen runs before the next started intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Starts the shell with the exact intent that the start screen sent. Its main frame must
        // then hold the home fragment.
        MainActivity shell = start(MainActivity.class, main);
        Fragment tab = shell.getSupportFragmentManager().findFragmentById(R.id.main_Frame);
        assertTrue(String.valueOf(tab), tab instanceof MainFragment);
    }

    @Test
    public void j1AnAgreementThatCannotBeFetchedStillLeadsToTheHomeTab() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Points the API origin at port 1 on the loopback address, so fetching the agreement
        // fails. The finally block puts back the shared backend origin even if starting throws, so
        // later tests still reach it.
        System.setProperty("api.origin", "http://127.0.0.1:1");
        try {
            start(StartActivity.class);
            settle();
        } finally {
            System.setProperty("api.origin", backend.origin());
        }
        Dialog location = ShadowDialog.getLatestDialog();
        // Checks for null because, in this path, no dialog may have been shown at all.
        if (location != null && location.isShowing()) {
            location.findViewById(R.id.cancel).performClick();
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void j1CancellingTheAgreementClosesTheApp() {
        StartActivity start = start(StartActivity.class);
        shownDialog(R.id.policy_text).findViewById(R.id.cancel).performClick();
        assertTrue(start.isFinishing());
        // Declining the agreement writes "2" under whethertoclick in the "transition" preferences.
        assertEquals("2", app().getSharedPreferences("transition", 0).getString("whethertoclick", null));
    }
}
