/*
 * Main screen host for a navigation-drawer app that swaps fragments into R.id.main_content_root
 * and shows account details in the toolbar and drawer header. onCreate calls initView to bind the
 * views, then picks the first fragment from the login state in Utils: LoginFragment when logged
 * out, otherwise ReportsMainFragment or DashboardFragment depending on whether the launching
 * intent carried extras. After LoginFragment reports success through didLogin, the header and
 * toolbar are filled from Utils. Drawer items log analytics events before switching fragments.
 * SendBalanceRequest fetches the balance off the main thread, stores it through Utils, and redraws
 * both balance labels.
 */
package com.fenlerix.dikdik.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.application.MyApplication;
import com.fenlerix.dikdik.entity.HttpResponse;
import com.fenlerix.dikdik.entity.SMSBalanceResponse;
import com.fenlerix.dikdik.fragment.DashboardFragment;
import com.fenlerix.dikdik.fragment.LoginFragment;
import com.fenlerix.dikdik.fragment.ReportsMainFragment;
import com.fenlerix.dikdik.fragment.SupportFragment;
import com.fenlerix.dikdik.log.FireBaseEvent;
import com.fenlerix.dikdik.log.GoogleAnalyticsEvent;
import com.fenlerix.dikdik.service.RestClient;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.GsonUtil;
import com.fenlerix.dikdik.tool.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class MainRootActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, LoginFragment.LoginFragmentListener {
    /**
     * Compared with Utils.getPaymentType(); only an exact match makes the card, currency and
     * balance widgets visible and filled.
     */
    private static final String PAYMENT_TYPE = "PRE";
    private static String TAG = "MainRootActivity";

    private Context mContext;
    /**
     * Static so getFab() can reach the button without an activity reference; each initView
     * overwrites it, so it holds the button of the most recently initialized instance.
     */
    private static FloatingActionButton fab;
    private TextView toolbarTitle,navBalance,navUserName,navUserEmail,toolbarCurrency,navCurrency,
                     navBalanceLabel,newUser,toolbarBalance;
    private Toolbar toolbar;
    /**
     * Extras of the launching intent, read only when logged in; any non-null bundle, whatever its
     * keys, sends the user to reports instead of the dashboard.
     */
    private Bundle args;
    /**
     * Created once in initView and shared by every SendBalanceRequest, which shows it in
     * onPreExecute and dismisses it on each onPostExecute branch.
     */
    private ProgressDialog progressDialog;
    private ImageView card;
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static FloatingActionButton getFab() {
        return fab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_root);
        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must run before any Utils.replaceFragment call below, because initView sets mContext,
        // which those calls cast to FragmentActivity.
        initView();
        if (Utils.isLoggedIn()){
            args = getIntent().getExtras();
            navUserName.setText(Utils.getUsername());
            navUserEmail.setText(Utils.getUserEmail());
            // INVISIBLE rather than GONE, so the hidden balance widgets keep their space and the
            // header and toolbar layout does not shift.
            if(Utils.getPaymentType().equals(PAYMENT_TYPE)){
                card.setVisibility(View.VISIBLE);
                navCurrency.setVisibility(View.VISIBLE);
                navBalance.setVisibility(View.VISIBLE);
                toolbarCurrency.setVisibility(View.VISIBLE);
                toolbarBalance.setVisibility(View.VISIBLE);
                navBalanceLabel.setVisibility(View.VISIBLE);
                navCurrency.setText(Utils.getCurrency());
                navBalance.setText(Utils.getBalance());
                toolbarCurrency.setText(Utils.getCurrency());
                toolbarBalance.setText(Utils.getBalance());

            } else{
                card.setVisibility(View.INVISIBLE);
                navCurrency.setVisibility(View.INVISIBLE);
                navBalance.setVisibility(View.INVISIBLE);
                toolbarCurrency.setVisibility(View.INVISIBLE);
                toolbarBalance.setVisibility(View.INVISIBLE);
                navBalanceLabel.setVisibility(View.INVISIBLE);
            }
            // The initial fragment is not added to the back stack, so Back from it reaches
            // onBackPressed with a count of 0 and leaves the activity.
            if (args!=null){
                Utils.replaceFragment((FragmentActivity) mContext, new ReportsMainFragment(), R.id.main_content_root, false);
            }else{
                Utils.replaceFragment((FragmentActivity) mContext, new DashboardFragment(), R.id.main_content_root, false);
            }
        } else{
            Utils.replaceFragment((FragmentActivity) mContext, new LoginFragment(), R.id.main_content_root, false);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    /**
     * Binds toolbar and drawer-header views into the fields that onCreate, didLogin and
     * updateUserBalance write to. It also wires the drawer toggle and the navigation listener and
     * builds the shared progress dialog.
     */
    public void initView() {
        mContext = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The fixed action bar title is turned off; setActionBarTitle writes to the custom
        // toolbarTitle view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarCurrency = (TextView) toolbar.findViewById(R.id.toolbarCurrency);
        toolbarBalance = (TextView) toolbar.findViewById(R.id.toolbarBalance);
        card = (ImageView) toolbar.findViewById(R.id.card);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the hamburger icon with the drawer's current open or closed state after the
        // listener is attached.
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(MainRootActivity.this);
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header fields come from the first header view, so the layout must put navUserName,
        // navBalance and the other header ids in that header.
        View headerView = navigationView.getHeaderView(0);
        navUserName = (TextView) headerView.findViewById(R.id.navUserName);
        navUserEmail = (TextView) headerView.findViewById(R.id.navUserEmail);
        navBalanceLabel = (TextView) headerView.findViewById(R.id.navBalanceLabel);
        navCurrency = (TextView) headerView.findViewById(R.id.navCurrency);
        navBalance = (TextView) headerView.findViewById(R.id.navBalance);

        // A null tint list lets the menu icons keep their own colors instead of being tinted.
        navigationView.setItemIconTintList(null);

        progressDialog = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        // Touches outside the dialog do not close it while a balance request runs.
        progressDialog.setCanceledOnTouchOutside(false);

    }

    public void setActionBarTitle(String title) {
        toolbarTitle.setText(title);
    }

    public void sendMessage() {
        Intent intent = new Intent(this, SendToNumberActivity.class);
        startActivity(intent);
    }

    /**
     * Checked in a fixed order: an open drawer is closed first. With no fragment entries the
     * default Back runs; otherwise one fragment transaction is popped.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else if (count == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    protected void onStop() {
        args =null;
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_root, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dashboard, report and support are added to the back stack, so Back returns to the previous
     * screen. Logout hides the action bar and pops the whole stack inclusively, then shows
     * LoginFragment without a back-stack entry. The drawer closes after every item, including
     * unmatched ids.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_send_message:
                sendMessage();
                break;
            case R.id.nav_dashboard:
                 GoogleAnalyticsEvent.logOpenDashBoardEvent(mTracker);
                 FireBaseEvent.logOpenDashBoardEvent(mFirebaseAnalytics);
                 Utils.replaceFragment((FragmentActivity) mContext, new DashboardFragment(), R.id.main_content_root, true);
                break;
            case R.id.nav_report:
                 GoogleAnalyticsEvent.logOpenReportEvent(mTracker);
                 FireBaseEvent.logOpenReportEvent(mFirebaseAnalytics);
                 Utils.replaceFragment((FragmentActivity) mContext, new ReportsMainFragment(), R.id.main_content_root, true);
                break;
            case R.id.nav_support:
                 GoogleAnalyticsEvent.logOpenSupportEvent(mTracker);
                 FireBaseEvent.logOpenSupportEvent(mFirebaseAnalytics);
                 Utils.replaceFragment((FragmentActivity) mContext, new SupportFragment(), R.id.main_content_root, true);
                break;
            case R.id.nav_logout:
                 GoogleAnalyticsEvent.logoutEvent(mTracker);
                 FireBaseEvent.logoutEvent(mFirebaseAnalytics);
                 Utils.logout();
                 getSupportActionBar().hide();
                 // Popping from null with POP_BACK_STACK_INCLUSIVE removes every entry, so Back
                 // from the login screen cannot reveal a logged-in fragment.
                 getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                 Utils.replaceFragment((FragmentActivity) mContext, new LoginFragment(), R.id.main_content_root, false);
                 break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void didLogin() {
        getSupportActionBar().show();
        getFab().show();
        Utils.hideKeyboard(this);
        navUserName.setText(Utils.getUsername());
        navUserEmail.setText(Utils.getUserEmail());
        if(Utils.getPaymentType().equals(PAYMENT_TYPE)){
            card.setVisibility(View.VISIBLE);
            navCurrency.setVisibility(View.VISIBLE);
            navBalance.setVisibility(View.VISIBLE);
            toolbarCurrency.setVisibility(View.VISIBLE);
            toolbarBalance.setVisibility(View.VISIBLE);
            navBalanceLabel.setVisibility(View.VISIBLE);
            navCurrency.setText(Utils.getCurrency());
            navBalance.setText(Utils.getBalance());
            toolbarCurrency.setText(Utils.getCurrency());
            toolbarBalance.setText(Utils.getBalance());
        } else{
            card.setVisibility(View.INVISIBLE);
            navCurrency.setVisibility(View.INVISIBLE);
            navBalance.setVisibility(View.INVISIBLE);
            toolbarCurrency.setVisibility(View.INVISIBLE);
            toolbarBalance.setVisibility(View.INVISIBLE);
            navBalanceLabel.setVisibility(View.INVISIBLE);
        }
        Utils.replaceFragment((FragmentActivity) mContext, new DashboardFragment(), R.id.main_content_root, false);
    }

    /**
     * The View argument is never read. Without a connection, no task or dialog is created and only
     * the toast appears.
     */
    public void refreshBalance(View view) {
        if(Utils.isNetConnected(mContext)){
            new SendBalanceRequest().execute();
        }else{
            Toast.makeText(mContext,"No Internet Connectivity. Turn on Wifi/Data",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs RestClient.requestBalance on a background thread and handles the result on the UI
     * thread. Any failure, including a client that could not be built, ends as a null response and
     * the same retry toast.
     */
    class SendBalanceRequest extends AsyncTask<Void, Void, HttpResponse> {

        private RestClient restClient;

        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Updating balance...");
            progressDialog.show();
        }


        /**
         * Runs on the thread that creates the task. If building RestClient with the stored key,
         * secret, address and port throws, the error is logged and restClient stays null.
         */
        public SendBalanceRequest() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(),Utils.getUserRestSecret(),Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            // Only status 200 counts as success; any other code, or a null response, dismisses the
            // dialog and shows the retry toast.
            if(httpResponse != null){
                switch (httpResponse.getStatusCode()) {
                    case 200:
                        // On success the response message is the JSON body that updateUserBalance
                        // parses.
                        updateUserBalance(httpResponse.getMessage());
                        progressDialog.dismiss();
                        break;
                    default:
                        Toast.makeText(mContext,"Unable to update. Please try again",Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        break;
                }
            }else{
                progressDialog.dismiss();
                Toast.makeText(mContext,"Unable to update. Please try again",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled(HttpResponse s) {
            super.onCancelled(s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected HttpResponse doInBackground(Void... params) {
            // A client that failed to build leads to the null-response branch of onPostExecute
            // instead of a NullPointerException here.
            if (restClient == null) return null;
            try {
                return restClient.requestBalance();
            } catch (NoSuchAlgorithmException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }

            // Reached only after one of the three checked exceptions was logged; the null return
            // gives the failure toast.
            return null;
        }
    }

    /**
     * Parses the JSON into SMSBalanceResponse, saves its balance through Utils, then reads it
     * back, so both labels show the stored value rather than the raw field. The currency labels
     * are left unchanged.
     */
    public void updateUserBalance(String data) {
        SMSBalanceResponse smsBalanceResponse = GsonUtil.parseJsonWithGson(data,SMSBalanceResponse.class);
        Utils.saveBalance(smsBalanceResponse.getBalance());
        navBalance.setText(Utils.getBalance());
        toolbarBalance.setText(Utils.getBalance());
    }

}
