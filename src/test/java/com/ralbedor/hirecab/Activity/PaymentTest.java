/*
 * Robolectric tests of the card and PayPal payment screens. Each test drives a screen by filling
 * fields and clicking, then checks the latest form posted to insert_card_details on the test
 * server and what is left in prefs. After every card save, nothingSecretKept checks that prefs
 * hold only the masked number and no security code. The card forms use payment type "2" and the
 * PayPal form uses "1". The PayPal and card.io results are delivered by hand with receiveResult,
 * in the order the screens would receive them.
 */
package com.ralbedor.hirecab.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.ralbedor.hirecab.AppTest;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class PaymentTest extends AppTest {
    /**
     * CARD is the 16 digits in groups of four, as the card field shows them; MASKED keeps only the
     * last group.
     */
    static final String CARD = "1234 5678 9012 3456", MASKED = "**** **** **** 3456";

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void fill(Activity a, String number, String month, String year, String cvv) {
        // ids and values are paired by index, so both arrays must stay in the same order: number,
        // month, year, security code.
        int[] ids = {R.id.credit_card, R.id.month_text, R.id.year_text, R.id.cvv_text};
        String[] values = {number, month, year, cvv};
        for (int i = 0; i < 4; i++)
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
    }

    Map<String, String> lastCardForm(String type) {
        List<Map<String, String>> forms = server.requests("insert_card_details");
        // Only the most recent request is checked, so a test must read it right after the save it
        // cares about; with no request at all, get(-1) fails.
        Map<String, String> form = forms.get(forms.size() - 1);
        assertEquals(type, form.get("ent_payment_type"));
        assertEquals(PHONE, form.get("ent_phone"));
        assertEquals(prefs().getString(CommonConstants.USER_TOKEN, ""), form.get("ent_token"));
        return form;
    }

    /** A saved card as the card screens keep it: the last four digits and the expiry. */
    static void saveCard() {
        prefs().edit().putString(CommonConstants.SCAN_CARD_NUMBER_SERVER, MASKED)
                .putString(CommonConstants.SCAN_CARD_MONTH, "07").putString(CommonConstants.SCAN_CARD_YEAR, "29").commit();
    }

    /** The card screens keep no full number and no security code on the device. */
    static void nothingSecretKept(String number) {
        // The search covers every stored value at once, through the string form of the whole prefs
        // map.
        assertFalse(prefs().getAll().toString().contains(number));
        assertFalse(prefs().contains(CommonConstants.USER_CREDIT_CVV));
        // substring(15) assumes the spaced form: for "1234 5678 9012 3456", index 15 onward is
        // "3456", so the expected value is "**** **** **** 3456".
        assertEquals("**** **** **** " + number.substring(15), prefs().getString(CommonConstants.SCAN_CARD_NUMBER_SERVER, ""));
    }

    @Test
    public void addCard() throws Exception {
        logIn();
        AddPaymentActivity add = Robolectric.buildActivity(AddPaymentActivity.class).setup().get();
        add.findViewById(R.id.credit_card).performClick();
        Intent request = shadowOf(add).peekNextStartedActivity();
        AddCreditCardActivity card = next(add, AddCreditCardActivity.class);
        // The number is typed without spaces, and the next check shows that the field regroups it
        // into fours.
        fill(card, "1234567890123456", "07", "29", "123");
        assertEquals(CARD, text(card, R.id.credit_card));
        card.findViewById(R.id.save_text).performClick();
        idle();
        Map<String, String> form = lastCardForm("2");
        assertEquals(CARD, form.get("ent_card_num"));
        assertEquals("07/29/123", form.get("ent_month") + "/" + form.get("ent_year") + "/" + form.get("ent_cvv"));
        nothingSecretKept(CARD);
        assertTrue(card.isFinishing());
        // The card screen finishes with RESULT_OK; handing that result to the add screen must open
        // the map and finish the add screen too.
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, new Intent());
        next(add, MapActivity.class);
        assertTrue(add.isFinishing());
    }

    /** Scans `scanned` on a card screen through MyScanActivity and card.io, then saves it. */
    Map<String, String> scanAndSave(Activity screen, CreditCard scanned) {
        screen.findViewById(R.id.scan_image).performClick();
        Intent request = shadowOf(screen).peekNextStartedActivity();
        MyScanActivity scan = next(screen, MyScanActivity.class);
        scan.findViewById(R.id.scan_button).performClick();
        // get, not peek, removes the card.io intent from the queue, so it is matched only once.
        Intent io = shadowOf(scan).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), io.getComponent().getClassName());
        // The scanned card goes back under the extra key card.io results use; the scan screen must
        // then finish with OK and pass its own result intent on.
        shadowOf(scan).receiveResult(io, Activity.RESULT_OK, new Intent().putExtra("io.card.payment.scanResult", scanned));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertTrue(scan.isFinishing());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        ((TextView) screen.findViewById(R.id.cvv_text)).setText("123");
        screen.findViewById(R.id.save_text).performClick();
        idle();
        Map<String, String> form = lastCardForm("2");
        nothingSecretKept(form.get("ent_card_num"));
        return form;
    }

    @Test
    public void scanCard() throws Exception {
        logIn();
        AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class).setup().get();
        // Month 7 and year 2029 go into the form as "07" and "29", so the screen sends two-digit
        // values.
        Map<String, String> form = scanAndSave(add, new CreditCard("4111111111111111", 7, 2029, "123", null, null));
        assertEquals("4111 1111 1111 1111", form.get("ent_card_num"));
        assertEquals("07/29", form.get("ent_month") + "/" + form.get("ent_year"));
        CreditEditActivity shown = Robolectric.buildActivity(CreditEditActivity.class).setup().get();
        assertEquals("**** **** **** 1111", text(shown, R.id.credit_number_text));
        shown.findViewById(R.id.credit_edit_button).performClick();
        // A second scan through the edit screen replaces the first card: the sent number and the
        // masked number shown afterwards both follow the new card.
        form = scanAndSave(next(shown, EditCreditActivity.class), new CreditCard("5105105105105100", 3, 2030, null, null, null));
        assertEquals("5105 1051 0510 5100", form.get("ent_card_num"));
        assertEquals("03/30", form.get("ent_month") + "/" + form.get("ent_year"));
        assertEquals("**** **** **** 5100", text(Robolectric.buildActivity(CreditEditActivity.class).setup().get(), R.id.credit_number_text));
    }

    /** A phone whose camera can read cards, as card.io finds it. */
    @Implements(CardIOActivity.class)
    public static class CameraCardIO {
        /**
         * Reporting a camera that can read cards makes MyScanActivity start card.io by itself
         * during setup, with no button press.
         */
        @Implementation
        protected static boolean canReadCardWithCamera() {
            return true;
        }
    }

    @Test
    @Config(shadows = CameraCardIO.class, instrumentedPackages = "io.card.payment")
    public void scannerOpensOnceAndCancelReturnsNothing() {
        ActivityController<MyScanActivity> controller = Robolectric.buildActivity(MyScanActivity.class).setup();
        MyScanActivity scan = controller.get();
        Intent io = shadowOf(scan).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), io.getComponent().getClassName());
        // Pausing before the cancel and resuming after it copies a real return from card.io; the
        // resume must not start the scanner a second time.
        controller.pause();
        shadowOf(scan).receiveResult(io, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    @Test
    public void rejectedCardShowsServerMessageAndStays() {
        // No login is made here, so the server rejects the session; both card screens must show
        // its message and stay open.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(AddCreditCardActivity.class, EditCreditActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            fill(a, "4111111111111111", "07", "29", "123");
            a.findViewById(R.id.save_text).performClick();
            idle();
            assertEquals("Session is not valid, please log in again", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            // The toast record is cleared so the next screen's check cannot pass on the toast from
            // the previous one.
            ShadowToast.reset();
        }
    }

    @Test
    public void seeSavedCard() throws Exception {
        logIn();
        saveCard();
        PaymentChangeActivity pay = Robolectric.buildActivity(PaymentChangeActivity.class).setup().get();
        // With a saved card, the card option opens the card view screen and closes the payment
        // screen.
        pay.findViewById(R.id.credit_card).performClick();
        assertEquals("**** **** **** 3456", text(next(pay, CreditEditActivity.class), R.id.credit_number_text));
        assertTrue(pay.isFinishing());
        prefs().edit().remove(CommonConstants.SCAN_CARD_NUMBER_SERVER).commit();
        // Once the masked number is gone, the view screen shows an empty field with only the
        // placeholder hint.
        TextView none = Robolectric.buildActivity(CreditEditActivity.class).setup().get().findViewById(R.id.credit_number_text);
        assertEquals("", none.getText().toString());
        assertEquals("xxxx xxxx xxxx xxxx", none.getHint().toString());
    }

    @Test
    public void editCard() throws Exception {
        logIn();
        saveCard();
        CreditEditActivity shown = Robolectric.buildActivity(CreditEditActivity.class).setup().get();
        shown.findViewById(R.id.credit_edit_button).performClick();
        EditCreditActivity edit = next(shown, EditCreditActivity.class);
        // The edit screen starts with the saved masked number and an empty security code.
        assertEquals(MASKED, text(edit, R.id.credit_card));
        assertEquals("", text(edit, R.id.cvv_text));
        ((TextView) edit.findViewById(R.id.cvv_text)).setText("123");
        edit.findViewById(R.id.save_text).performClick();
        idle();
        // Saving the masked number as it stands is refused and flags the number field, so a full
        // number has to be typed again.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.enter_credit).getVisibility());
        ((TextView) edit.findViewById(R.id.credit_card)).setText("4111111111111111");
        edit.findViewById(R.id.save_text).performClick();
        idle();
        Map<String, String> form = lastCardForm("2");
        assertEquals("4111 1111 1111 1111", form.get("ent_card_num"));
        // The expiry sent is the saved one, 07/29, and the code is the one typed on this screen.
        assertEquals("07/29/123", form.get("ent_month") + "/" + form.get("ent_year") + "/" + form.get("ent_cvv"));
        next(edit, MapActivity.class);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void linkPayPal() throws Exception {
        logIn();
        PaymentChangeActivity pay = Robolectric.buildActivity(PaymentChangeActivity.class).setup().get();
        pay.findViewById(R.id.paypal_account).performClick();
        Intent request = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayPalFuturePaymentActivity.class.getName(), request.getComponent().getClassName());
        // The authorization is built from a parcel. The strings are written in the order
        // PayPalAuthorization.CREATOR reads them, and setDataPosition(0) rewinds the parcel so
        // reading starts at the first one.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("mock");
        parcel.writeString("PP-CODE");
        parcel.writeString(null);
        parcel.setDataPosition(0);
        PayPalAuthorization auth = (PayPalAuthorization) PayPalAuthorization.CREATOR.createFromParcel(parcel);
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION, auth));
        idle();
        // Linking stores the code, sets the payment choice value to 1 and sends the code as
        // ent_oauth in a type "1" form.
        assertEquals("PP-CODE", prefs().getString(CommonConstants.USER_PAYPAL_DATA, ""));
        assertEquals(1, prefs().getInt(CommonConstants.USER_RVALUE, 0));
        assertEquals("PP-CODE", lastCardForm("1").get("ent_oauth"));
        next(pay, MapActivity.class);
    }

    @Test
    public void choosePayment() throws Exception {
        logIn();
        ChangePaymentActivity choose = Robolectric.buildActivity(ChangePaymentActivity.class).setup().get();
        View card = choose.findViewById(R.id.radioButton1), cash = choose.findViewById(R.id.radioButton3);
        // Cash is checked by default. With no card saved, choosing card only shows a popup, and
        // closing it leaves card unchecked.
        assertTrue(((Checkable) cash).isChecked());
        card.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.no_credit_popup_close).performClick();
        assertFalse(popup.isShowing() || ((Checkable) card).isChecked());
        choose.findViewById(R.id.radioButton2).performClick();
        popup = ShadowDialog.getLatestDialog();
        // With no PayPal data saved, the popup's continue button leads to AddPaymentActivity and
        // finishes the chooser.
        popup.findViewById(R.id.paypal_continue_button).performClick();
        next(choose, AddPaymentActivity.class);
        assertTrue(choose.isFinishing());

        saveCard();
        prefs().edit().putString(CommonConstants.USER_PAYPAL_DATA, "PP-CODE").commit();
        choose = Robolectric.buildActivity(ChangePaymentActivity.class).setup().get();
        // With a card and PayPal both saved, each choice is taken at once and stored: card 2, cash
        // 0, PayPal 1. Choosing one also unchecks the others.
        choose.findViewById(R.id.radioButton1).performClick();
        assertEquals(2, prefs().getInt(CommonConstants.USER_RVALUE, -1));
        assertFalse(((Checkable) choose.findViewById(R.id.radioButton3)).isChecked());
        choose.findViewById(R.id.radioButton3).performClick();
        assertEquals(0, prefs().getInt(CommonConstants.USER_RVALUE, -1));
        choose.findViewById(R.id.radioButton2).performClick();
        // The latest dialog is still the one from before, which shows that no new popup opened for
        // PayPal.
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertFalse(((Checkable) choose.findViewById(R.id.radioButton3)).isChecked());
        choose.findViewById(R.id.submit_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(1, shadowOf(choose).getResultIntent().getIntExtra("rValue", -1));
    }

    @Test
    public void badCardIsFlaggedAndNotSent() throws Exception {
        logIn();
        // Each row breaks one field: a 13-digit number, then an empty month, year and security
        // code. flags names the error view each row must show, at the same index.
        String[][] cases = {{"1234567890123", "07", "29", "123"}, {"1234567890123456", "", "29", "123"},
                {"1234567890123456", "07", "", "123"}, {"1234567890123456", "07", "29", ""}};
        int[] flags = {R.id.enter_credit, R.id.enter_month, R.id.enter_year, R.id.enter_cvv};
        for (Class<? extends Activity> screen : java.util.Arrays.asList(AddCreditCardActivity.class, EditCreditActivity.class))
            for (int i = 0; i < 4; i++) {
                Activity a = Robolectric.buildActivity(screen).setup().get();
                fill(a, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
                a.findViewById(R.id.save_text).performClick();
                idle();
                assertEquals(screen + " case " + i, View.VISIBLE, a.findViewById(flags[i]).getVisibility());
            }
        // None of the eight bad saves across both screens may reach the server.
        assertTrue(server.requests("insert_card_details").isEmpty());
    }
}
