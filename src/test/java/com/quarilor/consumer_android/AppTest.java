package com.quarilor.consumer_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.TaketaxiActivity.Taxi.ComplaintActivity;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.core.common.AppliContext;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the job tests: the backend stand-in with the sample data on a free loopback port,
 * api.origin pointed at it, and the app's own classes as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0, "stubs/backend/sample-data.json");
        System.setProperty("api.origin", backend.origin());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("api.origin");
    }

    /**
     * Android makes one Application per process; Robolectric makes one per test, in the same JVM:
     * the process-wide statics start again too (the app context, and EventBus's default bus, which
     * would otherwise still hold the screens of earlier tests).
     */
    @After
    public void resetProcess() throws Exception {
        AppliContext.mAppContext = null;
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and waits for the backend's answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the requests that the screens sent have been answered and shown. */
    protected static void settle() {
        try {
            java.lang.reflect.Field client = NetworkUtils.class.getDeclaredField("client");
            client.setAccessible(true);
            okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
            waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The session that the app stores after a login (LoginActivity). */
    protected static void loggedIn(String phone, String userId) {
        SharedPreferences.Editor edit = app().getSharedPreferences("transition", Context.MODE_PRIVATE).edit();
        edit.putString("phone", phone);
        edit.putString("userId", userId);
        edit.commit();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the views with the ids, joined by spaces. */
    protected static String texts(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return out.toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The row at the position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Row i of the list, bound by its adapter (a list shows only what fits the screen). */
    @SuppressWarnings("unchecked")
    protected static View boundRow(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Each row of the list, bound by its adapter, as its views' texts joined by spaces. */
    protected static List<String> rowTexts(RecyclerView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(texts(boundRow(list, i), ids));
        }
        return out;
    }

    /** The activity's fragment of that type. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the taxi complaint screen that from opened: picks 危险或超速驾驶, submits, hands the answer back. */
    protected static void complainOfSpeeding(Activity from) {
        Intent complaintIntent = opened(ComplaintActivity.class);
        ComplaintActivity complaint = start(ComplaintActivity.class, complaintIntent);
        ExpandableListView reasons = complaint.findViewById(R.id.expandableListView);
        reasons.getExpandableListAdapter().getChildView(0, 1, false, null, reasons).performClick();
        click(complaint, R.id.button_submit);
        shadowOf(from).receiveResult(complaintIntent, shadowOf(complaint).getResultCode(), shadowOf(complaint).getResultIntent());
    }

    /** The next activity that the app asked to start. */
    protected static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started activity of the given class, skipping others. */
    protected static Intent opened(Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The latest dialog shown, once it holds the view. */
    protected static Dialog shownDialog(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog (its customText), or "" when there is none. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.customText);
        return text == null ? "" : text.getText().toString();
    }

    /** A list of the backend stand-in's state (users, taxiOrders, shopOrders, ...). */
    protected static JSONArray state(String key) {
        try {
            return host("GET", "/_host/state", "key", key).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The backend stand-in's user with that phone, or null. */
    protected static JSONObject user(String phone) {
        JSONArray users = state("users");
        for (int i = 0; i < users.length(); i++) {
            if (phone.equals(users.optJSONObject(i).optString("phone"))) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** The SMS code that the backend stand-in sent to the phone last. */
    protected static String sms(String phone) throws Exception {
        waitFor(() -> {
            try {
                return host("GET", "/_host/sms", "phone", phone).getInt("code") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return host("GET", "/_host/sms", "phone", phone).getJSONObject("data").getString("code");
    }

    /** The app's requests that reached that path of the backend stand-in. */
    protected static JSONArray requests(String path) {
        try {
            return host("GET", "/_host/requests", "path", path).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A runner-side request to the backend stand-in (its /_host/ paths, or an app path). */
    protected static JSONObject host(String method, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        String url = backend.origin() + path;
        if (method.equals("GET") && form.length() > 0) {
            url += "?" + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }
}
