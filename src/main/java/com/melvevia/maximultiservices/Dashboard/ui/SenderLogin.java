/*
 * Runs the money-transfer sender screen: a sender logs in by mobile number or registers with a
 * name and an OTP, then sees a dashboard with KYC and limit details, adds beneficiaries and
 * requests the beneficiary list. Each button in onClick validates its inputs, shows the shared
 * progress dialog and hands the request to UtilMethods. onFragmentActivityMessage switches which
 * layouts are visible when bus events arrive with tags such as 'senderLogin', 'createSender',
 * 'verifyBene' or 'beneAdded'. The logged-in sender's number and record live in SharedPreferences,
 * and onCreate, senderLogin, createBeneficiaryView and the beneficiary handlers read them back.
 * The bank comes from BankListScreen through onActivityResult, which also resets any earlier
 * beneficiary verification.
 */
package com.melvevia.maximultiservices.Dashboard.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvevia.maximultiservices.DMR.dto.TABLE;
import com.melvevia.maximultiservices.R;
import com.melvevia.maximultiservices.Util.ApplicationConstant;
import com.melvevia.maximultiservices.Util.FragmentActivityMessage;
import com.melvevia.maximultiservices.Util.GlobalBus;
import com.melvevia.maximultiservices.Util.UtilMethods;
import com.melvevia.maximultiservices.Util.ui.BankListScreen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every button, radio button and the bank field wired in
 * onCreate; onClick tells them apart by comparing view references.
 */
