/*
 * Loads incoming messages page by page through a REST call run in an AsyncTask, with one loading
 * row that sits at the list's bottom while the next page loads and at its top during a refresh.
 * Idle scrolling onto the last row asks for the next page of smsMessageTrafficRequest when one
 * remains; idle scrolling onto the first row resends smsMessageTrafficUpdateRequest. Every result
 * goes through onPostExecute, which merges it into incomingMessage, clears both loading flags and
 * takes the loading row out. Whether a result replaces or extends the list depends on the offset
 * held in smsMessageTrafficRequest, not on the request that was sent.
 */
package com.fenlerix.dikdik.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.firebase.crash.FirebaseCrash;
import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.adapter.MessageTrafficAdapter;
import com.fenlerix.dikdik.entity.HttpResponse;
import com.fenlerix.dikdik.entity.SMSMessageTrafficInfo;
import com.fenlerix.dikdik.entity.SMSMessageTrafficRequest;
import com.fenlerix.dikdik.entity.SMSMessageTrafficSingleInfo;
import com.fenlerix.dikdik.service.RestClient;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.GsonUtil;
import com.fenlerix.dikdik.tool.Utils;
import com.fenlerix.dikdik.view.LoadMoreListView;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * This fragment shows incoming messages.
 * Populate the list view, check for updated and search messages using one edit text
 */
public class IncomingFragment extends Fragment {

    private static final String TAG = "IncomingFragment";
    /**
     * One dialog shared by every request: each task shows it in onPreExecute and hides it in
     * onPostExecute.
     */
    private ProgressDialog progressDialog;

    @Bind(R.id.btnSearch) ImageButton imgBtn;
    @Bind(R.id.search_form) EditText searchForm;
    @Bind(R.id.lvIncoming) LoadMoreListView messageListView;


    private ArrayList<SMSMessageTrafficSingleInfo> incomingMessage;
     private Context mContext;

