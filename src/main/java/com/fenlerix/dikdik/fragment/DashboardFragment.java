/*
 * Shows SMS traffic counts for a period picked in a spinner: incoming messages, delivered outgoing
 * messages, and one failure figure summed from three outgoing statuses. Each selection takes a
 * start and end date from TimezoneUtils, builds five SMSMessageTrafficRequest objects in fields,
 * cancels any running tasks and starts five AsyncTasks in parallel, one per request. Each task
 * calls RestClient on a background thread. On status 200 it hands the response body to a
 * processData method, which parses the total with Gson and writes it to a bound TextView. The
 * tasks share one progress dialog and the totalFailNumber counter, which only the three failure
 * handlers add to.
 */
package com.fenlerix.dikdik.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.application.MyApplication;
import com.fenlerix.dikdik.entity.HttpResponse;
import com.fenlerix.dikdik.entity.SMSMessageTrafficInfo;
import com.fenlerix.dikdik.entity.SMSMessageTrafficRequest;
import com.fenlerix.dikdik.log.FireBaseEvent;
import com.fenlerix.dikdik.log.GoogleAnalyticsEvent;
import com.fenlerix.dikdik.service.RestClient;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.GsonUtil;
import com.fenlerix.dikdik.tool.TimezoneUtils;
import com.fenlerix.dikdik.tool.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import net.danlew.android.joda.JodaTimeAndroid;
import org.joda.time.DateTime;

public class DashboardFragment extends Fragment {


    private static final String TAG = "Dashboard";
    @Bind(R.id.rv)
    RecyclerView recyclerView;

    /**
     * Its position is compared against the Constants.DASHBOARD_* values, so the order of the
     * R.array.period entries must match those constants.
     */
    @Bind(R.id.dateSpinner)
    Spinner dateSpinner;
    /**
     * Shows the total from the delivered request alone; each result replaces the earlier text.
     */
    @Bind(R.id.deliverdNumber)
    TextView deliveredNumber;
    /**
     * Shows totalFailNumber, rewritten each time one of the three failure tasks reports.
     */
    @Bind(R.id.failedNumber)
    TextView failedNumber;
    @Bind(R.id.incomingNumber)
    TextView incomingNumber;
    private View mView;
    private Context mContext;
    /**
     * Set together by getIncomingNumber and copied into all five requests. If the picked range
     * matches no case, both keep their previous values, which are null before the first selection.
     */
    private String endDate;
    private String startDate;

    /**
     * Task and request fields are kept so that cancelRequests can reach running tasks and each
     * doInBackground can read the request built for the current period.
     */
    private SendIncomingMessageRequestAsyncTask sendIncomingMessageRequestAsyncTask;
    private SMSMessageTrafficRequest smsMessageIncomingTrafficRequest;

    private SMSMessageTrafficRequest smsMessageOutgoingDeliveredNumberRequest;
    private SMSMessageTrafficRequest smsMessageOutgoingNoCreditsRequest;
    private SMSMessageTrafficRequest smsMessageOutgoingInvalidNumberRequest;
    private SMSMessageTrafficRequest smsMessageUndeliveredRequest;
    /**
     * Sum of the noCredits, invalidNumber and undelivered totals for the current period, reset to
     * 0 before the tasks start. Example: totals 2, 3 and 1 arriving in that order make the failed
     * text read 2, then 5, then 6; any arrival order ends at 6.
     */
    private int totalFailNumber;

    private GetDeliveredNumberAsyncTask getDeliveredNumberAsyncTask;
    private GetNoCreditNumberAsyncTask getNoCreditNumberAsyncTask;
    private GetInvalidNumberAsyncTask getInvalidNumberAsyncTask;
    private GetUndeliveredAsyncTask getUndeliveredAsyncTask;

    /**
     * One dialog shared by all five tasks. Each onPreExecute shows it only when it is hidden, and
     * every result handler dismisses it, so it closes when the first request finishes, whichever
     * that is.
     */
    private ProgressDialog progressDialog;


    /**
     * Built once per view in initData from the stored timezone id and the DateTime of that moment;
     * getIncomingNumber reads every period bound from it.
     */
    private TimezoneUtils timezoneUtils;

    private FirebaseAnalytics mFirebaseAnalytics;

    private Tracker mTracker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // The activity is kept as the context for toasts and the network check.
        mContext = getActivity();
        // Order matters here. initSetting runs JodaTimeAndroid.init before initData creates a
        // DateTime. initView binds the spinner that initListener uses. initData must set mTracker,
        // timezoneUtils and mFirebaseAnalytics before a selection reaches them.
        initSetting();
        initView();
        initData();
        initListener();