public class SenderLogin extends AppCompatActivity implements View.OnClickListener {
    /**
     * One progress dialog reused by every network request on this screen; it is shown before each
     * UtilMethods call and passed along with it.
     */
    private ProgressDialog mProgressDialog = null;
    TextInputLayout mobileNumberLayout,nameLayout;
    AutoCompleteTextView mobileNumber;
    TextView name,user,kycText,limitUsed,remaining,currency,senderNumber,benesenderLoginNumber;
    AppCompatButton registerUser,loginButton;
    RadioButton login,createSender;
    Button verifybene;
    Button createBeneficiary,moneytransfer,shortCode;
    TextView senderNameInput;
    Button createnewbene;
    RelativeLayout dashboard,createBeneficiarylayout;
    ImageView logout;
    /**
     * The accVerification extra from the bank picker for the bank last chosen; 'Yes' in any case
     * shows the verify button and makes validationAddBeneficiary demand a verification result
     * before adding.
     */
    String accVerification;
    /**
     * Beneficiary verification state: "1" means verification returned a name and "0" means it
     * returned none. validationAddBeneficiary accepts either value; it is empty until verification
     * runs for the bank last picked.
     */
    String verified="";
    private static final int REQUEST_PERMISSIONS = 20;
    private static String IMEI;
    private AlertDialog alertDialog;
    private AlertDialog confirmDialog;
    private SparseIntArray mErrorString;
    /**
     * Sender record parsed from the stored JSON by senderLogin and used to fill the dashboard
     * labels.
     */
    TABLE senderTableInfo;
    RelativeLayout paramcontainer;
     /**
      * Filled from the bank picker result; bankId is sent with AddBeneficiary, and shortCodenew,
      * when non-empty, becomes the shortCode button text that prefixes the IFSC input.
      */
     String bankId,bankName,shortCodenew;
    String[] recentNumber,recent;
    EditText beneName,benenumber,benebank,ifscCode,beneAccountNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_sender);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("DMR  ");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        mProgressDialog = new ProgressDialog(this);

        mobileNumberLayout=(TextInputLayout)findViewById(R.id.mobileNumberLayout);
        nameLayout=(TextInputLayout)findViewById(R.id.nameLayout);
        mobileNumber=(AutoCompleteTextView) findViewById(R.id.mobileNumber);
        name=(TextView)findViewById(R.id.senderName);
        user=(TextView)findViewById(R.id.user);
        kycText=(TextView)findViewById(R.id.kycText);
        limitUsed=(TextView)findViewById(R.id.limitused);
        remaining=(TextView)findViewById(R.id.remaining);
        currency=(TextView)findViewById(R.id.currencyLabel);
        senderNumber=(TextView)findViewById(R.id.senderLoginNumber);
        benesenderLoginNumber=(TextView)findViewById(R.id.benesenderLoginNumber);
        createBeneficiary=(Button)findViewById(R.id.createBeneficiary);
        moneytransfer=(Button)findViewById(R.id.moneytransfer);
        senderNameInput=(AutoCompleteTextView)findViewById(R.id.name);
        logout=(ImageView)findViewById(R.id.senderLogout);
        beneName=(EditText) findViewById(R.id.beneName);
        benenumber=(EditText)findViewById(R.id.beneNumber);
        benebank=(EditText)findViewById(R.id.benebankFund);
        beneAccountNumber=(EditText)findViewById(R.id.number);

        login=(RadioButton)findViewById(R.id.login);
        createSender=(RadioButton)findViewById(R.id.createSender);
        ifscCode=(EditText)findViewById(R.id.ifsc);
        shortCode=(Button)findViewById(R.id.shortcode);
        verifybene=(Button)findViewById(R.id.beneverify);
        createnewbene=(Button)findViewById(R.id.benecreateBeneficiary);

        loginButton=(AppCompatButton)findViewById(R.id.loginButton);
        registerUser=(AppCompatButton)findViewById(R.id.registerUser);
        dashboard=(RelativeLayout) findViewById(R.id.dashboard);
        createBeneficiarylayout=(RelativeLayout)findViewById(R.id.createBeneficiarylayout);
        paramcontainer=(RelativeLayout)findViewById(R.id.paramContainerCard);



        // A non-empty stored sender number means a sender is already logged in, so the dashboard
        // is shown and refilled from preferences instead of the number entry form.
        if (IsSenderLogin()) {
            mobileNumberLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            createBeneficiarylayout.setVisibility(View.GONE);
            mobileNumber.setVisibility(View.GONE);
            registerUser.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            dashboard.setVisibility(View.VISIBLE);
            SharedPreferences getPreff = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);

            String numberSender = getPreff.getString(ApplicationConstant.INSTANCE.senderNumberPref, null);
            senderLogin(numberSender);
            
        }else {

            // With no sender yet, only the mobile number field and the login button show; the
            // createSender radio button reveals the name field and the register button.
            mobileNumber.setVisibility(View.VISIBLE);
            mobileNumberLayout.setVisibility(View.VISIBLE);
            registerUser.setVisibility(View.GONE);
            createBeneficiarylayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            dashboard.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        // Listeners are attached after both branches, so logout and the radio buttons work
        // whichever layout was shown first.
        loginButton.setOnClickListener(this);
        registerUser.setOnClickListener(this);
        moneytransfer.setOnClickListener(this);
        createBeneficiary.setOnClickListener(this);
        logout.setOnClickListener(this);
        createnewbene.setOnClickListener(this);
        verifybene.setOnClickListener(this);
        benebank.setOnClickListener(this);
        login.setOnClickListener(this);
        createSender.setOnClickListener(this);


    }

    /**
     * Returns true only when the stored sender number exists and has at least one character;
     * logout stores an empty string, which makes this false.
     */
    public boolean IsSenderLogin(){

        SharedPreferences getPreff = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);

        String numberSender = getPreff.getString(ApplicationConstant.INSTANCE.senderNumberPref, null);
        if (numberSender!=null && numberSender.length()>0)
            return true;
        return false;
    }

    /**
     * Fills the dashboard from the sender record stored as JSON under senderInfoPref rather than
     * from the network, while the number argument is shown as given. The used and remaining limits
     * are prefixed with the R.string.rupiya resource.
     */
    public void senderLogin(String number){

        SharedPreferences getPreff = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);
        String senderInfo = getPreff.getString(ApplicationConstant.INSTANCE.senderInfoPref, null);
        Gson gson = new Gson();
        senderTableInfo = gson.fromJson(senderInfo, TABLE.class);


        name.setText("Sender Name: "+senderTableInfo.getNAME());
        senderNumber.setText("Sender Number: "+number);
        kycText.setText(senderTableInfo.getKYC()+"");
        user.setText(senderTableInfo.getNAME()+"");
        currency.setText(senderTableInfo.getCURRENCY()+"");
        limitUsed.setText("Limit Used: "+getResources().getString(R.string.rupiya)+senderTableInfo.getUSED());
        remaining.setText("Remaining: "+getResources().getString(R.string.rupiya)+senderTableInfo.getREMAINING());

    }

    @Override
    public void onClick(View view) {
        // Logout clears the stored sender number, sender info and beneficiary list, then shows the
        // number entry form with the login button, as onCreate does when no sender is stored.
        if (view==logout){
            UtilMethods.INSTANCE.setSenderNumber(SenderLogin.this,"");
            UtilMethods.INSTANCE.setSenderInfo(SenderLogin.this,"","",false,null);
            UtilMethods.INSTANCE.setBeneficiaryList(SenderLogin.this,"");
            mobileNumberLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.GONE);
            mobileNumber.setVisibility(View.VISIBLE);
            registerUser.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            dashboard.setVisibility(View.GONE);
        }


        // Opens the bank picker with request code 4; onActivityResult handles the pick only when
        // the result code is also 4.
        if(view==benebank){
            Intent intent = new Intent(SenderLogin.this, BankListScreen.class);
            startActivityForResult(intent,4);
        }
        // Switches the form to login mode: the name field and register button hide and the login
        // button shows.
        if (view==login){
            nameLayout.setVisibility(View.GONE);
            registerUser.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        // Passing an empty tag makes validationAddBeneficiary also require a verification result
        // when the chosen bank supports verification. The IFSC sent is the shortCode button text
        // followed by the trimmed IFSC input, e.g. button text 'ABCD' and input '0123456' give
        // 'ABCD0123456'.
        if (view==createnewbene){
            int errors = validationAddBeneficiary("");
            if (errors==0){
                SharedPreferences getPreff = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);
                String numberSender = getPreff.getString(ApplicationConstant.INSTANCE.senderNumberPref, null);
                if (UtilMethods.INSTANCE.isNetworkAvialable(SenderLogin.this)) {

                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setMessage("Loading...");
                    mProgressDialog.show();
                    // The verified flag is sent as it stands, so for a bank without verification
                    // it is normally the empty string set when the bank was picked.
                    UtilMethods.INSTANCE.AddBeneficiary(SenderLogin.this,numberSender,beneName.getText().toString().trim()

                            , benenumber.getText().toString().trim(), beneAccountNumber.getText().toString().trim()
                            , shortCode.getText().toString() + ifscCode.getText().toString().trim(), verified,bankId
                            , mProgressDialog);


                } else {
                    // Without a network, no request is made and the progress dialog is not shown.
                    UtilMethods.INSTANCE.dialogOk(SenderLogin.this, getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message), 2);
                }
            }
        }

        if (view==createSender){
            nameLayout.setVisibility(View.VISIBLE);
            registerUser.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        }



        // Login only needs a non-blank mobile number, because validateForm skips the name check
        // for any type other than 'create'.
        if (view==loginButton){
            int error=validateForm("login");
            if (error==0) {

                if (UtilMethods.INSTANCE.isNetworkAvialable(SenderLogin.this)) {

                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setMessage("Loading...");
                    mProgressDialog.show();
                    UtilMethods.INSTANCE.GetSender(SenderLogin.this, mobileNumber.getText().toString().trim(), mProgressDialog);


                } else {
                    UtilMethods.INSTANCE.dialogOk(SenderLogin.this, getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message), 2);
                }
            }
        }

        // The 'accVerif' tag skips the verification-result check, since that result is what this
        // request is for; the account number, bank, name and mobile checks still apply. The
        // 'verifyBene' handler below is what sets the verified flag and the name.
        if (view==verifybene){
            int errors = validationAddBeneficiary("accVerif");
            if (errors==0){
                SharedPreferences getPreff = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);
                String numberSender = getPreff.getString(ApplicationConstant.INSTANCE.senderNumberPref, null);
                if (UtilMethods.INSTANCE.isNetworkAvialable(SenderLogin.this)) {

                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setMessage("Loading...");
                    mProgressDialog.show();
                    UtilMethods.INSTANCE.VerifyBeneficiary(SenderLogin.this,numberSender,beneAccountNumber.getText().toString().trim(),
                            shortCode.getText().toString()+ifscCode.getText().toString().trim(),mProgressDialog);


                } else {
                    UtilMethods.INSTANCE.dialogOk(SenderLogin.this, getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message), 2);
                }
            }
        }

        // Register requires both a name and a mobile number; the OTP dialog is opened by the
        // 'createSender' event handler, not here.
        if (view==registerUser){
            int error=validateForm("create");
            if (error==0) {


                if (UtilMethods.INSTANCE.isNetworkAvialable(SenderLogin.this)) {

                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setMessage("Loading...");
                    mProgressDialog.show();
                    UtilMethods.INSTANCE.CreateSender(SenderLogin.this, mobileNumber.getText().toString().trim(), senderNameInput.getText().toString(), mProgressDialog);


                } else {
                    UtilMethods.INSTANCE.dialogOk(SenderLogin.this, getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message), 2);
                }
            }
        }

        // Swaps the dashboard for the add-beneficiary form.
        if (view==createBeneficiary){
            createBeneficiaryView();
        }

        // Money transfer only requests the beneficiary list for the stored sender number and
        // changes no view in this method.
        if (view==moneytransfer){
            if (UtilMethods.INSTANCE.isNetworkAvialable(SenderLogin.this)) {



                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Loading...");
                mProgressDialog.show();
                SharedPreferences getPreff = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);
                String numberSender = getPreff.getString(ApplicationConstant.INSTANCE.senderNumberPref, null);
                UtilMethods.INSTANCE.GetBeneficiary(SenderLogin.this,numberSender, mProgressDialog);


            } else {
                UtilMethods.INSTANCE.dialogOk(SenderLogin.this, getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message), 2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent, such as leaving the picker with back, changes nothing here
        // because both handled flows read their values from the Intent.
        if (data == null) {
            return;
        }

        String message=data.getStringExtra("Message");
        String totalRes=data.getStringExtra("Response");

        Log.e("Mess"," "+requestCode+ " "+resultCode +" "+message+", "+totalRes);

        // Request code 1 with result code 2 carries a JSON array in the 'Response' extra; a
        // cancelled result is only logged.
        if (requestCode == 1) {

            if(resultCode == RESULT_CANCELED){

                Log.e("Mess"," data "+requestCode+ " "+resultCode +" "+message);

            }
            if(resultCode == 2){



                try {
                    Log.e("totalRes"," "+totalRes);
                    try {
                        // Each element must hold Message, StatusCode, RRN, CustNo and bankmessage;
                        // a missing key throws JSONException, which ends the loop so later
                        // elements are not shown. Balance_Details is optional and defaults to
                        // empty.
                        JSONArray jsonarray = new JSONArray(totalRes);


                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            String Message_main = jsonobject.getString("Message");
                            String StatusCode_main = jsonobject.getString("StatusCode");
                            String RRN_main = jsonobject.getString("RRN");
                            String CustNo_main = jsonobject.getString("CustNo");
                            String bankmessage_main = jsonobject.getString("bankmessage");
                            String Balance_Details_main="";
                            if (jsonobject.has("Balance_Details")) {
                                Balance_Details_main = jsonobject.getString("Balance_Details");
                            }



                            // Status '001' toasts every field including Balance_Details, '009'
                            // toasts them without it, and '013' toasts the whole raw response; any
                            // other code shows nothing.
                            if(StatusCode_main.equalsIgnoreCase("001")){

                                Toast.makeText(SenderLogin.this, "Message :" + Message_main + "\n" + "RRN :" + RRN_main + "\n" + "CustNo :" + CustNo_main + "\n" + "bankmessage :" + bankmessage_main + "\n" + "Balance_Details:" + Balance_Details_main + "\n", Toast.LENGTH_SHORT).show();
                                Log.e("Res Main","MessageRRN :" + RRN_main + "CustNo:"+CustNo_main + " "+"bankmessage :" + bankmessage_main +"Balance_Details :"+Balance_Details_main);

                            }else if(StatusCode_main.equalsIgnoreCase("009")){
                                Log.e("Res Main 2 ","Message :" + Message_main + "\n" + "RRN :" + RRN_main + "\n" + "CustNo :" + CustNo_main + "\n" + "bankmessage :" + bankmessage_main + "\n" );
                                Toast.makeText(SenderLogin.this, "Message :" + Message_main + "\n" + "RRN :" + RRN_main + "\n" + "CustNo :" + CustNo_main + "\n" + "bankmessage :" + bankmessage_main + "\n" , Toast.LENGTH_SHORT).show();
                            }else if(StatusCode_main.equalsIgnoreCase("013")){
                                Toast.makeText(SenderLogin.this, "Message :" + totalRes + "\n" , Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (JSONException je) {
                        je.printStackTrace();
                    }





                }catch (Exception e){

                }
            }

        }


        // The bank picker result is taken only when both the request code and the result code are
        // 4.
        if (requestCode!=1 && resultCode == 4 && requestCode == 4) {

            bankId = data.getExtras().getString("bankId");
            bankName = data.getExtras().getString("bankName");
            accVerification = data.getExtras().getString("accVerification");
            shortCodenew = data.getExtras().getString("shortCode");

            benebank.setText(bankName + "");
            // Picking a bank clears the verification result, so a bank that needs verification
            // must be verified again before a beneficiary can be added.
            verified="";
            // With a short code, the IFSC field is shown; without one, it is cleared and hidden,
            // so the IFSC sent is just the shortCode button text.
            if (shortCodenew!=null &&
                    shortCodenew.length()>0) {

                shortCode.setText(shortCodenew + "");
                ifscCode.setVisibility(View.VISIBLE);

            }else {
                ifscCode.setText("");
                ifscCode.setVisibility(View.GONE);
            }

            // The verify button shows only when the bank reports 'Yes' for account verification.
            if (accVerification.equalsIgnoreCase("Yes")){
                verifybene.setVisibility(View.VISIBLE);
            }else {
                verifybene.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Counts failed checks and marks each failing field, returning 0 only when every check passes.
     * Any tag other than 'accVerif' adds the rule that, for a bank whose accVerification is 'Yes',
     * verified must be '1' or '0'. Fields are checked in the order account number, bank, name,
     * mobile, and each failure requests focus, so focus ends on the last one that failed; e.g. an
     * empty name and a 9-digit mobile give 2, with focus on the mobile field.
     */
    public int validationAddBeneficiary(String accVerif){
        int errors = 0;

        if (!accVerif.equalsIgnoreCase("accVerif")){
            if (accVerification != null && accVerification.equalsIgnoreCase("Yes")){

                if (verified==null || (!verified.equalsIgnoreCase("1") && !verified.equalsIgnoreCase("0"))){
                    String errorMessage="Please verify account first !!";
                    UtilMethods.INSTANCE.dialogOk(SenderLogin.this, getResources().getString(R.string.attention_error_title), errorMessage, 2);
                    errors++;
                }
            }
        }

        // The account number must be at least 10 characters after trimming; e.g. '123456789' fails
        // and '1234567890' passes.
        if (beneAccountNumber.getText() == null || beneAccountNumber.getText().toString().trim().length() <= 0  || beneAccountNumber.getText().toString().trim().length() < 10) {
            beneAccountNumber.setError(getResources().getString(R.string.bene_acc_error));
            beneAccountNumber.requestFocus();
            errors++;
        }

        if (benebank.getText() == null || benebank.getText().toString().trim().length() <= 0) {
            benebank.setError(getResources().getString(R.string.bene_bank_error));
            benebank.requestFocus();
            errors++;
        }

        if (beneName.getText() == null || beneName.getText().toString().trim().length() <= 0) {
            beneName.setError(getResources().getString(R.string.bene_name_error));
            beneName.requestFocus();
            errors++;
        }

        // The mobile number must pass UtilMethods.isValidMobile and also be at least 10 characters
        // after trimming.
        if (benenumber.getText() == null || benenumber.getText().toString().trim().length() <= 0 || !UtilMethods.INSTANCE.isValidMobile(benenumber.getText().toString().trim()) || benenumber.getText().toString().trim().length() < 10) {
            benenumber.setError(getResources().getString(R.string.mobilenumber_error));
            benenumber.requestFocus();
            errors++;
        }

        return errors;
    }

    /**
     * Shows the add-beneficiary form in place of the dashboard and parameter card, labelled with
     * the stored sender number.
     */
    private void createBeneficiaryView() {
        createBeneficiarylayout.setVisibility(View.VISIBLE);

        dashboard.setVisibility(View.GONE);
        paramcontainer.setVisibility(View.GONE);


        SharedPreferences getPreff = getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, MODE_PRIVATE);
        String senderNumber = getPreff.getString(ApplicationConstant.INSTANCE.senderNumberPref, null);


        benesenderLoginNumber.setText("Sender Number: "+senderNumber);

    }


    /**
     * Handles bus events by their 'from' tag, compared case-insensitively; other tags are ignored.
     * A successful login, sender verification and beneficiary addition each show the dashboard and
     * refill it through senderLogin, with the event message as the sender number.
     */
    @Subscribe
    public void onFragmentActivityMessage(FragmentActivityMessage event) {


        if (event.getFrom().equalsIgnoreCase("senderLogin")) {

            mobileNumberLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            mobileNumber.setVisibility(View.GONE);
            registerUser.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            dashboard.setVisibility(View.VISIBLE);
            senderLogin(event.getMessage());

        } else if (event.getFrom().equalsIgnoreCase("senderLoginFail")) {


            // On a failed login, the form switches to registration mode with the name field and
            // register button showing, and the typed number is kept.
            mobileNumber.setVisibility(View.VISIBLE);
            mobileNumberLayout.setVisibility(View.VISIBLE);
            registerUser.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            senderNameInput.setVisibility(View.VISIBLE);

        } else if (event.getFrom().equalsIgnoreCase("createSender")) {

            // The message must hold at least one comma: array[0] becomes the number and array[1]
            // the name, e.g. 'N,M' opens the OTP dialog for number N and name M; any text after a
            // second comma is dropped.
            String array[]=event.getMessage().split(",");
            otpVerification(array[0],array[1]);

        } else if(event.getFrom().equalsIgnoreCase("verifySender")) {


            mobileNumberLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            createBeneficiarylayout.setVisibility(View.GONE);
            mobileNumber.setVisibility(View.GONE);
            registerUser.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            dashboard.setVisibility(View.VISIBLE);
            senderLogin(event.getMessage());

        }else if(event.getFrom().equalsIgnoreCase("beneAdded")) {

            mobileNumberLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            createBeneficiarylayout.setVisibility(View.GONE);
            mobileNumber.setVisibility(View.GONE);
            registerUser.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            dashboard.setVisibility(View.VISIBLE);
            senderLogin(event.getMessage());

        }

        else if(event.getFrom().equalsIgnoreCase("verifyBene")) {



            // Both branches put the returned text in the beneficiary name field, so an empty
            // result also empties that field.
            if (event.getMessage() != null &&
                    event.getMessage().length()>0) {

                beneName.setText("" + event.getMessage());
                verified="1";
            }else {
                beneName.setText("" + event.getMessage());
                verified="0";
            }

        }
        else if(event.getFrom().equalsIgnoreCase("PaymentRequest")) {





        }

        else if(event.getFrom().equalsIgnoreCase("bankSelected")) {


            // The message 'bank,account' fills the bank and account number fields and must contain
            // a comma for array[1] to exist; bankId, accVerification and verified stay as they
            // were.
            String array[]=event.getMessage().split(",");


            benebank.setText("" + array[0]);
            beneAccountNumber.setText("" + array[1]);


        }


        else if(event.getFrom().equalsIgnoreCase("refreshvalue")) {

              // Clears only the displayed bank name; bankId, the short code and the IFSC field
              // keep their values.
              benebank.setText("");


        }

        else if(event.getFrom().equalsIgnoreCase("retailernumber")) {

            Log.e("Hello","test");

            if (UtilMethods.INSTANCE.getRoleId(SenderLogin.this).equalsIgnoreCase("3")){

            }else {


            }
        }





    }


    /**
     * Shows a non-cancelable OTP dialog for the number and name from the 'createSender' event;
     * both are captured by the click handlers so that VerifySender receives them together with the
     * OTP.
     */
    public void otpVerification(final String senderNumber,final String senderName){

        LayoutInflater layoutInflaterAndroid = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.otp_layout, null);

        final TextInputLayout otpTextLayout = (TextInputLayout)mView.findViewById(R.id.otpTextLayout);
        final EditText otp= (EditText)mView.findViewById(R.id.otp);
        AppCompatButton okButton = (AppCompatButton) mView.findViewById(R.id.okButton);
        AppCompatButton cancelButton = (AppCompatButton) mView.findViewById(R.id.cancelButton);
        final Dialog dialog = new Dialog(SenderLogin.this);
        dialog.setCancelable(false);
        dialog.setContentView(mView);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel drops the registration inputs and hides the progress dialog if it is
                // still showing.
                dialog.dismiss();
                mobileNumber.setText("");
                senderNameInput.setText("");
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });




        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (UtilMethods.INSTANCE.isNetworkAvialable(SenderLogin.this)) {

                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setMessage("Loading...");
                    // The progress dialog shows before the OTP is checked; an empty OTP dismisses
                    // it again and leaves the OTP dialog open for another try.
                    mProgressDialog.show();


                    if (otp.getText()!=null && otp.getText().length()>0){
                        otpTextLayout.setErrorEnabled(false);
                        UtilMethods.INSTANCE.VerifySender(SenderLogin.this,senderNumber,senderName,otp.getText().toString().trim(),mProgressDialog);
                        // The OTP dialog closes as soon as the request is sent, before any reply
                        // arrives.
                        dialog.dismiss();
                    }
                    else {
                        otp.setError("Please enter a valid OTP !!");
                        otp.requestFocus();
                        mProgressDialog.dismiss();

                    }

                } else {
                    // With no network, the OTP dialog stays open and the progress dialog is not
                    // shown.
                    UtilMethods.INSTANCE.dialogOk(SenderLogin.this, getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message), 2);
                }

            }
        });

        dialog.show();


    }


    /**
     * Returns the number of blank required inputs: 'create' checks the sender name and the mobile
     * number, and any other type checks only the mobile number. Unlike the beneficiary checks, the
     * mobile number here only has to be non-blank, with no length or format rule.
     */
    public int validateForm(String type) {
        int errors = 0;

        if (type.equalsIgnoreCase("create")) {
            if (senderNameInput.getText() == null || senderNameInput.getText().toString().trim().length() <= 0) {
                senderNameInput.setError(getResources().getString(R.string.name_error));
                senderNameInput.requestFocus();
                errors++;
            } else {
                nameLayout.setErrorEnabled(false);
            }
        }

        if (mobileNumber.getText() == null || mobileNumber.getText().toString().trim().length() <= 0) {
            mobileNumber.setError(getResources().getString(R.string.mobilenumber_error));
            mobileNumber.requestFocus();
            errors++;
        } else {
            mobileNumberLayout.setErrorEnabled(false);
        }


        return errors;
    }
    /**
     * Registers this activity with GlobalBus so that onFragmentActivityMessage receives events;
     * registration is skipped when EventBus.getDefault() already reports this activity as
     * registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    /**
     * Unregisters from GlobalBus before the activity is destroyed, matching the registration in
     * onStart.
     */
    @Override
    public void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }
}
