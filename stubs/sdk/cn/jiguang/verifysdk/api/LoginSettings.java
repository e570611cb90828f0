// Stand-in for JVerification's LoginSettings: the options of a one-key sign-in request. No auth
// page opens on this device (see JVerificationInterface.loginAuth), so none of them is kept.
package cn.jiguang.verifysdk.api;

public class LoginSettings {

    public void setAutoFinish(boolean autoFinish) {
    }

    public void setTimeout(int timeout) {
    }

    public void setAuthPageEventListener(AuthPageEventListener listener) {
    }
}
