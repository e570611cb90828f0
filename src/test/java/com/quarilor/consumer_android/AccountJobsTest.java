/*
 * Drives the account screens end to end under Robolectric against the test backend. Each test
 * starts a screen with start, fills fields with type and taps with click. It reads the SMS code
 * the backend issued with sms. It then checks the session kept in the "transition" preferences and
 * the backend's own records through host, user and profile. Most tests finish with logIn, which
 * clears the preferences and logs in afresh, so a pass means the backend really holds the new
 * phone or password. pause comes before every submit that follows another tap on the same screen.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Activity.CenterActivity;
import com.quarilor.consumer_android.Activity.ChangePasswordActivity;
import com.quarilor.consumer_android.Activity.ChangePhoneActivity;
import com.quarilor.consumer_android.Activity.ComplaintfeedbackActivity;
import com.quarilor.consumer_android.Activity.DialogActivity;
import com.quarilor.consumer_android.Activity.ForgetActivity;
import com.quarilor.consumer_android.Activity.LoginActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Activity.PolicyActivity;
import com.quarilor.consumer_android.Activity.RegisterActivity;
import com.quarilor.consumer_android.Activity.SetPasswordActivity;
import com.quarilor.consumer_android.Activity.SettingActivity;
import com.quarilor.consumer_android.Activity.VerifyActivity;
import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: register, reset and change passwords, settings, phone change, promotions. */
public class AccountJobsTest extends AppTest {

    @Test
    public void j7RegisterCreatesUserWhoCanLogIn() throws Exception {
        // Registration runs in order: phone, code request, code, two equal passwords, referral
        // code and policy box, then submit.
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.register_phone, "13800000017");
        click(reg, R.id.register_GetCode);
        // sms polls until the backend reports a code for this phone, so it has to follow the
        // GetCode tap that asks for one.
        String code = sms("13800000017");
        type(reg, R.id.register_Code_Et, code);
        type(reg, R.id.register_New, "new12345");
        type(reg, R.id.register_Old, "new12345");
        type(reg, R.id.register_referralCode, "ZS1001");
        ((CheckBox) reg.findViewById(R.id.check_policy)).setChecked(true);
        pause();
        click(reg, R.id.register_next);
        // The screen closes once the backend accepts the registration, which is the point where
        // the session check below is meaningful.
        waitFor(reg::isFinishing);
        // A successful registration also leaves the user logged in, with the phone stored as the
        // session.
        assertEquals("13800000017", session());
        // The referral code typed on the screen reaches the backend's user record under
        // txReferralCode.
        assertEquals("ZS1001", user("13800000017").getString("txReferralCode"));

