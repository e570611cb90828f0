/*
 * Drives the app's login screens end to end in Robolectric and checks their results against the
 * backend and the shared preferences. Each test starts an activity through the inherited helpers,
 * types and clicks, then follows the intents the app starts through nextStarted(), opening the
 * next screen from each one. Success is read from a finishing screen, from the userId or phone
 * saved in the "transition" preferences and from the username saved in "information". Refusals are
 * read from the text of the latest showing dialog through shown and shownText.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarilor.consumer_android.Activity.ChangePhoneActivity;
import com.quarilor.consumer_android.Activity.CodeLoginActivity;
import com.quarilor.consumer_android.Activity.LoginActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Fragment.MainFragment;
import com.quarilor.consumer_android.Fragment.MineFragment;
import com.quarilor.consumer_android.wxapi.WXEntryActivity;
import com.quarilor.core.chat.ChatListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The login jobs: the main shell (J2), one-key (J3), SMS-code (J4), password (J5), WeChat (J6). */
public class LoginJobsTest extends AppTest {

    @Test
    public void j2MainShellKeepsProfileSwitchesTabsAndOffersUpdate() throws Exception {
        // Storage access is granted up front, so the update download below goes ahead without a
        // permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the installed app is older than the backend's newest version (1.0)
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        // Starts as the account whose userId is 1001. The profile name the main screen saves under
        // "information" must then match the backend's record for that user.
        loggedIn("13800000001", "1001");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> "张三".equals(app().getSharedPreferences("information", Context.MODE_PRIVATE).getString("username", null)));
        // The version dialog appears because versionName "0.9" is older than the backend's newest
        // version, and its title carries that version as "V1.0".
        waitFor(() -> shown(R.id.dialog_version) != null);
        assertEquals("V1.0", ((TextView) shown(R.id.dialog_version)).getText().toString());
        // the update downloads, is checked as this app's package and goes to the installer
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // A one-slot array, because the lambda below may not assign a local variable.
        Intent[] install = new Intent[1];
        // Each poll takes the next started intent off the queue, so any earlier intents are
        // skipped until one with ACTION_VIEW, the installer hand-off, arrives.
        waitFor(() -> (install[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(tab(main) instanceof MainFragment);
        click(main, R.id.linear_Mine);
        assertTrue(tab(main) instanceof MineFragment);
        click(main, R.id.linear_Im);
        assertTrue(tab(main) instanceof ChatListFragment);
        click(main, R.id.linear_Home);
        assertTrue(tab(main) instanceof MainFragment);
        // The login bar stays hidden for a logged-in user; the next test checks that it is visible
        // when nobody is logged in.
        assertEquals(View.GONE, main.findViewById(R.id.linear_Login).getVisibility());
    }

    @Test
    public void j2TabsOfALoggedOutUserAskToLogIn() {
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_Login).getVisibility());
        click(main, R.id.linear_Mine);
        // For a logged-out user the switch to the Mine tab is refused: the home fragment stays in
        // main_Frame, and a dialog asks the user to log in.
        assertTrue(tab(main) instanceof MainFragment);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前未登录，请立即登录", ((TextView) ask.findViewById(R.id.customText)).getText().toString());
        ask.findViewById(R.id.confirm).performClick();
        // The dialog's confirm button leads to the password LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.linear_Im);
        assertTrue(tab(main) instanceof MainFragment);
        // The Im tab also stays on home, and it raises a fresh dialog, distinct from the one
        // already answered.
        assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j3OneKeyLoginFallsBackToCodeLogin() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.linear_Login_Btn);
        // The one-key button starts CodeLoginActivity directly, which is the fallback that the
        // test name refers to.
        assertEquals(CodeLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void j4SmsCodeLogsInAndMainShowsTheUser() throws Exception {
        // In this flow the code is requested through the get-code button, and it is read back with
        // sms() only once the "sent" dialog shows.
        CodeLoginActivity login = start(CodeLoginActivity.class);
        type(login, R.id.login_phone, "13800000002");
        click(login, R.id.login_GetCode);
        waitFor(() -> shownText("验证码发送成功"));
        type(login, R.id.login_Code_Et, sms("13800000002"));
        ((CheckBox) login.findViewById(R.id.check_policy)).setChecked(true);
        // Every login test ticks check_policy before it presses the login button.
        click(login, R.id.btn_login);
        // A successful login finishes the login screen, and it saves userId "1002", which belongs
        // to phone 13800000002.
        waitFor(login::isFinishing);
        assertEquals("1002", app().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("userId", null));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is opened with the very intent the login started, so any extras it carries
        // reach the screen.
        MainActivity main = start(MainActivity.class, next);
        assertEquals(View.GONE, main.findViewById(R.id.linear_Login).getVisibility());
        waitFor(() -> "李四".equals(app().getSharedPreferences("information", Context.MODE_PRIVATE).getString("username", null)));
    }

    @Test
    public void j4WrongCodeIsRefusedWithTheBackendsMessage() throws Exception {
        // A code is issued for the phone through the backend route itself, without the button, so
        // that sms() has a real code to differ from.
        host("POST", "/taxiApp/user/phoneYz", "phone", "13800000001", "type", "1");
        // The wrong code is chosen so that it can never equal the real one: if the real code is
        // "000000" the test sends "111111", otherwise "000000".
        String wrong = "000000".equals(sms("13800000001")) ? "111111" : "000000";
        CodeLoginActivity login = start(CodeLoginActivity.class);
        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_Code_Et, wrong);
        ((CheckBox) login.findViewById(R.id.check_policy)).setChecked(true);
        click(login, R.id.btn_login);
        waitFor(() -> shownText("验证码错误"));
        // After a refusal the screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void j5PasswordLogsIn() {
        LoginActivity login = passwordLogin("13800000001", "abc12345");
        waitFor(login::isFinishing);
        assertEquals("1001", app().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("userId", null));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Proves that the password login uses TLS. Every HTTP and HTTPS request is routed to a local
     * socket that only reads the first request line, and the app is left on its built-in origin.
     */
    @Test
    public void j5PasswordLeavesTheDeviceOnlyOverTls() throws Exception {
        String origin = System.getProperty("api.origin");
        String[] schemes = {"http", "https"};
        // Port 0 asks for a free ephemeral port, bound to loopback only, with a backlog of 50.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            // accept() gives up after 10 seconds rather than hanging the test if the app never
            // connects.
            proxy.setSoTimeout(10000);
            for (String scheme : schemes) {
                // These are the standard JVM proxy properties, and both schemes are set, so a
                // request reaches the socket whichever scheme the app uses.
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
            }
            // With api.origin cleared, the app uses its own default origin rather than the local
            // backend.
            System.clearProperty("api.origin");
            passwordLogin("13800000001", "abc12345");
            try (Socket sent = proxy.accept()) {
                String line = new BufferedReader(new InputStreamReader(sent.getInputStream())).readLine();
                // A client tunnelling HTTPS through a proxy opens with "CONNECT host:port". A
                // plain-HTTP request would begin with its method and a full URL instead.
                assertTrue(line, line.startsWith("CONNECT "));
            }
            // Closing the proxy breaks the tunnel, so the app's pending call fails and can settle
            // before the properties are restored.
            proxy.close();
            settle();
        } finally {
            proxy.close();
            System.setProperty("api.origin", origin);
            for (String scheme : schemes) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    @Test
    public void j5WrongPasswordIsRefusedAndEmptyOneIsCaughtFirst() throws Exception {
        LoginActivity login = passwordLogin("13800000001", "abc12399");
        waitFor(() -> shownText("密码错误"));
        assertFalse(login.isFinishing());
        // Counts the login requests made so far. The empty-password attempt must leave this count
        // unchanged, which shows it was refused on the device.
        int asked = requests("/taxiApp/user/log").length();
        passwordLogin("13800000002", "");
        assertTrue(shownText("请输入密码"));
        assertEquals(asked, requests("/taxiApp/user/log").length());
        // A "+86" prefix fails the phone-number check before any request is made.
        passwordLogin("+8613800000001", "abc12345");
        assertTrue(shownText("请输入正确的手机号"));
        passwordLogin("13912345678", "abc12345");
        // A well-formed number that has no account reaches the backend and is refused with "not
        // registered".
        waitFor(() -> shownText("该手机号未注册"));
    }

    @Test
    public void j6WeChatFirstUseBindsAPhoneAndLogsIn() throws Exception {
        // The system property names the WeChat account that the login answers as. The openId
        // checked at the end follows from it: "alice" gives "openid-alice".
        System.setProperty("wechat.account", "alice");
        try {
            LoginActivity login = start(LoginActivity.class);
            ((CheckBox) login.findViewById(R.id.check_policy)).setChecked(true);
            click(login, R.id.login_Third);
            Intent answer = nextStarted();
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            start(WXEntryActivity.class, answer);
            Intent[] bind = new Intent[1];
            waitFor(() -> (bind[0] = nextStarted()) != null);
            assertEquals(ChangePhoneActivity.class.getName(), bind[0].getComponent().getClassName());
            ChangePhoneActivity phone = start(ChangePhoneActivity.class, bind[0]);
            type(phone, R.id.change_phone, "13900000007");
            click(phone, R.id.change_GetCode);
            waitFor(() -> shownText("验证码发送成功"));
            type(phone, R.id.change_code, sms("13900000007"));
            // Real time passes between the get-code click and the submit click.
            Thread.sleep(1100);
            click(phone, R.id.change_submit);
            waitFor(phone::isFinishing);
            assertEquals("13900000007", app().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("phone", null));
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            // The new phone is now stored with the WeChat openId, so the next login by this
            // account needs no binding.
            assertEquals("openid-alice", user("13900000007").getString("openId"));
        } finally {
            System.clearProperty("wechat.account");
        }
    }

    @Test
    public void j6KnownWeChatAccountLogsInWithoutBinding() throws Exception {
        // Binds openid-bob to phone 13800000002 in advance, so the WeChat login below finds an
        // existing user (userId 1002) and goes straight to MainActivity.
        host("POST", "/taxiApp/user/bindAccountInformation", "phone", "13800000002", "openId", "openid-bob");
        System.setProperty("wechat.account", "bob");
        try {
            LoginActivity login = start(LoginActivity.class);
            ((CheckBox) login.findViewById(R.id.check_policy)).setChecked(true);
            click(login, R.id.login_Third);
            start(WXEntryActivity.class, nextStarted());
            Intent[] main = new Intent[1];
            waitFor(() -> (main[0] = nextStarted()) != null);
            assertEquals("1002", app().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("userId", null));
            assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        } finally {
            System.clearProperty("wechat.account");
        }
    }

    /**
     * Switches LoginActivity to password mode, fills in phone and password, ticks the policy box
     * and presses login. It returns without waiting, so each caller waits for the outcome it
     * expects.
     */
    private static LoginActivity passwordLogin(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_Password);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password_et, password);
        ((CheckBox) login.findViewById(R.id.check_policy)).setChecked(true);
        click(login, R.id.login);
        return login;
    }

    private static Fragment tab(MainActivity main) {
        // The fragment now in main_Frame is the tab that is shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_Frame);
    }

    private static View shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, or when the latest one has been dismissed, so a
        // stale dialog never matches.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    private static boolean shownText(String text) {
        View view = shown(R.id.customText);
        // Compares the full text exactly; a dialog without customText counts as no match.
        return view != null && text.equals(((TextView) view).getText().toString());
    }
}
