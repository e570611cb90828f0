/*
 * Exercises the pay-password screens, fingerprint payment and chat against the backend. Screens
 * are opened one by one from the intents the app starts, and each is recorded in opened so that
 * cleanUp can pause, stop and destroy them in reverse order. The chat singletons are closed before
 * and after each test, because they outlive a test. The AndroidKeyStore provider that
 * fingerprintDevice installs is removed after each test. Results are checked from dialog and toast
 * text and from backend routes called through host(), such as checkPayPassword, whose code is 1
 * for a matching password and -1 otherwise.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarilor.consumer_android.Activity.CenterActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Activity.Pay.CertificationActivity;
import com.quarilor.consumer_android.Activity.Pay.FingerprintAuthenticationActivity;
import com.quarilor.consumer_android.Activity.Pay.Forget_Pay_pswActivity;
import com.quarilor.consumer_android.Activity.Pay.Modify_PayPws1_Activity;
import com.quarilor.consumer_android.Activity.Pay.Modify_PayPws2_Activity;
import com.quarilor.consumer_android.Activity.Pay.Modify_PayPws_Activity;
import com.quarilor.consumer_android.Activity.Pay.OnceAgain_Set_PayPwsActivity;
import com.quarilor.consumer_android.Activity.Pay.SettingPayActivity;
import com.quarilor.consumer_android.Activity.Pay.Setting_Pay_pswActivity;
import com.quarilor.consumer_android.Activity.Pay.VerifyLoginPasswordActivity;
import com.quarilor.consumer_android.Activity.SettingActivity;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.core.chat.ChatActivity;
import com.quarilor.core.chat.ChatManager;
import com.quarilor.core.chat.ImageViewPagerActivity;
import com.quarilor.core.chat.InstantControl;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/** J32 pay password and fingerprint payment, J33 chat. */
public class PayChatJobsTest extends AppTest {

    /**
     * Controllers of every screen opened through open(). They are kept so that cleanUp can run
     * their lifecycle to the end.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The chat socket and the chat singletons outlive a test: start and leave them closed. */
    @Before
    public void closeChat() {
        // Closes any chat connection left over from an earlier test, so each test starts with chat
        // closed.
        InstantControl.getInstance().onDestroy();
    }

    @After
    public void cleanUp() {
        // Walks from the last screen opened to the first, so each screen is torn down before the
        // one that started it.
        for (int k = opened.size() - 1; k >= 0; k--) {
            opened.get(k).pause().stop().destroy();
        }
        InstantControl.getInstance().onDestroy();
        ChatManager.getInstance().destroy();
        // Security providers are global to the JVM, so the fingerprint key store must not leak
        // into later tests. Removing it when it is absent does nothing.
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void j32SetPayPasswordTwiceRefusesMismatch() throws Exception {
        loggedIn("13800000002", "1002");
        SettingActivity setting = open(SettingActivity.class, new Intent(app(), SettingActivity.class));
        click(setting, R.id.setting_rl_pay);
        SettingPayActivity pay = open(SettingPayActivity.class, nextStarted());
        // Waits until the loaded status reads "not set" before tapping, so the tap gets the
        // set-password flow.
        waitFor(() -> text(pay, R.id.setting_paypsw).equals("未设置"));
        click(pay, R.id.settingpaypsw_rl_pay);
        Setting_Pay_pswActivity first = open(Setting_Pay_pswActivity.class, nextStarted());
        type(first, "456789");
        click(first, R.id.set_pay_save);
        // "456789" is refused as too simple, and no confirm screen opens; "135790" then passes.
        assertEquals("支付密码过于简单", dialogText());
        Thread.sleep(600);
        type(first, "135790");
        click(first, R.id.set_pay_save);
        OnceAgain_Set_PayPwsActivity again = open(OnceAgain_Set_PayPwsActivity.class, nextStarted());
        type(again, "135791");
        click(again, R.id.set_pay_save);
        // The confirm screen compares "135791" with the "135790" entered before, refuses the
        // mismatch, and accepts the matching retry.
        assertEquals("两次输入密码不一致，请重新输入", dialogText());
        Thread.sleep(600);
        type(again, "135790");
        click(again, R.id.set_pay_save);
        // The flow is done once the dialog shown is no longer the mismatch message.
        waitFor(() -> !dialogText().startsWith("两次"));
        // The backend now holds the new password: code 1 means it matches.
        assertEquals(1, checkPayPassword("13800000002", "135790"));
    }

    @Test
    public void j32ChangePayPasswordAfterTheOldOne() throws Exception {
        loggedIn("13800000001", "1001");
        SettingPayActivity pay = open(SettingPayActivity.class, new Intent(app(), SettingPayActivity.class));
        waitFor(() -> text(pay, R.id.setting_paypsw).equals("已设置"));
        click(pay, R.id.modify_rl_paypsw);
        Modify_PayPws_Activity old = open(Modify_PayPws_Activity.class, nextStarted());
        // Six digits complete the input on their own. The right old password ("123456") finishes
        // this screen with no save click, and the two screens that follow work the same way.
        type(old, "123456");
        waitFor(old::isFinishing);
        Modify_PayPws1_Activity fresh = open(Modify_PayPws1_Activity.class, nextStarted());
        type(fresh, "135790");
        Modify_PayPws2_Activity confirm = open(Modify_PayPws2_Activity.class, nextStarted());
        type(confirm, "135790");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, checkPayPassword("13800000001", "135790"));
        // The old password no longer matches, so the backend answers -1.
        assertEquals(-1, checkPayPassword("13800000001", "123456"));
    }