        // logIn clears the session first, so true here proves the registered password was stored,
        // not just the session.
        assertTrue(logIn("13800000017", "new12345"));
    }

    @Test
    public void j8ForgottenPasswordIsReplacedAfterSmsCode() throws Exception {
        ForgetActivity forget = start(ForgetActivity.class);
        type(forget, R.id.forget_phone, "13800000002");
        click(forget, R.id.forget_GetCode);
        String code = sms("13800000002");
        type(forget, R.id.forget_New, "new98765");
        type(forget, R.id.forget_Old, "new98765");
        // a wrong code: the backend's answer shows and the screen stays
        type(forget, R.id.forget_Code_Et, code.equals("000000") ? "111111" : "000000");
        pause();
        click(forget, R.id.forget_next);
        // dialogText returns "" while no dialog is up, so this keeps idling the looper until the
        // backend's rejection appears.
        waitFor(() -> "\u9a8c\u8bc1\u7801\u9519\u8bef".equals(dialogText()));
        assertFalse(forget.isFinishing());
        // The same code from the first request is reused; a rejected attempt does not require
        // asking for a new one.
        type(forget, R.id.forget_Code_Et, code);
        pause();
        click(forget, R.id.forget_next);
        waitFor(forget::isFinishing);

        assertTrue(logIn("13800000002", "new98765"));
        // A password other than the new one fails, so the old login is gone and only the reset
        // value works.
        assertFalse(logIn("13800000002", "xyz98765"));
    }

    @Test
    public void j29SettingsShowPhoneBindWeChatFeedbackAndLogout() throws Exception {
        // Writes the session straight into preferences, skipping the login screen.
        loggedIn("13800000003", "1003");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.linear_Mine);
        // The mine tab fills its name from the backend after the tab opens, hence the wait.
        waitFor(() -> text(main, R.id.mine_login_tv).equals("\u793a\u4f8b\u5546\u5e971003"));
        click(main, R.id.mine_setting_rl);
        // Robolectric only records the intent for the settings screen; opened takes it from the
        // queue and start builds the screen from it.
        SettingActivity settings = start(SettingActivity.class, opened(SettingActivity.class));
        waitFor(() -> text(settings, R.id.setting_telephone).equals("400-000-0000"));
        // The binding row's label for an account with no WeChat link.
        assertEquals("\u672a\u7ed1\u5b9a", text(settings, R.id.setting_weChatBinding));

        // bind: WeChat answers the app's WXEntryActivity, which binds the account
        System.setProperty("wechat.account", "alice");
        try {
            click(settings, R.id.setting_rl_weChatBinding);
            start(WXEntryActivity.class, opened(WXEntryActivity.class));
        } finally {
            // Cleared in finally so the property never leaks into later tests, even when the
            // binding step throws.
            System.clearProperty("wechat.account");
        }
        // After binding, the row shows the account's WeChat nickname, and the backend stores the
        // same value as wxNiceName.
        waitFor(() -> text(settings, R.id.setting_weChatBinding).equals("\u7231\u4e3d\u4e1d"));
        assertEquals("\u7231\u4e3d\u4e1d", profile("13800000003").getString("wxNiceName"));

        pause();
        click(settings, R.id.setting_rl_weChatBinding);
        // Tapping the bound row asks for confirmation in a dialog; its confirm button removes the
        // binding.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> text(settings, R.id.setting_weChatBinding).equals("\u672a\u7ed1\u5b9a"));
        // Unbinding empties openId on the backend.
        assertEquals("", profile("13800000003").getString("openId"));

        pause();
        click(settings, R.id.setting_rl_idea);
        start(ComplaintfeedbackActivity.class, opened(ComplaintfeedbackActivity.class));

        pause();
        click(settings, R.id.setting_rl_exit);
        // Logging out is also confirmed through a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(settings::isFinishing);
        // Logout removes the stored phone, and the main screen shows its login area again.
        assertNull(session());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_Login).getVisibility());
        click(main, R.id.linear_Mine);
        // With no session, the mine tab answers with a dialog instead of opening.
        assertEquals("\u5f53\u524d\u672a\u767b\u5f55\uff0c\u8bf7\u7acb\u5373\u767b\u5f55", dialogText());
    }

    @Test
    public void j30ChangedPhoneLogsIn() throws Exception {
        // Creates the user through the backend so it has a login password, which the phone change
        // needs.
        String id = newUser("13800000030", "old30303");
        loggedIn("13800000030", id);
        // The settings screen is given the user's id and the MD5 hash of the password as extras.
        SettingActivity settings = start(SettingActivity.class, new Intent(app(), SettingActivity.class)
                .putExtra("id", Integer.parseInt(id)).putExtra("password", Encrypt.md5("old30303")));
        click(settings, R.id.setting_rl_modify_phone);
        VerifyActivity verify = start(VerifyActivity.class, opened(VerifyActivity.class));
        // The verify screen asks for the current login password before the phone change screen
        // opens.
        type(verify, R.id.verify_password, "old30303");
        click(verify, R.id.verify_save);
        ChangePhoneActivity change = start(ChangePhoneActivity.class, opened(ChangePhoneActivity.class));
        type(change, R.id.change_phone, "13800000031");
        click(change, R.id.change_GetCode);
        type(change, R.id.change_code, sms("13800000031"));
        pause();
        click(change, R.id.change_submit);
        // Submitting the new phone ends the session rather than keeping the old one.
        waitFor(() -> session() == null);
        assertEquals("\u4fee\u6539\u624b\u673a\u53f7\u6210\u529f", dialogText());

        // The new phone logs in with the unchanged password, and no user is left under the old
        // phone.
        assertTrue(logIn("13800000031", "old30303"));
        assertNull(user("13800000030"));
    }

    @Test
    public void j31SetThenChangedPasswordLogsIn() throws Exception {
        loggedIn("13800000003", "1003");
        // Only the id is passed here, with no password extra; the next step sets a first password.
        SettingActivity settings = start(SettingActivity.class,
                new Intent(app(), SettingActivity.class).putExtra("id", 1003));
        click(settings, R.id.setting_psw);
        SetPasswordActivity set = start(SetPasswordActivity.class, opened(SetPasswordActivity.class));
        type(set, R.id.set_password_old, "set12345");
        type(set, R.id.set_password_new, "set12345");
        click(set, R.id.set_password_submit);
        // Waits for the confirmation dialog; its confirm leads on to LoginActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Draining the queue up to the login intent keeps it from being picked up by a later
        // opened call.
        opened(LoginActivity.class);
        assertTrue(logIn("13800000003", "set12345"));

        // Now the password extra carries the MD5 hash of the password just set, which the
        // change-password path uses.
        SettingActivity again = start(SettingActivity.class, new Intent(app(), SettingActivity.class)
                .putExtra("id", 1003).putExtra("password", Encrypt.md5("set12345")));
        click(again, R.id.setting_rl_modify_psw);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, opened(ChangePasswordActivity.class));
        click(change, R.id.change_GetCode);
        // No phone is typed here: the code goes to the logged-in user's phone, so sms reads that
        // phone's code.
        type(change, R.id.change_Code_Et, sms("13800000003"));
        type(change, R.id.change_New, "chg12345");
        type(change, R.id.change_Old, "chg12345");
        pause();
        click(change, R.id.change_next);
        // A changed password ends the session.
        waitFor(() -> session() == null);
        assertTrue(logIn("13800000003", "chg12345"));
    }

    @Test
    public void j34PromotionShowsOnMainAndCentreReopensIt() throws Exception {
        loggedIn("13800000001", "1001");
        // Asks the backend to create promotion task 8001 for this phone; the answer's extras
        // string is what a notification would carry.
        String extras = host("POST", "/_host/promotion", "phone", "13800000001", "taskId", "8001")
                .getJSONObject("data").getString("extras");
        // the opened notification: JPush hands its extras to DialogActivity, which opens the main screen
        String payload = new JSONObject().put("n_extras", new JSONObject().put("to", extras)).toString();
        start(DialogActivity.class, new Intent(app(), DialogActivity.class).putExtra("JMessageExtra", payload));
        start(MainActivity.class, opened(MainActivity.class));
        Dialog promo = promotion();
        // Showing the promotion marks its message read exactly once.
        waitFor(() -> requests("/userCarpool/message/read").length() == 1);
        promo.findViewById(R.id.promotions_img).performClick();
        // Tapping the image claims the offer: a toast appears and one consume request reaches the
        // backend.
        waitFor(() -> "\u9886\u53d6\u6210\u529f".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> requests("/userCarpool/message/consume").length() == 1);

        CenterActivity centre = start(CenterActivity.class);
        RecyclerView list = centre.findViewById(R.id.rv_center);
        // The adapter count settles when the data arrives; the child count only after the rows are
        // laid out, so both are awaited.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2);
        // newest first: 8002 (H5, not consumed) then 8001 (consumed)
        assertEquals("\u6625\u5b63\u51fa\u884c\u8282", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Reopening the first row's promotion and tapping its image opens PolicyActivity with the
        // promotion page URL on the backend.
        list.getChildAt(0).findViewById(R.id.linear_center).performClick();
        promotion().findViewById(R.id.promotions_img).performClick();
        Intent page = opened(PolicyActivity.class);
        assertEquals(backend.origin() + "/staticPage/activity/spring.html", page.getStringExtra("data"));
    }

    @Test
    public void registrationRejectsTakenPhoneAndUnequalPasswords() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        // Typing a phone that is already registered triggers a check without submitting; the
        // backend's answer appears as a dialog.
        type(reg, R.id.register_phone, "13800000001");
        waitFor(() -> "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c".equals(dialogText()));
        type(reg, R.id.register_phone, "13800000018");
        type(reg, R.id.register_Code_Et, "123456");
        type(reg, R.id.register_New, "new12345");
        // The two passwords differ by one character.
        type(reg, R.id.register_Old, "new12346");
        ((CheckBox) reg.findViewById(R.id.check_policy)).setChecked(true);
        click(reg, R.id.register_next);
        // No wait here: the mismatch is caught on the screen before any request is sent.
        assertEquals("\u4e24\u6b21\u5bc6\u7801\u4e0d\u540c", dialogText());
        // The registration endpoint never saw the new phone, so nothing was created.
        assertFalse(requests("/taxiApp/user/addUserPasswrod").toString().contains("13800000018"));
    }

    @Test
    public void phoneChangeNeedsTheLoginPassword() throws Exception {
        // a user who signed up by SMS code has no login password
        host("POST", "/taxiApp/user/phoneYz", "phone", "13800000040", "type", "1");
        String id = host("POST", "/taxiApp/user/phoneLog", "phone", "13800000040", "phoneYz", sms("13800000040"))
                .getJSONObject("data").getString("userId");
        loggedIn("13800000040", id);
        SettingActivity unset = start(SettingActivity.class,
                new Intent(app(), SettingActivity.class).putExtra("id", Integer.parseInt(id)));
        click(unset, R.id.setting_rl_modify_phone);
        // With no password, the phone change row only shows a toast and opens nothing.
        assertEquals("\u60a8\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u5bc6\u7801\uff0c\u8bf7\u8bbe\u7f6e\u5bc6\u7801",
                ShadowToast.getTextOfLatestToast());

        // The verify screen is opened directly for another user with a wrong password.
        VerifyActivity verify = start(VerifyActivity.class, new Intent(app(), VerifyActivity.class)
                .putExtra("phone", "13800000002").putExtra("id", 1002));
        type(verify, R.id.verify_password, "wrong123");
        click(verify, R.id.verify_save);
        // startsWith accepts the backend's message with any trailing detail.
        waitFor(() -> dialogText() != null && dialogText().startsWith("\u5bc6\u7801\u9519\u8bef"));
        // A wrong password starts no further screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Waits past the screens' 500-1000 ms double-tap guard. */
    private static void pause() throws InterruptedException {
        // 1100 ms is above the longest guard of 1000 ms, so the next tap always counts.
        Thread.sleep(1100);
    }

    /** The promotion dialog on show. */
    private static Dialog promotion() {
        // A one-element array lets the lambda hand back the dialog, since it cannot assign a local
        // variable.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // Scans every shown dialog and keeps the last one that is showing and holds the
            // promotion image, so an older hidden promotion dialog is not returned.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.promotions_img) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** What the app reads as the user's profile (getOneUserByPhone). */
    private static JSONObject profile(String phone) throws Exception {
        return host("POST", "/taxiApp/user/getOneUserByPhone", "phone", phone).getJSONObject("data");
    }

    /** A registered user with a login password, as RegisterActivity makes one; returns the id. */
    private static String newUser(String phone, String password) throws Exception {
        // A code request of type 3 has to come first, because addUserPasswrod takes the code that
        // request produced.
        host("POST", "/taxiApp/user/phoneYz", "phone", phone, "type", "3");
        return host("POST", "/taxiApp/user/addUserPasswrod", "phone", phone, "password", Encrypt.md5(password),
                "phoneYz", sms(phone)).getJSONObject("data").getString("userId");
    }

    private static String session() {
        // null when no session is stored.
        return prefs().getString("phone", null);
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("transition", Context.MODE_PRIVATE);
    }

    /** Logs in on the password tab of LoginActivity from no session; true when it stored one. */
    private static boolean logIn(String phone, String password) throws Exception {
        // commit writes synchronously, so the session read afterwards reflects only this login
        // attempt.
        prefs().edit().clear().commit();
        LoginActivity login = start(LoginActivity.class);
        // Switches the login screen to its password tab before the fields are filled.
        click(login, R.id.login_Password);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password_et, password);
        ((CheckBox) login.findViewById(R.id.check_policy)).setChecked(true);
        pause();
        click(login, R.id.login);
        // Polls for up to 3 s; each waitFor(() -> true) runs the main looper once. On timeout it
        // returns false instead of failing, so a rejected login can be asserted.
        long end = System.currentTimeMillis() + 3000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
        return phone.equals(session());
    }
}
