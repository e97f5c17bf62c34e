package com.melvevia.maximultiservices.Dashboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.maximultiservices.R;
import com.melvevia.maximultiservices.Util.ApplicationConstant;
import com.melvevia.maximultiservices.Util.FragmentActivityMessage;
import com.melvevia.maximultiservices.Util.GlobalBus;
import com.melvevia.maximultiservices.Util.ui.BankListScreen;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.DmrServer;

@RunWith(RobolectricTestRunner.class)
public class SenderLoginTest {
    private static final String NUMBER = "9876543210";
    private DmrServer server;
    private final List<SenderLogin> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = DmrServer.start(0);
        ApplicationConstant.INSTANCE.baseUrl = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        started.forEach(GlobalBus.getBus()::unregister);
        server.stop();
    }

    private SenderLogin start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SenderLogin.class.getName(), launch.getComponent().getClassName());
        SenderLogin activity = Robolectric.buildActivity(SenderLogin.class, launch).setup().get();
        started.add(activity);
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks view, then waits for the network call that it starts to be answered. */
    private static void clickAndAwait(View view) throws InterruptedException {
        view.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    private static boolean shown(SenderLogin activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(SenderLogin activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static CharSequence error(SenderLogin activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    private static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static void type(SenderLogin activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Asks to register number and name; returns the OTP prompt. */
    private Dialog askToRegister(SenderLogin activity, String number, String name) throws InterruptedException {
        activity.findViewById(R.id.createSender).performClick();
        type(activity, R.id.mobileNumber, number);
        type(activity, R.id.name, name);
        clickAndAwait(activity.findViewById(R.id.registerUser));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    private SenderLogin registered() throws InterruptedException {
        SenderLogin activity = start();
        Dialog prompt = askToRegister(activity, NUMBER, "Asha Rao");
        type(prompt.getWindow().getDecorView(), R.id.otp, server.otp(NUMBER));
        clickAndAwait(prompt.findViewById(R.id.okButton));
        return activity;
    }

    private void pickBank(SenderLogin activity, int position) {
        activity.findViewById(R.id.benebankFund).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BankListScreen.class.getName(), request.getComponent().getClassName());
        BankListScreen picker = Robolectric.buildActivity(BankListScreen.class, request).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(position);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the add-beneficiary form of a logged-in activity, picks the first bank and fills the form. */
    private void fillBeneficiary(SenderLogin activity, String account) {
        activity.findViewById(R.id.createBeneficiary).performClick();
        pickBank(activity, 0);
        type(activity, R.id.number, account);
        type(activity, R.id.ifsc, "001234");
        type(activity, R.id.beneName, "Ravi");
        type(activity, R.id.beneNumber, "9123456780");
    }

    @Test
    public void launcherOpensOnTheLoginForm() {
        SenderLogin activity = start();
        assertTrue(shown(activity, R.id.mobileNumberLayout));
        assertTrue(shown(activity, R.id.loginButton));
        assertFalse(shown(activity, R.id.nameLayout));
        assertFalse(shown(activity, R.id.registerUser));
        assertFalse(shown(activity, R.id.dashboard));

        ActivityController<SenderLogin> closed = Robolectric.buildActivity(SenderLogin.class).setup().destroy();
        assertFalse(GlobalBus.getBus().isRegistered(closed.get()));
    }

    @Test
    public void transactionResultIsToastedByStatusCode() {
        SenderLogin activity = start();
        String result = "[{\"Message\":\"Done\",\"StatusCode\":\"001\",\"RRN\":\"R1\",\"CustNo\":\"C1\","
                + "\"bankmessage\":\"Paid\",\"Balance_Details\":\"500\"}]";
        activity.onActivityResult(1, 2, new Intent().putExtra("Response", result));
        assertEquals("Message :Done\nRRN :R1\nCustNo :C1\nbankmessage :Paid\nBalance_Details:500\n", ShadowToast.getTextOfLatestToast());

        String pending = result.replace("001", "013");
        activity.onActivityResult(1, 2, new Intent().putExtra("Response", pending));
        assertEquals("Message :" + pending + "\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationWithTheOtpShowsTheDashboard() throws InterruptedException {
        SenderLogin activity = registered();
        assertTrue(shown(activity, R.id.dashboard));
        assertFalse(shown(activity, R.id.loginButton));
        assertEquals("Sender Name: Asha Rao", text(activity, R.id.senderName));
        assertEquals("Sender Number: " + NUMBER, text(activity, R.id.senderLoginNumber));
        assertEquals("Non-KYC", text(activity, R.id.kycText));
        assertEquals("INR", text(activity, R.id.currencyLabel));
        assertEquals("Limit Used: ₹0", text(activity, R.id.limitused));
        assertEquals("Remaining: ₹25000", text(activity, R.id.remaining));
    }

    @Test
    public void registrationRefusesEmptyNameAndBadOtpAndCancelClearsTheForm() throws InterruptedException {
        SenderLogin activity = start();
        activity.findViewById(R.id.createSender).performClick();
        type(activity, R.id.mobileNumber, NUMBER);
        activity.findViewById(R.id.registerUser).performClick();
        assertEquals(activity.getString(R.string.name_error), error(activity, R.id.name));
        assertNull(ShadowDialog.getLatestDialog());

        Dialog prompt = askToRegister(activity, NUMBER, "Asha Rao");
        prompt.findViewById(R.id.okButton).performClick();
        assertTrue(prompt.isShowing());
        assertEquals("Please enter a valid OTP !!", ((TextView) prompt.findViewById(R.id.otp)).getError().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog that OK showed

        String wrong = server.otp(NUMBER).equals("000000") ? "111111" : "000000";
        type(prompt.getWindow().getDecorView(), R.id.otp, wrong);
        clickAndAwait(prompt.findViewById(R.id.okButton));
        assertEquals("Invalid OTP", dialogMessage());
        assertFalse(shown(activity, R.id.dashboard));

        prompt = askToRegister(activity, NUMBER, "Asha Rao");
        prompt.findViewById(R.id.cancelButton).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("", text(activity, R.id.mobileNumber));
        assertEquals("", text(activity, R.id.name));
    }

    @Test
    public void storedSessionOpensTheDashboardAndLogoutEndsIt() throws InterruptedException {
        registered();
        SenderLogin again = start();
        assertTrue(shown(again, R.id.dashboard));
        assertEquals("Sender Name: Asha Rao", text(again, R.id.senderName));

        again.findViewById(R.id.senderLogout).performClick();
        assertFalse(shown(again, R.id.dashboard));
        assertTrue(shown(again, R.id.loginButton));
        assertFalse(shown(start(), R.id.dashboard));
    }

    @Test
    public void loginWithARegisteredNumberShowsTheDashboard() throws InterruptedException {
        registered().findViewById(R.id.senderLogout).performClick();
        SenderLogin activity = start();
        type(activity, R.id.mobileNumber, NUMBER);
        clickAndAwait(activity.findViewById(R.id.loginButton));
        assertTrue(shown(activity, R.id.dashboard));
        assertEquals("Sender Name: Asha Rao", text(activity, R.id.senderName));
        assertEquals("Remaining: ₹25000", text(activity, R.id.remaining));
    }

    @Test
    public void loginWithAnUnknownNumberSwitchesToRegistration() throws InterruptedException {
        SenderLogin activity = start();
        type(activity, R.id.mobileNumber, NUMBER);
        clickAndAwait(activity.findViewById(R.id.loginButton));
        assertTrue(shown(activity, R.id.nameLayout));
        assertTrue(shown(activity, R.id.registerUser));
        assertFalse(shown(activity, R.id.loginButton));
        assertEquals(NUMBER, text(activity, R.id.mobileNumber));
    }

    @Test
    public void loginRefusesAnEmptyNumberAndNeedsANetworkAndTheServer() throws InterruptedException {
        SenderLogin activity = start();
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.mobilenumber_error), error(activity, R.id.mobileNumber));
        assertNull(ShadowDialog.getLatestDialog());

        server.stop();
        type(activity, R.id.mobileNumber, NUMBER);
        clickAndAwait(activity.findViewById(R.id.loginButton));
        assertEquals(activity.getString(R.string.network_error_message), dialogMessage());
        assertFalse(shown(activity, R.id.nameLayout));

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.network_error_message), dialogMessage());
    }

    @Test
    public void radioButtonsSwitchTheForm() {
        SenderLogin activity = start();
        activity.findViewById(R.id.createSender).performClick();
        assertTrue(shown(activity, R.id.nameLayout));
        assertTrue(shown(activity, R.id.registerUser));
        assertFalse(shown(activity, R.id.loginButton));
        activity.findViewById(R.id.login).performClick();
        assertFalse(shown(activity, R.id.nameLayout));
        assertFalse(shown(activity, R.id.registerUser));
        assertTrue(shown(activity, R.id.loginButton));
    }

    @Test
    public void createBeneficiaryShowsTheFormForTheSender() throws InterruptedException {
        SenderLogin activity = registered();
        activity.findViewById(R.id.createBeneficiary).performClick();
        assertTrue(shown(activity, R.id.createBeneficiarylayout));
        assertFalse(shown(activity, R.id.dashboard));
        assertEquals("Sender Number: " + NUMBER, text(activity, R.id.benesenderLoginNumber));
    }

    @Test
    public void bankPickerSetsTheBankShortCodeAndVerification() throws InterruptedException {
        SenderLogin activity = registered();
        activity.findViewById(R.id.createBeneficiary).performClick();
        pickBank(activity, 0);
        assertEquals("State Bank of India", text(activity, R.id.benebankFund));
        assertEquals("SBIN0", text(activity, R.id.shortcode));
        assertTrue(shown(activity, R.id.ifsc));
        assertTrue(shown(activity, R.id.beneverify));

        pickBank(activity, 2);
        assertEquals("Punjab National Bank", text(activity, R.id.benebankFund));
        assertFalse(shown(activity, R.id.ifsc));
        assertFalse(shown(activity, R.id.beneverify));
    }

    @Test
    public void verifyFillsTheHolderNameThatTheBankKnows() throws InterruptedException {
        SenderLogin activity = registered();
        fillBeneficiary(activity, "12345678901");
        clickAndAwait(activity.findViewById(R.id.beneverify));
        assertEquals("Ravi Kumar", text(activity, R.id.beneName));

        type(activity, R.id.number, "99999999999");
        clickAndAwait(activity.findViewById(R.id.beneverify));
        assertEquals("", text(activity, R.id.beneName));
    }

    @Test
    public void addBeneficiaryChecksEachFieldThenAddsIt() throws InterruptedException {
        SenderLogin activity = registered();
        activity.findViewById(R.id.createBeneficiary).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        type(activity, R.id.number, "123456789");
        type(activity, R.id.beneNumber, "12345");
        activity.findViewById(R.id.benecreateBeneficiary).performClick();
        assertEquals(activity.getString(R.string.bene_acc_error), error(activity, R.id.number));
        assertEquals(activity.getString(R.string.bene_bank_error), error(activity, R.id.benebankFund));
        assertEquals(activity.getString(R.string.bene_name_error), error(activity, R.id.beneName));
        assertEquals(activity.getString(R.string.mobilenumber_error), error(activity, R.id.beneNumber));
        assertEquals(before, ShadowDialog.getLatestDialog());

        fillBeneficiary(activity, "12345678901");
        activity.findViewById(R.id.benecreateBeneficiary).performClick();
        assertEquals("Please verify account first !!", dialogMessage());
        clickAndAwait(activity.findViewById(R.id.beneverify));
        clickAndAwait(activity.findViewById(R.id.benecreateBeneficiary));
        assertTrue(shown(activity, R.id.dashboard));
        assertFalse(shown(activity, R.id.createBeneficiarylayout));
        assertEquals("SBIN0001234", server.beneficiaries.get(NUMBER).get(0).get("ifsc"));

        fillBeneficiary(activity, "50100123456789");
        ShadowDialog.reset();
        activity.findViewById(R.id.benecreateBeneficiary).performClick();
        assertEquals("Please verify account first !!", dialogMessage());
        assertEquals(1, server.beneficiaries.get(NUMBER).size());
    }

    @Test
    public void moneyTransferStoresTheSendersBeneficiaries() throws Exception {
        SenderLogin activity = registered();
        fillBeneficiary(activity, "12345678901");
        clickAndAwait(activity.findViewById(R.id.beneverify));
        clickAndAwait(activity.findViewById(R.id.benecreateBeneficiary));
        View moneyTransfer = activity.findViewById(R.id.moneytransfer);
        assertTrue(moneyTransfer.isShown());
        clickAndAwait(moneyTransfer);
        String stored = activity.getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, Context.MODE_PRIVATE)
                .getString(ApplicationConstant.INSTANCE.beneficiaryListPref, "[]");
        assertEquals("12345678901", new JSONArray(stored).getJSONObject(0).getString("account"));
    }

    @Test
    public void bankSelectedAndRefreshValueMessagesChangeTheForm() {
        SenderLogin activity = start();
        GlobalBus.getBus().post(new FragmentActivityMessage("bankSelected", "HDFC Bank,50100123456789"));
        assertEquals("HDFC Bank", text(activity, R.id.benebankFund));
        assertEquals("50100123456789", text(activity, R.id.number));
        GlobalBus.getBus().post(new FragmentActivityMessage("refreshvalue", ""));
        assertEquals("", text(activity, R.id.benebankFund));
    }
}