        return mView;
    }


    private void initView() {
        // Fills the @Bind fields through DashboardFragment$$ViewBinder; every later use of
        // dateSpinner or the counter views depends on this call.
        ButterKnife.bind(this, mView);
        // The spinner's entries come from R.array.period, and their positions are the values the
        // selection switch compares.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.period, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        dateSpinner.setAdapter(adapter);

        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setMessage("Loading dashboard data...");
        // A touch outside the dialog does not close it while the requests run.
        progressDialog.setCanceledOnTouchOutside(false);

    }

    private void initData() {


        //init Google Analytics
        MyApplication application = (MyApplication) getActivity().getApplication();
        // This tracker is passed to the GoogleAnalyticsEvent call made on each selection.
        mTracker = application.getDefaultTracker();


        // The stored timezone id from shared preferences is handed to TimezoneUtils together with
        // the current DateTime.
        timezoneUtils = new TimezoneUtils(Utils.getFromSharedPreferences(Constants.TIMEZONE_ID), new DateTime());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

    }

    private void initSetting() {

        ((MainRootActivity) getActivity()).setActionBarTitle("Dashboard");
        // Initialised here, before initData constructs a DateTime.
        JodaTimeAndroid.init(getActivity());

    }

    private void initListener() {
        // Selection events are the only path that starts a load; nothing else in the fragment
        // calls getIncomingNumber. Each branch passes on the constant it matched, then logs the
        // choice to both analytics services. A position that matches none of the six constants
        // does nothing.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case Constants.DASHBOARD_TODAY:
                        //Today
                        getIncomingNumber(Constants.DASHBOARD_TODAY);
                        GoogleAnalyticsEvent.logSelectTodayEvent(mTracker);
                        FireBaseEvent.logSelectTodayEvent(mFirebaseAnalytics);
                        break;
                    case Constants.DASHBOARD_YESTERDAY:
                        //Yesterday
                        getIncomingNumber(Constants.DASHBOARD_YESTERDAY);
                        GoogleAnalyticsEvent.logSelectYesterdayEvent(mTracker);
                        FireBaseEvent.logSelectYesterdayEvent(mFirebaseAnalytics);
                        break;
                    case Constants.DASHBOARD_THIS_WEEK:
                        //ThisWeek
                        getIncomingNumber(Constants.DASHBOARD_THIS_WEEK);
                        GoogleAnalyticsEvent.logSelectThisWeekEvent(mTracker);
                        FireBaseEvent.logSelectThisWeekEvent(mFirebaseAnalytics);
                        break;
                    case Constants.DASHBOARD_LAST_WEEK:
                        //lastWeek
                        getIncomingNumber(Constants.DASHBOARD_LAST_WEEK);
                        GoogleAnalyticsEvent.logSelectLastWeekEvent(mTracker);
                        FireBaseEvent.logSelectLastWeekEvent(mFirebaseAnalytics);
                        break;
                    case Constants.DASHBOARD_THIS_MONTH:
                        //Month
                        getIncomingNumber(Constants.DASHBOARD_THIS_MONTH);
                        GoogleAnalyticsEvent.logSelectThisMonthEvent(mTracker);
                        FireBaseEvent.logSelectThisMonthEvent(mFirebaseAnalytics);
                        break;
                    case Constants.DASHBOARD_LAST_MONTH:
                        //Last month
                        getIncomingNumber(Constants.DASHBOARD_LAST_MONTH);
                        GoogleAnalyticsEvent.logSelectLastMonthEvent(mTracker);
                        FireBaseEvent.logSelectLastMonthEvent(mFirebaseAnalytics);
                        break;
                }
            }


            // Nothing to do here; the last loaded figures stay on screen.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog window does not outlive the fragment's views, and the
        // requests cancelled so none lands on them; a new view loads its period again.
        progressDialog.dismiss();
        cancelRequests();
        super.onDestroyView();
    }

    /**
     * A cancelled task never reaches onPostExecute, so an earlier period's late figures are not
     * added to the current ones.
     */
    private void cancelRequests() {
        // A null entry is a task that was never created, as before the first load. Cancelling a
        // task that has already finished returns false and changes nothing.
        for (AsyncTask task : new AsyncTask[]{sendIncomingMessageRequestAsyncTask, getDeliveredNumberAsyncTask,
                getInvalidNumberAsyncTask, getNoCreditNumberAsyncTask, getUndeliveredAsyncTask}) {
            if (task != null) {
                task.cancel(true);
            }
        }
    }

    private void getIncomingNumber(int pickedDateRange) {
        // Maps the picked constant to start and end strings. The current periods (today, this
        // week, this month) end at the current datetime from timezoneUtils, and the past periods
        // end at the end bound it gives for that period.
        switch (pickedDateRange) {
            case Constants.DASHBOARD_TODAY:
                //Today
                startDate = timezoneUtils.getStartTimeOfTodayWithoutTimezone();
                endDate = timezoneUtils.getCurrentDatetimeWithOutTimezone();

                break;
            case Constants.DASHBOARD_YESTERDAY:
                //Yesterday
                startDate = timezoneUtils.getYesterdayStartDateWithOutTimezone();
                endDate = timezoneUtils.getYesterdayEndDateWithoutTimezone();
                break;
            case Constants.DASHBOARD_THIS_WEEK:
                //ThisWeek
                startDate = timezoneUtils.getThisWeekStartDateWithOutTimezone();
                endDate = timezoneUtils.getCurrentDatetimeWithOutTimezone();

                break;
            case Constants.DASHBOARD_LAST_WEEK:
                //lastWeek
                startDate = timezoneUtils.getLastWeekStartDateWithOutTimezone();
                endDate = timezoneUtils.getLastWeekEndDateWithOutTimezone();
                break;
            case Constants.DASHBOARD_THIS_MONTH:
                //Month
                startDate = timezoneUtils.getThisMonthStartDateTimeWithoutTimezone();
                endDate = timezoneUtils.getCurrentDatetimeWithOutTimezone();
                break;
            case Constants.DASHBOARD_LAST_MONTH:
                //Last month
                startDate = timezoneUtils.getLastMonthStartDateTimeWithOutTimezone();
                endDate = timezoneUtils.getLastMonthEndDateTimeWithoutTimezone();

                break;

        }
        // Reset before the new tasks start, and the old tasks are cancelled inside startRequest,
        // so the failure sum counts only this period.
        totalFailNumber = 0;

        // All five requests share the offset, limit and date range. The incoming request carries
        // no status and goes to requestIncomingMessage; the four outgoing requests differ only in
        // their status string.
        smsMessageIncomingTrafficRequest = new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET, Constants.DEFAULT_MESSAGE_LIMIT, startDate, endDate, null, null, null);

        smsMessageOutgoingDeliveredNumberRequest = new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET, Constants.DEFAULT_MESSAGE_LIMIT, startDate, endDate, null, null, null);
        smsMessageOutgoingDeliveredNumberRequest.setStatus("delivered");


        smsMessageOutgoingNoCreditsRequest = new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET, Constants.DEFAULT_MESSAGE_LIMIT, startDate, endDate, null, null, null);
        smsMessageOutgoingNoCreditsRequest.setStatus("noCredits");


        smsMessageOutgoingInvalidNumberRequest = new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET, Constants.DEFAULT_MESSAGE_LIMIT, startDate, endDate, null, null, null);
        smsMessageOutgoingInvalidNumberRequest.setStatus("invalidNumber");


        smsMessageUndeliveredRequest = new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET, Constants.DEFAULT_MESSAGE_LIMIT, startDate, endDate, null, null, null);
        smsMessageUndeliveredRequest.setStatus("undelivered");


        startRequest();


    }

    private void startRequest() {
        // The previous period's requests, if still running, are dropped first.
        cancelRequests();
        // Without a connection no task starts: a toast is shown and the TextViews keep their
        // earlier text, although totalFailNumber has already been reset.
        if (Utils.isNetConnected(mContext)) {

            //start incoming request
            sendIncomingMessageRequestAsyncTask = new SendIncomingMessageRequestAsyncTask();
            // A new task object is created for every load because an AsyncTask instance can
            // execute only once.
            startAsyncTaskInParallel(sendIncomingMessageRequestAsyncTask);

            //start outgoing delivered request
            getDeliveredNumberAsyncTask = new GetDeliveredNumberAsyncTask();
            startAsyncTaskInParallel(getDeliveredNumberAsyncTask);

            //start outgoing invalid number request
            getInvalidNumberAsyncTask = new GetInvalidNumberAsyncTask();
            startAsyncTaskInParallel(getInvalidNumberAsyncTask);

            //start outgoing no credit request
            getNoCreditNumberAsyncTask = new GetNoCreditNumberAsyncTask();
            startAsyncTaskInParallel(getNoCreditNumberAsyncTask);

            //start outgoing undelivered number request
            getUndeliveredAsyncTask = new GetUndeliveredAsyncTask();
            startAsyncTaskInParallel(getUndeliveredAsyncTask);
        } else {
            Toast.makeText(mContext, "No Internet Connectivity. Turn on Wifi/Data", Toast.LENGTH_SHORT).show();
        }

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startAsyncTaskInParallel(AsyncTask task) {
        // From Honeycomb on, execute() runs tasks one after another on a single background thread,
        // so the pool executor is used to let the five requests overlap. Older releases already
        // run execute() in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    public void processDataToTrafficInOutgoingDeliveredNumber(String data) {
        // The response body is parsed into SMSMessageTrafficInfo, and only getTotal is read from
        // it.
        SMSMessageTrafficInfo smsMessageTrafficInfo = GsonUtil.parseJsonWithGson(data, SMSMessageTrafficInfo.class);
        int outgoingDeliveredTotal = smsMessageTrafficInfo.getTotal();
        deliveredNumber.setText(String.valueOf(outgoingDeliveredTotal));
        progressDialog.dismiss();

    }

    /**
     * Adds to the shared totalFailNumber instead of replacing it, because the failed TextView
     * shows the sum of three statuses.
     */
    public void processDataToTrafficInNoCreditNumber(String data) {
        SMSMessageTrafficInfo smsMessageTrafficInfo = GsonUtil.parseJsonWithGson(data, SMSMessageTrafficInfo.class);
        int noCreditNumberTotal = smsMessageTrafficInfo.getTotal();
        totalFailNumber += noCreditNumberTotal;
        failedNumber.setText(String.valueOf(totalFailNumber));
        progressDialog.dismiss();

    }


    /**
     * Same accumulation as the no-credit handler, applied to the undelivered total.
     */
    public void processDataToTrafficUndeliveredNumber(String data) {
        SMSMessageTrafficInfo smsMessageTrafficInfo = GsonUtil.parseJsonWithGson(data, SMSMessageTrafficInfo.class);
        int failedNumberTotal = smsMessageTrafficInfo.getTotal();
        totalFailNumber += failedNumberTotal;
        failedNumber.setText(String.valueOf(totalFailNumber));
        progressDialog.dismiss();
    }

    /**
     * Same accumulation again, for the invalidNumber total; the order in which the three handlers
     * run does not change the final sum.
     */
    public void processDataToTrafficInOutgoingInvalidNumber(String data) {
        SMSMessageTrafficInfo smsMessageTrafficInfo = GsonUtil.parseJsonWithGson(data, SMSMessageTrafficInfo.class);
        int failedNumberTotal = smsMessageTrafficInfo.getTotal();
        totalFailNumber += failedNumberTotal;
        failedNumber.setText(String.valueOf(totalFailNumber));
        progressDialog.dismiss();
    }

    /**
     * Writes the incoming total and dismisses the shared dialog, like every other handler.
     */
    public void processDataToTrafficInfoIncoming(String data) {
        SMSMessageTrafficInfo smsMessageTrafficInfo = GsonUtil.parseJsonWithGson(data, SMSMessageTrafficInfo.class);
        int totalIncoming = smsMessageTrafficInfo.getTotal();
        incomingNumber.setText(String.valueOf(totalIncoming));
        progressDialog.dismiss();

    }


    /**
     * Each task builds its own RestClient with the user's REST key and secret against
     * Constants.SMS_API_ADDRESS and Constants.SMS_PORT.
     */
    class SendIncomingMessageRequestAsyncTask extends AsyncTask<Object, Void, HttpResponse> {

        private RestClient restClient;

        /**
         * A failure while building RestClient is only logged. restClient then stays null,
         * doInBackground returns null, and onPostExecute reports that as the error toast.
         */
        public SendIncomingMessageRequestAsyncTask() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }

        }

        @Override
        protected void onPreExecute() {
            // The first of the five tasks shows the dialog; the others find it already showing.
            if (!progressDialog.isShowing()) {
                progressDialog.show();

            }
        }

        @Override
        protected HttpResponse doInBackground(Object... params) {
            if (restClient == null) return null;
            try {

                // Reads the field built by getIncomingNumber. A crypto or IO exception is logged
                // and turns into a null result.
                return restClient.requestIncomingMessage(smsMessageIncomingTrafficRequest);
            } catch (NoSuchAlgorithmException e) {
                    FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                    FirebaseCrash.log(Log.getStackTraceString(e));

            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse data) {

            if (data != null) {
                // Only status 200 counts as success. Any other code, like a null response,
                // dismisses the dialog and shows a toast, so several failing tasks can each show
                // one.
                switch (data.getStatusCode()) {
                    case 200:

                        // The handler has already dismissed the dialog, so this second dismiss has
                        // no further effect.
                        processDataToTrafficInfoIncoming(data.getMessage());
                        progressDialog.dismiss();

                        break;
                    default:
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs instead of onPostExecute once cancel(true) has taken effect; it only delegates, so
         * a cancelled request changes nothing on screen.
         */
        @Override
        protected void onCancelled(HttpResponse response) {
            super.onCancelled(response);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Follows the incoming task's pattern but calls requestOutgoingMessage with the
     * delivered-status request; its result goes to deliveredNumber.
     */
    class GetDeliveredNumberAsyncTask extends AsyncTask<Object, Void, HttpResponse> {


        private RestClient restClient;

        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing()) {
                progressDialog.show();

            }
        }

        public GetDeliveredNumberAsyncTask() {

            try {
                // Each task builds its own client, so a construction failure here affects only the
                // delivered count.
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }

        }

        @Override
        protected HttpResponse doInBackground(Object... params) {
            if (restClient == null) return null;
            try {
                return restClient.requestOutgoingMessage(smsMessageOutgoingDeliveredNumberRequest);
            } catch (NoSuchAlgorithmException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));

            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
            return null;

        }

        @Override
        protected void onPostExecute(HttpResponse data) {
            // Same outcome rules as the incoming task: status 200 updates the count, and anything
            // else or null shows a toast.
            if (data != null) {
                switch (data.getStatusCode()) {
                    case 200:
                        processDataToTrafficInOutgoingDeliveredNumber(data.getMessage());
                        progressDialog.dismiss();
                        break;
                    default:
                        progressDialog.dismiss();
                            Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts the undelivered status; its 200 result adds to totalFailNumber.
     */
    class GetUndeliveredAsyncTask extends AsyncTask<Object, Void, HttpResponse> {


        private RestClient restClient;

        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        public GetUndeliveredAsyncTask() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }

        }

        @Override
        protected HttpResponse doInBackground(Object... params) {
            if (restClient == null) return null;
            try {

                // Reads smsMessageUndeliveredRequest, whose status is set to "undelivered" in
                // getIncomingNumber.
                return restClient.requestOutgoingMessage(smsMessageUndeliveredRequest);
            } catch (NoSuchAlgorithmException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));

            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
            return null;

        }

        @Override
        protected void onPostExecute(HttpResponse data) {
            if (data != null) {
                switch (data.getStatusCode()) {
                    case 200:
                        processDataToTrafficUndeliveredNumber(data.getMessage());
                        progressDialog.dismiss();
                        break;
                    default:
                        progressDialog.dismiss();
                            Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts the invalidNumber status. Unlike the other tasks, its 200 branch leaves the dismissal
     * to processDataToTrafficInOutgoingInvalidNumber.
     */
    class GetInvalidNumberAsyncTask extends AsyncTask<Object, Void, HttpResponse> {

        private RestClient restClient;

        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        public GetInvalidNumberAsyncTask() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }

        }

        @Override
        protected HttpResponse doInBackground(Object... params) {
            if (restClient == null) return null;
            try {

                // Reads the request carrying the "invalidNumber" status, built for the current
                // period before this task started.
                return restClient.requestOutgoingMessage(smsMessageOutgoingInvalidNumberRequest);
            } catch (NoSuchAlgorithmException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));

            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
            return null;

        }

        @Override
        protected void onPostExecute(HttpResponse data) {
            if (data != null) {
                switch (data.getStatusCode()) {
                    case 200:
                        processDataToTrafficInOutgoingInvalidNumber(data.getMessage());
                        break;
                    default:
                        progressDialog.dismiss();
                            Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts the noCredits status and adds it to totalFailNumber.
     */
    class GetNoCreditNumberAsyncTask extends AsyncTask<Object, Void, HttpResponse> {


        private RestClient restClient;


        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        public GetNoCreditNumberAsyncTask() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }

        }

        @Override
        protected HttpResponse doInBackground(Object... params) {
            if (restClient == null) return null;
            try {

                // Reads the request carrying the "noCredits" status; any logged exception returns
                // null.
                return restClient.requestOutgoingMessage(smsMessageOutgoingNoCreditsRequest);
            } catch (NoSuchAlgorithmException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));

            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
            return null;

        }

        @Override
        protected void onPostExecute(HttpResponse data) {
            // A null result means the client was not built or doInBackground logged a checked
            // exception; both lead to the same toast as a non-200 status.
            if (data != null) {
                switch (data.getStatusCode()) {
                    case 200:
                        processDataToTrafficInNoCreditNumber(data.getMessage());
                        progressDialog.dismiss();
                        break;
                    default:
                        progressDialog.dismiss();
                            Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "Unable to retrieve dashboard data. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
