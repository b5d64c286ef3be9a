/*
 * Drives the sign-in flows through the real screens under Robolectric, starting from the launcher.
 * Each test checks what reaches the test server, the toasts shown, the stored preferences and the
 * next screen started. Helpers press keypad buttons, open a screen from the launcher, deliver a
 * text message as the system would, and submit a code. Each test then follows one path: sign-up,
 * login, an SMS-filled code, or one of the rejections.
 */
package com.ralbedor.hirecab.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbedor.hirecab.AppTest;
import com.ralbedor.hirecab.R;
import com.android.internal.telephony.GsmAlphabet;
import com.ralbedor.hirecab.Utility.CommonConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

public class AuthTest extends AppTest {
    /**
     * A phone the server has no rider for, used to sign up and to test an unknown login.
     */
    static final String NEW_PHONE = "5550001111";

    /**
     * 'x' presses the delete key, and any other character presses the keypad button whose id is
     * "keypad" plus that character, so "12x3" enters 13.
     */
    static void tap(Activity a, String keys) {
        for (char c : keys.toCharArray())
            a.findViewById(c == 'x' ? R.id.keypad_delete
                    : a.getResources().getIdentifier("keypad" + c, "id", a.getPackageName())).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static <T extends Activity> T open(int button, Class<T> screen) {
        // setup takes the launcher through create to resume. With no token stored it shows its
        // buttons, which this click needs.
        OpenPageActivity open = Robolectric.buildActivity(OpenPageActivity.class).setup().get();
        open.findViewById(button).performClick();
        return next(open, screen);
    }

    static OTPActivity loginToOtp(String phone) {
        LoginActivity login = open(R.id.login_button, LoginActivity.class);
        tap(login, phone);
        login.findViewById(R.id.next_text).performClick();
        idle();
        return next(login, OTPActivity.class);
    }

    /** The launcher's GCM registration id, checked as what each of these forms sent. */
    static void sentRegistrationId(Map<String, String>... forms) {
        // The launcher stores its GCM registration id under USER_ACCESS_TOKEN. The id is checked
        // for emptiness first, because an empty id would equal an empty ent_device_token in a
        // form.
        String id = prefs().getString(CommonConstants.USER_ACCESS_TOKEN, "");
        assertFalse(id.isEmpty());
        for (Map<String, String> form : forms)
            assertEquals(id, form.get("ent_device_token"));
    }

    /** A text message arrives as the system hands it on: an SMS-DELIVER PDU in SMS_RECEIVED. */
    static void receiveSms(String text) throws Exception {
        byte[] header = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x00, 0x62, 0x21, 0x51, 0x22, 0x71, 0x00, 0x00};
        // The body is packed as GSM 7-bit text and appended after the fixed header bytes to form
        // one PDU.
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        byte[] pdu = java.util.Arrays.copyOf(header, header.length + body.length);
        System.arraycopy(body, 0, pdu, header.length, body.length);
        // Sent with format "3gpp", which SmsReceiver passes to createFromPdu on Android M and
        // later.
        context().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        idle();
    }

    static void enterOtp(OTPActivity screen, String otp) {
        ((EditText) screen.findViewById(R.id.enter_otp_text)).setText(otp);
        screen.findViewById(R.id.next_text).performClick();
        idle();
    }

    @Test
    public void signUpFromLauncher() {
        SignupActivity signup = open(R.id.signup_button, SignupActivity.class);
        ((EditText) signup.findViewById(R.id.fname_text)).setText("Nia");
        ((EditText) signup.findViewById(R.id.lname_text)).setText("New");
        ((EditText) signup.findViewById(R.id.email_text)).setText("nia@example.com");
        signup.findViewById(R.id.next_text).performClick();
        AddPhoneActivity phone = next(signup, AddPhoneActivity.class);
        // Typing 555000 and then deleting leaves 55500, shown as "555-00". Adding 01111 makes ten
        // digits, shown as "555-000-1111", while the form sends them without dashes.
        tap(phone, "555000x");
        assertEquals("555-00", text(phone, R.id.phone_number_text));
        tap(phone, "01111");
        assertEquals("555-000-1111", text(phone, R.id.phone_number_text));
        phone.findViewById(R.id.next_text).performClick();
        idle();
        Map<String, String> sent = server.requests("sign_up").get(0);
        assertEquals(NEW_PHONE, sent.get("ent_phone"));
        assertEquals("Nia", sent.get("ent_fname"));
        assertEquals("New", sent.get("ent_lname"));
        assertEquals("nia@example.com", sent.get("ent_email"));
        assertEquals("Signed up", ShadowToast.getTextOfLatestToast());
        OTPActivity otp = next(phone, OTPActivity.class);
        // Enters the code server.otp gives for the new phone; a new rider then lands on the
        // payment step, not the map.
        enterOtp(otp, server.otp(NEW_PHONE));
        next(otp, AddPaymentActivity.class);
        assertEquals(NEW_PHONE, prefs().getString(CommonConstants.USER_PHONE, ""));
        assertEquals("Nia", prefs().getString(CommonConstants.USER_FIRST_NAME, ""));
        assertEquals("New", prefs().getString(CommonConstants.USER_LAST_NAME, ""));
        assertFalse(prefs().getString(CommonConstants.USER_TOKEN, "").isEmpty());
        // Both the sign-up and the code check must carry the launcher's registration id.
        sentRegistrationId(sent, server.requests("validate_otp").get(0));
    }