    /** A wrong old pay password offers the login password, which leads to the reset by SMS code. */
    @Test
    public void j32ResetPayPasswordByLoginPasswordAndSmsCode() throws Exception {
        loggedIn("13800000001", "1001");
        // Starts the settings screen with the MD5 of the login password abc12345. The verify step
        // below then refuses "abc1234" and accepts "abc12345".
        Intent intent = new Intent(app(), SettingActivity.class).putExtra("password", Encrypt.md5("abc12345"));
        SettingActivity setting = open(SettingActivity.class, intent);
        click(setting, R.id.setting_rl_pay);
        SettingPayActivity pay = open(SettingPayActivity.class, nextStarted());
        waitFor(() -> text(pay, R.id.setting_paypsw).equals("已设置"));
        click(pay, R.id.modify_rl_paypsw);
        Modify_PayPws_Activity old = open(Modify_PayPws_Activity.class, nextStarted());
        // A wrong old password raises a dialog, and its cancel button leads to the login-password
        // check, not a retry.
        type(old, "654321");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        VerifyLoginPasswordActivity verify = open(VerifyLoginPasswordActivity.class, nextStarted());
        ((EditText) verify.findViewById(R.id.verify_password)).setText("abc1234");
        click(verify, R.id.verify_save);
        assertEquals("登录密码错误", dialogText());
        ((EditText) verify.findViewById(R.id.verify_password)).setText("abc12345");
        click(verify, R.id.verify_save);
        Forget_Pay_pswActivity forget = open(Forget_Pay_pswActivity.class, nextStarted());
        ((EditText) forget.findViewById(R.id.forget_phone)).setText("13800000001");
        click(forget, R.id.forget_GetCode);
        // The get-code button's label changes to a countdown in seconds once the code request has
        // gone out.
        waitFor(() -> text(forget, R.id.forget_GetCode).contains("秒"));
        String code = sms("13800000001");
        ((EditText) forget.findViewById(R.id.forget_Code_Et)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) forget.findViewById(R.id.forget_New)).setText("135790");
        Thread.sleep(600);
        click(forget, R.id.forget_next);
        // The reset screen reports the wrong code in a toast, not in a dialog.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) forget.findViewById(R.id.forget_Code_Et)).setText(code);
        Thread.sleep(600);
        click(forget, R.id.forget_next);
        waitFor(forget::isFinishing);
        // The backend now accepts "135790" as the pay password.
        assertEquals(1, checkPayPassword("13800000001", "135790"));
    }

    /** This machine has no fingerprint sensor, and the switch says so; a device that has one turns it on. */
    @Test
    public void j32FingerprintPaymentTurnsOnAfterPayPasswordCheck() throws Exception {
        loggedIn("13800000001", "1001");
        SettingPayActivity pay = open(SettingPayActivity.class, new Intent(app(), SettingPayActivity.class));
        waitFor(() -> text(pay, R.id.setting_paypsw).equals("已设置"));
        click(pay, R.id.closure);
        // Without a detected sensor, the switch only explains why, and no screen is started.
        assertEquals("您的手机不支持指纹功能", dialogText());
        assertNull(nextStarted());

        // Only after the sensor, an enrolled finger, a secure lock screen and a key store are in
        // place does the same switch lead to the pay-password check.
        fingerprintDevice();
        Thread.sleep(600);
        click(pay, R.id.closure);
        CertificationActivity check = open(CertificationActivity.class, nextStarted());
        // A wrong pay password keeps the check screen open with an error dialog; "123456" then
        // finishes it.
        type(check, "111111");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().equals("支付密码错误"));
        type(check, "123456");
        waitFor(check::isFinishing);
        FingerprintAuthenticationActivity finger = open(FingerprintAuthenticationActivity.class, nextStarted());
        ((ShadowFingerprintManager) Shadow.extract(app().getSystemService(FingerprintManager.class))).authenticationSucceeds();
        waitFor(finger::isFinishing);
        JSONObject status = host("POST", "/userCarpool/user/checkPayPasswordStatus", "phone", "13800000001");
        // A fingerprintStatus of 1 shows that the backend has recorded fingerprint payment as on.
        assertEquals(1, status.getJSONObject("data").getInt("fingerprintStatus"));
    }

    @Test
    public void j33ChatListUnreadCountsAndAConversation() throws Exception {
        // Seeds three unread messages for user 1001: one from 2001 and two from 1002. The
        // conversation with 1002 should show its last message and a count of 2.
        host("POST", "/_host/chat/send", "fromUserId", "2001", "toUserId", "1001", "content", "我到了");
        host("POST", "/_host/chat/send", "fromUserId", "1002", "toUserId", "1001", "content", "明天拼车吗");
        host("POST", "/_host/chat/send", "fromUserId", "1002", "toUserId", "1001", "content", "在吗");
        loggedIn("13800000001", "1001");
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        click(main, R.id.linear_Im);
        RecyclerView sessions = main.findViewById(R.id.id_chat_list_recyclerView);
        waitFor(() -> sessions.getAdapter().getItemCount() == 3);
        // row 0 is the activity centre; then the two conversations, each with its unread count
        List<String> rows = new ArrayList<>(List.of(rowText(row(sessions, 1)), rowText(row(sessions, 2))));
        // The order of the rows is not fixed, so the index of 1002's conversation is recorded
        // before the sort below loses it.
        int li = rows.get(0).startsWith("李四") ? 1 : 2;
        Collections.sort(rows);
        assertEquals(List.of("李四 在吗 2", "王师傅 我到了 1"), rows);
        // the tab's badge: three chat messages and two activity messages unread
        waitFor(() -> text(main, R.id.chat_message_bottom_count).equals("5"));
        // the activity row opens the message centre by an implicit intent, which reaches exported activities alone
        ((View) row(sessions, 0).findViewById(R.id.id_chat_list_head_name).getParent()).performClick();
        ActivityInfo centre = app().getPackageManager().resolveActivity(nextStarted(), 0).activityInfo;
        assertEquals(CenterActivity.class.getName(), centre.name);
        assertTrue(centre.exported);

        // Waits until the chat socket is bound, then clears every started intent, so nextStarted()
        // returns the chat screen's intent and not one queued earlier.
        waitFor(PayChatJobsTest::bound);
        shadowOf(app()).clearNextStartedActivities();
        ((View) row(sessions, li).findViewById(R.id.id_chat_list_head_name).getParent()).performClick();
        ChatActivity chat = open(ChatActivity.class, nextStarted());
        RecyclerView messages = chat.findViewById(R.id.id_chat_list_recyclerView);
        // The conversation shows the two messages from 1002.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        // pulling down for older messages when all are shown ends the pull
        SmartRefreshLayout pull = chat.findViewById(R.id.id_chat_list_refresh_layout);
        // autoRefresh() returns true once the pull has begun.
        assertTrue(pull.autoRefresh());
        // Each poll advances the main looper by 50 ms, so the refresh animation and its callbacks
        // can run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The pull has ended when the layout is back to None and the history route has been
            // requested twice: once on opening and once for the pull.
            return pull.getState() == RefreshState.None && requests("/userCarpool/im/sessionDetail").length() == 2;
        });
        // The pull finds nothing older, so the list is unchanged.
        assertEquals(2, messages.getAdapter().getItemCount());
        ((EditText) chat.findViewById(R.id.input)).setText("好的");
        click(chat, R.id.send);
        waitFor(() -> text(chat, R.id.input).isEmpty());
        // The conversation, read from the backend from the other user's side, holds the sent text
        // as its first entry, wrapped in a JSON "message" field.
        JSONArray seen = host("POST", "/userCarpool/im/sessionDetail", "userId", "1002", "anotherUserId", "1001")
                .getJSONArray("data");
        assertEquals("{\"message\":\"好的\"}", seen.getJSONObject(0).getString("content"));

        // a message from someone else stays out of this conversation
        host("POST", "/_host/chat/send", "fromUserId", "2001", "toUserId", "1001", "content", "顺路吗");
        host("POST", "/_host/chat/send", "fromUserId", "1002", "toUserId", "1001", "content", "八点见");
        // Four rows are two old messages, "好的" and "八点见". The message from 2001 belongs to a
        // different conversation.
        waitFor(() -> messages.getAdapter().getItemCount() == 4);
        assertEquals("八点见", ((TextView) row(messages, 3).findViewById(R.id.chat_item_content_text)).getText().toString());
        // each row holds its kind's views alone
        assertTrue(row(messages, 3).findViewById(R.id.bivPic) == null && row(messages, 3).findViewById(R.id.chat_item_layout_content) == null);

        String url = backend.origin() + "/img/car.png";
        // Type "2" sends an image message; its content is JSON carrying image_url.
        host("POST", "/_host/chat/send", "fromUserId", "1002", "toUserId", "1001", "type", "2",
                "content", "{\"image_url\":\"" + url + "\"}");
        waitFor(() -> messages.getAdapter().getItemCount() == 5);
        // The image row has a picture view and no text view.
        assertNull(row(messages, 4).findViewById(R.id.chat_item_content_text));
        row(messages, 4).findViewById(R.id.bivPic).performClick();
        ImageViewPagerActivity full = open(ImageViewPagerActivity.class, nextStarted());
        ViewPager pager = full.findViewById(R.id.view_pager);
        // The viewer's static list backs the pager, and its current page holds the tapped image.
        assertEquals(url, ImageViewPagerActivity.list.get(pager.getCurrentItem()).image_url);
        assertTrue(pager.getChildCount() > 0);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the app started a different screen from the one the test expects to
        // open next.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Types into a screen's pay password box (PasswordInputView, finished at 6 digits). */
    private static void type(Activity activity, String digits) {
        ((EditText) activity.findViewById(R.id.password_view)).setText(digits);
        // This waitFor's condition is met already; it is called only for its side effects before
        // the next check.
        waitFor(() -> true);
    }

    private static int checkPayPassword(String phone, String password) throws Exception {
        // The password is hashed with Encrypt.md5 before it is sent, and the reply's "code" is
        // returned.
        return host("POST", "/userCarpool/user/checkPayPassword", "phone", phone, "payPassword", Encrypt.md5(password))
                .getInt("code");
    }

    /** The app has tied its chat socket to the user. */
    private static boolean bound() {
        // Exactly one bind request to the backend counts as bound.
        return requests("/userCarpool/im/bind").length() == 1;
    }

    private static String rowText(View row) {
        View count = row.findViewById(R.id.id_chat_list_head_count_text);
        // Builds "name message count". When the count badge is hidden, the text ends with a
        // trailing space instead of a number.
        return ((TextView) row.findViewById(R.id.id_chat_list_head_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.id_chat_list_head_msg)).getText() + " "
                + (count.getVisibility() == View.VISIBLE ? ((TextView) count).getText() : "");
    }

    /**
     * Gives Robolectric's device what one with a fingerprint sensor has: the sensor with a finger
     * enrolled, a secure lock screen, and the AndroidKeyStore (kept in memory).
     */
    private static void fingerprintDevice() {
        // Shadow.extract gives the Robolectric shadow of the fingerprint service, through which
        // its hardware and enrolled fingers are set.
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // Registers a provider named "AndroidKeyStore" that maps the key store type and AES key
        // generation to the two classes below. cleanUp removes it after each test.
        Security.addProvider(new Provider("AndroidKeyStore", "1.0", "device key store") {
            {
                put("KeyStore.AndroidKeyStore", DeviceKeyStore.class.getName());
                put("KeyGenerator.AES", DeviceKeyGenerator.class.getName());
            }
        });
    }

    /**
     * Holds key entries in the static map KEYS, shared by all instances, and keeps no
     * certificates. Certificate queries return null or false, and certificate or raw-byte entries
     * are refused.
     */
    public static final class DeviceKeyStore extends KeyStoreSpi {
        /**
         * Static, so a key made by DeviceKeyGenerator can be read back by any later KeyStore
         * instance. Only engineDeleteEntry removes keys.
         */
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        public Date engineGetCreationDate(String alias) {
            return null;
        }

        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        public int engineSize() {
            return KEYS.size();
        }

        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        public void engineStore(java.io.OutputStream out, char[] password) {
        }

        /**
         * Loading is a no-op, so KeyStore.load(null) succeeds and leaves the map as it is.
         */
        public void engineLoad(java.io.InputStream in, char[] password) {
        }
    }

    /**
     * Makes AES keys for KeyGenerator.getInstance("AES", ...) and stores each one in
     * DeviceKeyStore under the alias from its KeyGenParameterSpec.
     */
    public static final class DeviceKeyGenerator extends KeyGeneratorSpi {
        private String alias;

        protected void engineInit(SecureRandom random) {
        }

        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // Only the spec form records the alias that engineGenerateKey stores the key under.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        protected void engineInit(int size, SecureRandom random) {
        }

        protected SecretKey engineGenerateKey() {
            // Sixteen random bytes make a 128-bit AES key.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Stored under the spec's alias, so a later KeyStore.getKey(alias) returns the same
            // key.
            DeviceKeyStore.KEYS.put(alias, key);
            return key;
        }
    }
}