    private MessageTrafficAdapter messageTrafficAdapter;
    /**
     * Last parsed response; its total bounds the offsets loadMore may ask for.
     */
    private SMSMessageTrafficInfo smsMessageTrafficInfo;
    /**
     * Request for the first load, searches and load-more pages; its offset and search change over
     * time.
     */
    private SMSMessageTrafficRequest smsMessageTrafficRequest;
    /**
     * Refresh request that is never changed after initData, so it always asks for the default
     * offset and limit with no search.
     */
    private SMSMessageTrafficRequest smsMessageTrafficUpdateRequest;
    private int mTotalItemCount;
    private View mView;
    private View loadMoreView;
    /**
     * True while a load-more request is pending, or after loadMore found no further page, so
     * further bottom scrolls do nothing until a response clears it.
     */
    private boolean loadingMorePrev;
    /**
     * True while a refresh request is pending, so repeated idle scrolls at the top send only one.
     */
    private boolean loadingMoreUpdate;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.incoming_fragment,container,false);
        // The loading row is inflated without a parent, so it can be moved between the list's
        // header and footer.
        loadMoreView = inflater.inflate(R.layout.loading_foot_view, null, false);
        // Order matters: initView must run before initData, because the request that initData
        // starts uses the dialog, list and adapter made in initView; initListener needs the views
        // bound in initView.
        setupKeyBoard(mView);
        initSetting();
        initView();
        initData();
        initListener();
        return mView;
    }

    private void initSetting() {
        //keep the soft keyboard hidden
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Recurses through the whole tree under view; each touch listener returns false, so the
     * touched view still handles the event after the keyboard is hidden.
     */
    public void setupKeyBoard(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) ) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboard(getActivity());
                    return false;
                }

            });
        }

        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupKeyBoard(innerView);
            }
        }
    }

    /**
     * Closes the dialog when the view goes, in case a request is still showing it.
     */
    @Override
    public void onDestroyView() {
        progressDialog.dismiss();
        super.onDestroyView();
    }

    private void initData() {
        mContext = getContext();
        smsMessageTrafficInfo = new SMSMessageTrafficInfo();
        smsMessageTrafficRequest = new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET,Constants.DEFAULT_MESSAGE_LIMIT,null,null,null,null,null);
        smsMessageTrafficUpdateRequest = new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET,Constants.DEFAULT_MESSAGE_LIMIT,null,null,null,null,null);

        // Without a network only a toast is shown; the loading row added in initView stays at the
        // top until a later request completes.
        if(Utils.isNetConnected(mContext)) {
            new SendIncomingMessageRequestAsyncTask().execute(smsMessageTrafficRequest);
        } else {
            Toast.makeText(getActivity(), "No Internet Connectivity. Turn on Wifi/Data", Toast.LENGTH_SHORT).show();
        }

        loadingMorePrev = false;
        loadingMoreUpdate = false;


    }

    private void initView() {
        ButterKnife.bind(this,mView);
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        messageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        incomingMessage = new ArrayList<>();
        messageTrafficAdapter =new MessageTrafficAdapter(getActivity(),incomingMessage);
        // The loading row starts as a header so it shows during the first load;
        // setLoadUpdateCompleted removes it when that request ends.
        messageListView.addHeaderView(loadMoreView);
        messageListView.setAdapter(messageTrafficAdapter);
    }

    private void initListener() {

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the loading row when it is shown; that row has no message.
                SMSMessageTrafficSingleInfo smsMessageTrafficSingleInfo = (SMSMessageTrafficSingleInfo) parent.getItemAtPosition(position);
                if (smsMessageTrafficSingleInfo == null) {
                    return;
                }
                TextView message = (TextView)view.findViewById(R.id.message);
                // The flag on the item records whether its text is expanded: an unexpanded row
                // shows all lines, an expanded one goes back to one line, and either way the flag
                // flips.
                if(!smsMessageTrafficSingleInfo.getClicked())
                {
                    //not click view
                    smsMessageTrafficSingleInfo.setClicked(!smsMessageTrafficSingleInfo.getClicked());
                    message.setMaxLines(Integer.MAX_VALUE);

                } else {
                    smsMessageTrafficSingleInfo.setClicked(!smsMessageTrafficSingleInfo.getClicked());
                    message.setMaxLines(1);
                }
            }
        });

        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The bottom test compares with mTotalItemCount - 1, and that total counts the
                // loading row while it is in the list; e.g. 20 messages with no loading row give
                // 20, so position 19 must be visible.
                int lastVisibleIndex = messageListView.getLastVisiblePosition();
                if (loadingMorePrev == false && scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == mTotalItemCount - 1){
                    // Loading more items
                    // To ensure no pending requests from before
                    loadingMorePrev = true;
                    // The one loading row moves to the bottom if it is shown at the top.
                    messageListView.removeHeaderView(loadMoreView);
                    messageListView.addFooterView(loadMoreView);
                    ((TextView) loadMoreView.findViewById(R.id.loading)).setText("Loading more...");
                    // When loadMore finds no next page the flag stays true, so later bottom
                    // scrolls send nothing, and the footer stays with its spinner hidden and the
                    // no-more-data text.
                    if(!loadMore()){
                        loadingMorePrev = true;
                        loadMoreView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                        ((TextView) loadMoreView.findViewById(R.id.loading)).setText("no more data");
                    }
                }
                int firstVisibleIndex = messageListView.getFirstVisiblePosition();

                // With the first row visible and scrolling idle, the update request is resent to
                // refresh the list. A non-empty search box is cleared because the update request
                // carries no search, and paging starts again after the refreshed first page.
                if(loadingMoreUpdate == false && scrollState == SCROLL_STATE_IDLE
                        && firstVisibleIndex == 0) {
                    loadingMoreUpdate = true;
                    // The one loading row moves to the top, wherever it is shown.
                    messageListView.removeFooterView(loadMoreView);
                    messageListView.removeHeaderView(loadMoreView);
                    messageListView.addHeaderView(loadMoreView);
                    ((TextView) loadMoreView.findViewById(R.id.loading)).setText("refreshing...");
                    if(Utils.isNetConnected(mContext)) {
                        if (!Utils.isEmptyOrNull(searchForm.getText().toString()))
                            searchForm.setText("");
                        // The offset reset makes processDataToTrafficInfo, which checks this
                        // request and not the one sent, clear the list before adding the refresh
                        // result.
                        smsMessageTrafficRequest.setOffset(Constants.DEFAULT_MESSAGE_OFFSET);
                        smsMessageTrafficRequest.setSearch(null);
                        new SendIncomingMessageRequestAsyncTask().execute(smsMessageTrafficUpdateRequest);
                    } else {
                        Toast.makeText(mContext, "No Internet Connectivity. Turn on Wifi/Data", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Keep a reference to the total number of items in the data source to know when the user has scrolled to the bottom
                mTotalItemCount = totalItemCount;

            }
        });

        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(v);
            }
        });

    }


    /**
     * A first page (offset 1: the first load, a search or a refresh) replaces the list contents,
     * and a later page is added below them. A total of 0 adds nothing without reading getMessages.
     */
    public void processDataToTrafficInfo(String data) {
        // The parsed response replaces smsMessageTrafficInfo, so checkOffsetAvailable uses the
        // total from the latest response.
        smsMessageTrafficInfo = GsonUtil.parseJsonWithGson(data,SMSMessageTrafficInfo.class);
        if (smsMessageTrafficRequest.getOffset() == Constants.DEFAULT_MESSAGE_OFFSET) {
            incomingMessage.clear();
        }
        if(smsMessageTrafficInfo.getTotal()!=0) {
            for (SMSMessageTrafficSingleInfo singleMessage : smsMessageTrafficInfo.getMessages()) {
                incomingMessage.add(singleMessage);
            }
        }
    }

    /**
     * Advances the offset by the limit and requests that page only while the new offset is within
     * the total; e.g. offset 1, limit 20, total 45 give 21, then 41, then 61, which fails and
     * leaves the offset at 41.
     */
    public Boolean loadMore() {
        Boolean loaded = false;
        int tempOffset = smsMessageTrafficRequest.getOffset()+smsMessageTrafficRequest.getLimit();
        if(checkOffsetAvailable(tempOffset)) {
            smsMessageTrafficRequest.setOffset(tempOffset);
            new SendIncomingMessageRequestAsyncTask().execute(smsMessageTrafficRequest);
            loaded = true;
        }
        return loaded;
    }

    /**
     * Accepts offsets from 1 up to the total inclusive; a total of 0 rejects every offset.
     */
    public boolean checkOffsetAvailable(int offset) {
        int maxOffset = smsMessageTrafficInfo.getTotal();
        return offset>=1&&offset<=maxOffset;
    }

    /**
     * Strips every whitespace character and double quote before searching, e.g. ' "ab c" ' becomes
     * abc; offset and limit go back to their defaults, so the response replaces the list. An empty
     * box sends an empty search string, not null.
     */
    public void search(View view) {
        String searchItem = searchForm.getText().toString().replaceAll("[\\s\\\"]","");
        smsMessageTrafficRequest.setOffset(Constants.DEFAULT_MESSAGE_OFFSET);
        smsMessageTrafficRequest.setLimit(Constants.DEFAULT_MESSAGE_LIMIT);
        smsMessageTrafficRequest.setSearch(searchItem);
        new SendIncomingMessageRequestAsyncTask().execute(smsMessageTrafficRequest);
    }

    /**
     * Clears the load-more flag and takes the loading row out of the footer; removeFooterView just
     * returns false when the row is not a footer.
     */
    public void setLoadPrevCompleted () {
        loadingMorePrev = false;
        messageListView.removeFooterView(loadMoreView);
    }

    /**
     * Same for the refresh flag and the header position; onPostExecute calls both, since it is not
     * told which kind of request ended.
     */
    public void setLoadUpdateCompleted () {
        loadingMoreUpdate = false;
        messageListView.removeHeaderView(loadMoreView);
    }

    /**
     * Runs one traffic request off the main thread; an AsyncTask instance can be executed only
     * once, so each call site makes a new one.
     */
    class SendIncomingMessageRequestAsyncTask extends AsyncTask<SMSMessageTrafficRequest, Void, HttpResponse> {
        private RestClient restClient;
        public SendIncomingMessageRequestAsyncTask() {
            // If building the client throws, restClient stays null, doInBackground returns null,
            // and onPostExecute shows the failure toast.
            try {
                restClient = new RestClient(Utils.getUserRestKey(),Utils.getUserRestSecret(),Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Load Incoming...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            // Every outcome dismisses the dialog and clears both loading flags and rows, so the
            // next scroll can start a new request; only status 200 parses the body and refreshes
            // the list.
            if(httpResponse!=null) {
                switch (httpResponse.getStatusCode()) {
                    case 200:
                        progressDialog.dismiss();
                        processDataToTrafficInfo(httpResponse.getMessage());
                        setLoadPrevCompleted();
                        setLoadUpdateCompleted();
                        messageTrafficAdapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                        break;
                    default:
                        progressDialog.dismiss();
                        setLoadPrevCompleted();
                        setLoadUpdateCompleted();
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "Unable to retrieve reports. Please try again", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                progressDialog.dismiss();
                setLoadPrevCompleted();
                setLoadUpdateCompleted();
                Toast.makeText(mContext, "Unable to retrieve reports. Please try again", Toast.LENGTH_SHORT).show();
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
        protected HttpResponse doInBackground(SMSMessageTrafficRequest... params) {
            // Each caught exception is logged and turns into a null result, handled in
            // onPostExecute like a missing client.
            if (restClient == null) return null;
            try {
                return restClient.requestIncomingMessage(params[0]);
            } catch (NoSuchAlgorithmException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
            return null;
        }
    }

}
