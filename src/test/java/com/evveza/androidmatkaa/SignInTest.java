/*
 * Walks the account flows through their activities: password sign-in, sign-up with OTP, password
 * reset, MPIN setting and recovery, the background lock and a rejected session. The intents each
 * screen starts are checked and then launched by hand, so each step asserts both the screen it
 * reaches and the preferences it writes. Results from activities started for a result are handed
 * back with receiveResult. settle waits for any progress dialog to close, so replies started in a
 * test finish before it ends.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign in, sign up, forgot password, MPIN, account recovery, the app lock and session expiry. */
public class SignInTest extends AppTest {

    /** Lets the replies still on their way arrive (each shows a ViewDialog until then). */
    private static void settle() {
        // Only ProgressDialogs count, so error or lock dialogs a test leaves open do not block the
        // wait.
        waitFor("the replies", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Waits for the reply to a sent OTP: the resend button counts down. */
    private static void waitForCountdown(Activity a) {
        waitFor("the OTP", () -> text(a, R.id.resend_button).startsWith("wait"));
    }

    private static Intent login(LockScreen lock, String mobile, String password) {
        type(lock, R.id.mobile, mobile);
        type(lock, R.id.password, password);
        click(lock, R.id.login);
        // Returns the SetMPin intent that a successful login starts, for the caller to launch.
        return started(lock, SetMPin.class);
    }

    @Test
    public void signInSetsPinAndGoesHome() {
        String mobile = newMobile();
        backend.createUser(mobile, "Asha", "pass1");
        LockScreen lock = fromSplash();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.login_form).getVisibility());

        type(lock, R.id.mobile, mobile);
        type(lock, R.id.password, "wrong");
        click(lock, R.id.login);
        // A wrong password shows the server's message and stores no login flag.
        assertEquals("• Invalid mobile or password", dialogText(R.id.msg).trim());
        assertEquals("", prefs().getString("login", ""));

        // Correct credentials store the profile and session from the reply, then lead to SetMPin
        // and on to home.
        SetMPin pin = start(SetMPin.class, login(lock, mobile, "pass1"));
        assertEquals(mobile, prefs().getString("mobile", ""));
        assertEquals("Asha", prefs().getString("name", ""));
        assertEquals("true", prefs().getString("login", ""));
        assertEquals(0, prefs().getInt("is_admin", -1));
        assertFalse(prefs().getString("session", "").isEmpty());
        type(pin, R.id.mpin, "1234");
        click(pin, R.id.submit);
        follow(pin, MainActivity.class);
        // Waits out replies still pending from home, so they do not spill into the next test.
        settle();
    }

