/*
 * Shows a pageable, searchable list of outgoing SMS traffic fetched from a REST service.
 * onCreateView runs its setup in a fixed order: views and the progress dialog are bound before
 * initData starts the first request, because each request's onPreExecute shows that dialog, and
 * listeners are attached last. Every request goes through SendOutgoingMessageRequstAsyncTask,
 * whose onPostExecute parses the reply into outgoingMessage and the latest SMSMessageTrafficInfo,
 * then clears both loading flags and removes the shared loading row. Scrolling to the bottom pages
 * forward through smsMessageTrafficRequest, scrolling to the top refreshes with
 * smsMessageTrafficUpdateRequest, and the search button restarts paging with a search term.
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

public class OutgoingFragment extends Fragment {
    @Bind(R.id.btnSearch)
    ImageButton imgBtn;
    @Bind(R.id.search_form)
    EditText searchForm;
    @Bind(R.id.lvOutgoing)
    LoadMoreListView messageListView;
    private SMSMessageTrafficRequest smsMessageTrafficRequest;
    /**
     * Never changed in this class, so every refresh asks for the first page with no search; paging
     * and searching change only smsMessageTrafficRequest.
     */
    private SMSMessageTrafficRequest smsMessageTrafficUpdateRequest;
    /**
     * Holds the last parsed reply; its total is the upper bound that checkOffsetAvailable uses for
     * paging.
     */
    private SMSMessageTrafficInfo smsMessageTrafficInfo;
    private ArrayList<SMSMessageTrafficSingleInfo> outgoingMessage;
    private View mView;
    private MessageTrafficAdapter messageTrafficAdapter;
    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Updated on every scroll callback; it counts the loading row as well as the messages, and the
     * bottom check compares against it.
     */
    private int mTotalItemCount;
    /**
     * Set while a bottom page load is pending or when no further page exists, so further bottom
     * scrolls do nothing until a reply clears it.
     */
    private boolean loadingMorePrev;
    /**
     * Set while a refresh is pending; any reply clears both flags, whichever request it answers.
     */
    private boolean loadingMoreUpdate;
    /**
     * A single loading row that moves between the list header and footer; it is inflated with no
     * parent so the list can take it in either place.
     */
    private View loadMoreView;
    private static final String TAG = "OutgoingFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.outgoing_fragment, container, false);
        loadMoreView = inflater.inflate(R.layout.loading_foot_view, null, false);
        // Runs on the whole inflated tree before any other touch listener is set, so every
        // non-text view hides the keyboard when touched.
        setupKeyBoard(mView);
        initSetting();
        initView();
        initData();
        initListener();
        return mView;
    }

    private void initSetting() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void setupKeyBoard(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            // Returning false leaves the touch unconsumed, so clicks and scrolling still reach the
            // view after the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupKeyBoard(innerView);
            }
        }
    }

    private void initData() {
        mContext = getContext();
        smsMessageTrafficInfo = new SMSMessageTrafficInfo();
        // Paging request; loadMore, search and refresh change its offset, limit and search term.
        smsMessageTrafficRequest =
                new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET, Constants.DEFAULT_MESSAGE_LIMIT, null, null, null, null, null);
        smsMessageTrafficUpdateRequest =
                new SMSMessageTrafficRequest(Constants.DEFAULT_MESSAGE_OFFSET, Constants.DEFAULT_MESSAGE_LIMIT, null, null, null, null, null);


        // Without a connection no first request runs, so the loading header added in initView
        // stays until a later request gets a reply.
        if (Utils.isNetConnected(mContext)) {
            new SendOutgoingMessageRequstAsyncTask().execute(smsMessageTrafficRequest);
        } else
            Toast.makeText(mContext, "No Internet Connectivity. Turn on Wifi/Data", Toast.LENGTH_SHORT).show();

        loadingMorePrev = false;
        loadingMoreUpdate = false;

    }

    private void initView() {
        // Must run before messageListView or searchForm is used, because initListener and the
        // refresh branch depend on these fields.
        ButterKnife.bind(this, mView);

        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);

        progressDialog.setCanceledOnTouchOutside(false);
        messageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        outgoingMessage = new ArrayList<>();
        messageTrafficAdapter = new MessageTrafficAdapter(getActivity(), outgoingMessage);

        // Added before setAdapter because older ListView versions reject header views once an
        // adapter is set; it shows the loading row at the top during the first load.
        messageListView.addHeaderView(loadMoreView);

        messageListView.setAdapter(messageTrafficAdapter);


    }

    /**
     * Dismisses the progress dialog when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        progressDialog.dismiss();
        super.onDestroyView();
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
                TextView message = (TextView) view.findViewById(R.id.message);
                // The clicked flag on the message item decides the toggle: false expands the text
                // to all lines and sets the flag true, and true collapses it to one line and sets
                // it false.
                if (!smsMessageTrafficSingleInfo.getClicked()) {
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
                //load more from server if conditions match
                int lastVisibleIndex = messageListView.getLastVisiblePosition();
                // mTotalItemCount includes the loading row when it is shown, so with 20 messages
                // and the header showing it is 21, and the bottom counts as reached when position
                // 20 is visible.
                if (!(loadingMorePrev) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && lastVisibleIndex == mTotalItemCount - 1) {
                    loadingMorePrev = true;

                    // The one loading row moves to the bottom if it is shown at the top.
                    messageListView.removeHeaderView(loadMoreView);
                    messageListView.addFooterView(loadMoreView);
                    ((TextView) loadMoreView.findViewById(R.id.loading)).setText("Loading more...");

                    // loadMore returns false when the next offset is past the total.
                    // loadingMorePrev then stays true so further bottom scrolls stop, and the
                    // footer keeps its message until some reply removes it.
                    if (!loadMore()) {
                        loadingMorePrev = true;
                        loadMoreView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                        ((TextView) loadMoreView.findViewById(R.id.loading)).setText("no more data");

                    }
                }
                // When the whole list fits on screen, both checks pass in the same idle event, and
                // this branch then moves the loading row back to the top.
                int firstVisibleIndex = messageListView.getFirstVisiblePosition();
                // Refresh runs when the list rests at its first row. A non-empty search box is
                // cleared because the update request carries no search, and paging starts again
                // after the refreshed first page.
                if (!(loadingMoreUpdate) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && firstVisibleIndex == 0) {
                    loadingMoreUpdate = true;

                    // The one loading row moves to the top, wherever it is shown.
                    messageListView.removeFooterView(loadMoreView);
                    // Both removals come before the add so the row is attached exactly once;
                    // removing a view that isn't attached only returns false.
                    messageListView.removeHeaderView(loadMoreView);
                    messageListView.addHeaderView(loadMoreView);
                    ((TextView) loadMoreView.findViewById(R.id.loading)).setText("refreshing...");

                    if (Utils.isNetConnected(mContext)) {
                        if (!Utils.isEmptyOrNull(searchForm.getText().toString()))
                            searchForm.setText("");
                        // Resetting the paging request's offset is what makes
                        // processDataToTrafficInfo replace the list with the refreshed page
                        // instead of appending it.
                        smsMessageTrafficRequest.setOffset(Constants.DEFAULT_MESSAGE_OFFSET);
                        smsMessageTrafficRequest.setSearch(null);
                        new SendOutgoingMessageRequstAsyncTask().execute(smsMessageTrafficUpdateRequest);
                    }
                    else
                        Toast.makeText(getActivity(), "No Internet Connectivity. Turn on Wifi/Data", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
     * and a later page is added below them. A total of 0 adds nothing.
     */
    public void processDataToTrafficInfo(String result) {
        // The parsed reply replaces the stored info, so the total from the latest page, search or
        // refresh bounds later paging.
        smsMessageTrafficInfo = GsonUtil.parseJsonWithGson(result, SMSMessageTrafficInfo.class);
        // This check reads the paging request even when the reply answers a refresh, which is why
        // the refresh branch resets that request's offset first.
        if (smsMessageTrafficRequest.getOffset() == Constants.DEFAULT_MESSAGE_OFFSET)
            outgoingMessage.clear();
        if (!(smsMessageTrafficInfo.getTotal() == 0))

            for (SMSMessageTrafficSingleInfo singleMessage : smsMessageTrafficInfo.getMessages()) {
                outgoingMessage.add(singleMessage);
            }
    }

    public Boolean loadMore() {
        Boolean moreData = false;
        // The next page starts one limit further on. With offset 1 and limit 20 it asks for 21,
        // then 41; with a total of 45 the step to 61 fails and no request is sent.
        int tempOffset = smsMessageTrafficRequest.getOffset() + smsMessageTrafficRequest.getLimit();

        if (checkOffsetAvailable(tempOffset)) {
            // The offset moves forward before the request, so processDataToTrafficInfo sees a
            // non-first offset and appends the page.
            smsMessageTrafficRequest.setOffset(tempOffset);
            moreData =true;
            new SendOutgoingMessageRequstAsyncTask().execute(smsMessageTrafficRequest);
        }
        return moreData;
    }

    public boolean checkOffsetAvailable(int offset) {
        int maxOffset = smsMessageTrafficInfo.getTotal();
        // Valid offsets run from 1 up to the last known total, inclusive; a total of 0 rejects
        // every offset, so an empty result never pages.
        if (offset < 1 || offset > maxOffset)
            return false;
        else
            return true;
    }

    public void search(View view) {
        // Whitespace and double quotes are removed anywhere in the text, so ' "ab c" ' becomes
        // abc; an empty box sends an empty search rather than null.
        String searchItem = searchForm.getText().toString().replaceAll("[\\s\\\"]", "");
        // Offset and limit return to their defaults so the results replace the list, starting from
        // the first page.
        smsMessageTrafficRequest.setOffset(Constants.DEFAULT_MESSAGE_OFFSET);
        smsMessageTrafficRequest.setLimit(Constants.DEFAULT_MESSAGE_LIMIT);
        smsMessageTrafficRequest.setSearch(searchItem);

        new SendOutgoingMessageRequstAsyncTask().execute(smsMessageTrafficRequest);
    }
    /**
     * Called for every reply, so any reply to any request also ends a pending bottom load;
     * removing a footer that is absent leaves the list unchanged.
     */
    public void setLoadPrevCompleted() {
        loadingMorePrev = false;
        messageListView.removeFooterView(loadMoreView);


    }
    public void setLoadUpdateCompleted() {
        loadingMoreUpdate= false;
        messageListView.removeHeaderView(loadMoreView);

    }
    /**
     * As an inner class it reads and updates the fragment's list, dialog and flags directly; a new
     * instance is created for each request because an AsyncTask can execute only once.
     */
    class SendOutgoingMessageRequstAsyncTask extends AsyncTask<SMSMessageTrafficRequest, Void, HttpResponse> {
        private RestClient restClient;
        public SendOutgoingMessageRequstAsyncTask() {
            try {
                // If the client can't be built, the error is logged and restClient stays null,
                // which makes doInBackground return null and sends the reply down the failure
                // branch.
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));

            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Load Outgoing...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            if (httpResponse !=null) {
                switch (httpResponse.getStatusCode()) {
                    case 200:
                        // Parsing comes before notifyDataSetChanged so the adapter redraws from
                        // the updated list; the flags and the loading row are reset for whichever
                        // request this was.
                        processDataToTrafficInfo(httpResponse.getMessage());
                        setLoadPrevCompleted();
                        setLoadUpdateCompleted();
                        messageTrafficAdapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                        break;

                    // Any status other than 200 leaves the list as it is but still ends loading,
                    // so scrolling can trigger requests again.
                    default:
                        setLoadPrevCompleted();
                        setLoadUpdateCompleted();
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "Unable to retrieve reports. Please try again", Toast.LENGTH_SHORT).show();
                        break;


                }
            }
            else {
                setLoadPrevCompleted();
                setLoadUpdateCompleted();
                progressDialog.dismiss();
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
            if (restClient == null) return null;
            try {
                return restClient.requestOutgoingMessage(params[0]);

            } catch (NoSuchAlgorithmException e) {
                //log crash
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                //log crash
                FirebaseCrash.log(Log.getStackTraceString(e));

            } catch (IOException e) {
                //log crash
                FirebaseCrash.log(Log.getStackTraceString(e));

            }
            // Each caught exception is logged and yields null, which onPostExecute handles the
            // same way as a missing client.
            return null;
        }
    }
}