    @Test
    public void logInFromLauncher() {
        OTPActivity otp = loginToOtp(PHONE);
        assertEquals(PHONE, server.requests("login").get(0).get("ent_phone"));
        assertEquals("Code sent", ShadowToast.getTextOfLatestToast());
        enterOtp(otp, server.otp(PHONE));
        // A known rider skips the payment step and goes straight to the map.
        next(otp, MapActivity.class);
        assertFalse(prefs().getString(CommonConstants.USER_TOKEN, "").isEmpty());
        sentRegistrationId(server.requests("login").get(0), server.requests("validate_otp").get(0));
    }

    @Test
    public void smsOtpIsFilledInAndSent() throws Exception {
        OTPActivity otp = loginToOtp(PHONE);
        String code = server.otp(PHONE);
        // No code is typed: the SMS alone must fill the field and send validate_otp with it.
        receiveSms("Your code is " + code);
        assertEquals(code, text(otp, R.id.enter_otp_text));
        assertEquals(code, server.requests("validate_otp").get(0).get("ent_otp"));
        next(otp, MapActivity.class);
    }

    @Test
    public void smsWithoutCodeChangesNothing() throws Exception {
        OTPActivity otp = loginToOtp(PHONE);
        // 12345 has five digits and 2 has only one, so SmsReceiver finds no code, and nothing is
        // filled, sent or started.
        receiveSms("Your cab 12345 is 2 minutes away");
        assertEquals("", text(otp, R.id.enter_otp_text));
        assertTrue(server.requests("validate_otp").isEmpty());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void emptyNameFieldsAndShortPhoneAreFlagged() {
        SignupActivity signup = open(R.id.signup_button, SignupActivity.class);
        int[][] fields = {{R.id.fname_text, R.id.enter_fname}, {R.id.lname_text, R.id.enter_lname},
                {R.id.email_text, R.id.enter_email}};
        // Each pass presses next with the current field still empty and expects its label and no
        // new screen. It then fills the field and expects the label hidden. After the third pass,
        // next is let through.
        for (int[] f : fields) {
            signup.findViewById(R.id.next_text).performClick();
            assertTrue(shown(signup, f[1]));
            assertNull(shadowOf(signup).getNextStartedActivity());
            ((EditText) signup.findViewById(f[0])).setText("a");
            assertFalse(shown(signup, f[1]));
        }
        signup.findViewById(R.id.next_text).performClick();
        AddPhoneActivity phone = next(signup, AddPhoneActivity.class);
        // Eight digits are too short for a phone, so no sign_up request is sent; the login check
        // below uses eight digits too.
        tap(phone, "55500011");
        phone.findViewById(R.id.next_text).performClick();
        idle();
        assertTrue(shown(phone, R.id.enter_phone));
        assertTrue(server.requests("sign_up").isEmpty());
        assertNull(shadowOf(phone).getNextStartedActivity());
        LoginActivity login = open(R.id.login_button, LoginActivity.class);
        tap(login, "55512345");
        login.findViewById(R.id.next_text).performClick();
        idle();
        assertTrue(shown(login, R.id.enter_phone));
        assertTrue(server.requests("login").isEmpty());
    }

    @Test
    public void wrongOtpShowsServerMessageAndStays() {
        OTPActivity otp = loginToOtp(PHONE);
        // Picks whichever of 0000 and 1111 differs from the real code, so the entered code is
        // always wrong.
        enterOtp(otp, server.otp(PHONE).equals("0000") ? "1111" : "0000");
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void unknownPhoneAtLoginShowsServerMessage() {
        LoginActivity login = open(R.id.login_button, LoginActivity.class);
        tap(login, NEW_PHONE);
        login.findViewById(R.id.next_text).performClick();
        idle();
        assertEquals("No rider with this phone number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginReplyThatIsNoJsonShowsMessageAndStays() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // Answers every path with a 502 HTML page, a reply that is not JSON.
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // SERVER_URL is a static field, so pointing it at this server redirects the login request.
        CommonConstants.SERVER_URL = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
        try {
            LoginActivity login = open(R.id.login_button, LoginActivity.class);
            tap(login, PHONE);
            login.findViewById(R.id.next_text).performClick();
            idle();
            // The login screen treats an unreadable reply as no data and shows that toast.
            assertEquals("Data is null", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            proxy.stop(0);
        }
    }

    @Test
    public void storedTokenGoesStraightToMap() {
        // Any non-empty token, here "t", is enough for the launcher to skip its page.
        prefs().edit().putString(CommonConstants.USER_TOKEN, "t").commit();
        next(Robolectric.buildActivity(OpenPageActivity.class).setup().get(), MapActivity.class);
    }
}