    @Test
    public void signUpThroughOtp() {
        String mobile = newMobile();
        LockScreen lock = fromSplash();
        click(lock, R.id.create_account);
        type(lock, R.id.name, "Ravi");
        type(lock, R.id.reg_mobile, mobile);
        type(lock, R.id.reg_password, "pw1234");
        click(lock, R.id.register);
        Intent otpIntent = started(lock, OTPVerification.class);
        // The OTP screen is launched by hand from the intent the lock screen started; that intent
        // is also kept for returning the result.
        OTPVerification otp = start(OTPVerification.class, otpIntent);
        waitForCountdown(otp);

        // The resend waits 60 s; a code that is not 4 characters, or a wrong one, is refused.
        click(otp, R.id.resend_button);
        assertEquals("Wait before resend", ShadowToast.getTextOfLatestToast());
        // Sixty-one seconds of main-looper time outlast the countdown and restore the resend
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(otp.getString(R.string.resend_otp), text(otp, R.id.resend_button));
        click(otp, R.id.resend_button);
        waitForCountdown(otp);
        type(otp, R.id.otp_box, "12");
        click(otp, R.id.verify);
        assertEquals("Enter OTP", ShadowToast.getTextOfLatestToast());

        String code = backend.lastOtp(mobile);
        // The wrong code is chosen to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        type(otp, R.id.otp_box, code.equals("0000") ? "1111" : "0000");
        click(otp, R.id.verify);
        assertEquals("• Invalid OTP", dialogText(R.id.msg).trim());
        type(otp, R.id.otp_box, code);
        click(otp, R.id.verify);
        waitFor("the verification", otp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        // Robolectric does not pass results between activities started this way, so the OTP
        // screen's result is handed to the lock screen here.
        shadowOf(lock).receiveResult(otpIntent, Activity.RESULT_OK, shadowOf(otp).getResultIntent());

        Intent setPin = started(lock, SetMPin.class);
        // The new_account extra marks a fresh sign-up, and SetMPin passes it on to home.
        assertEquals("new_account", setPin.getStringExtra("new_account"));
        assertEquals("Ravi", prefs().getString("name", ""));
        SetMPin pin = start(SetMPin.class, setPin);
        type(pin, R.id.mpin, "4321");
        click(pin, R.id.submit);
        assertEquals("new_account", started(pin, MainActivity.class).getStringExtra("new_account"));
    }

    @Test
    public void forgotPasswordResetsIt() {
        String mobile = newMobile();
        backend.createUser(mobile, "Meera", "oldpw");
        LockScreen lock = fromSplash();
        click(lock, R.id.forgot_password);
        ForgotPassword fp = follow(lock, ForgotPassword.class);

        click(fp, R.id.submit);
        assertEquals("Enter mobile number", String.valueOf(error(fp, R.id.mobile)));
        type(fp, R.id.mobile, mobile);
        // A device always has an id; Robolectric's has none.
        Settings.Secure.putString(fp.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        click(fp, R.id.submit);
        // The OTP and new-password fields appear only after the reply to the first submit.
        waitFor("the OTP fields", () -> fp.findViewById(R.id.otp_box).getVisibility() == View.VISIBLE
                && fp.findViewById(R.id.password).getVisibility() == View.VISIBLE);
        type(fp, R.id.otp_box, backend.lastOtp(mobile));
        type(fp, R.id.password, "newpw");
        // The first update fails with the error dialog; the retry succeeds and returns to the lock
        // screen with CLEAR_TOP.
        backend.breakNext("/api/updatePassword");
        click(fp, R.id.submit);
        assertEquals("An unknown error occurred.", closeDialog().trim());
        click(fp, R.id.submit);

        Intent back = started(fp, LockScreen.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        LockScreen again = start(LockScreen.class, back);
        type(again, R.id.mobile, mobile);
        // The old password is now rejected, and the new one signs in.
        type(again, R.id.password, "oldpw");
        click(again, R.id.login);
        assertEquals("• Invalid mobile or password", closeDialog().trim());
        login(again, mobile, "newpw");
    }

    @Test
    public void setMPinTakesFourDigits() {
        signIn(newMobile());
        prefs().edit().remove("mpin").remove("is_pin_asked").commit();
        SetMPin pin = start(SetMPin.class);
        // Three digits start nothing and store no MPIN; four digits go home, store the MPIN and
        // mark the prompt done.
        type(pin, R.id.mpin, "123");
        click(pin, R.id.submit);
        assertNull(nextStarted(pin));
        assertEquals("", prefs().getString("mpin", ""));
        type(pin, R.id.mpin, "2468");
        click(pin, R.id.submit);
        started(pin, MainActivity.class);
        assertEquals("2468", prefs().getString("mpin", ""));
        assertEquals("true", prefs().getString("is_pin_asked", ""));
    }

    @Test
    public void forgotMPinRecoversAccount() {
        String mobile = newMobile();
        String session = signIn(mobile);
        LockScreen lock = fromSplash();
        // A signed-in user reaching the lock screen is asked for the MPIN, not the password form.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.mpin_form).getVisibility());
        click(lock, R.id.forgot_mpin);
        ReoverAccount rec = follow(lock, ReoverAccount.class);
        waitForCountdown(rec);
        // The code comes by SMS only: the box waits for the user.
        assertEquals("", text(rec, R.id.otp_box));
        // With every preference cleared, the session, mobile and login flag asserted at the end
        // must come from the recovery itself.
        prefs().edit().clear().commit();

        // The same choice as in sign-up, so the wrong code never equals the real one.
        type(rec, R.id.otp_box, backend.lastOtp(mobile).equals("0000") ? "1111" : "0000");
        click(rec, R.id.verify);
        waitFor("the check", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        type(rec, R.id.otp_box, backend.lastOtp(mobile));
        // A valid OTP with a two-digit MPIN is still refused, with a field error.
        type(rec, R.id.mpin, "12");
        click(rec, R.id.verify);
        waitFor("the check", () -> "Enter 4 digit MPIN".equals(String.valueOf(error(rec, R.id.mpin))));
        type(rec, R.id.mpin, "9753");
        click(rec, R.id.verify);
        assertTrue((started(rec, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("9753", prefs().getString("mpin", ""));
        assertEquals(session, prefs().getString("session", ""));
        assertEquals(mobile, prefs().getString("mobile", ""));
        assertEquals("true", prefs().getString("login", ""));
    }

    @Test
    public void appLocksAfterBackground() {
        signIn(newMobile());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Moving to another screen and back does not lock, however long that screen is shown
        // (SetMPin makes no lock calls of its own).
        home.pause();
        ActivityController<SetMPin> other = Robolectric.buildActivity(SetMPin.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Application.LOCK_DELAY * 2));
        other.pause();
        home.resume();
        assertFalse(Application.getIsLocked());

        // In the background for the lock delay: the next screen asks for the MPIN.
        home.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Application.LOCK_DELAY));
        rate next = start(rate.class);
        // Waits for the lock dialog to show; its close button starts the LockScreen for a result.
        dialogText(R.id.close);
        Dialog lockDialog = ShadowDialog.getLatestDialog();
        lockDialog.findViewById(R.id.close).performClick();
        assertFalse(lockDialog.isShowing());
        Intent lockIntent = shadowOf(next).getNextStartedActivityForResult().intent;
        assertEquals(LockScreen.class.getName(), lockIntent.getComponent().getClassName());

        LockScreen lock = start(LockScreen.class, lockIntent);
        // Gives the lock screen the rate screen as its caller, as a start for a result would.
        shadowOf(lock).setCallingActivity(next.getComponentName());
        type(lock, R.id.mpin, "0000");
        click(lock, R.id.unlock);
        // A wrong MPIN keeps the lock open with a field error; 1234 unlocks it and finishes it
        // with RESULT_OK.
        assertEquals("Wrong MPIN", String.valueOf(error(lock, R.id.mpin)));
        assertFalse(lock.isFinishing());
        type(lock, R.id.mpin, "1234");
        click(lock, R.id.unlock);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Delivering the OK result to the rate screen must not show another dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(next).receiveResult(lockIntent, Activity.RESULT_OK, null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        settle();
    }

    @Test
    public void sessionExpiredSignsOut() {
        signIn(newMobile());
        // A session the backend does not know; the first request from home rejects it.
        prefs().edit().putString("session", "unknown").commit();
        MainActivity home = start(MainActivity.class);
        assertEquals("Session expired", closeDialog());
        // Sign-out clears every preference, not only the session.
        assertEquals(0, prefs().getAll().size());
        splash s = follow(home, splash.class);
        // Splash moves on after a delay; two seconds of looper time take it to the lock screen,
        // which shows the login form because nothing is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LockScreen lock = follow(s, LockScreen.class);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.login_form).getVisibility());
    }
}
