/*
 * Loads one page of message groups from the SMS service when its view is created, and lists them
 * so the user can switch each on or off. onCreateView builds a new list, adapter and request, then
 * starts an AsyncTask if the network is up. The task calls RestClient.requestGroupInfo with the
 * stored REST key and secret. A 200 reply is parsed and added to the list behind the adapter
 * before the adapter is set on the ListView; any other outcome shows a toast. Each tap flips a
 * group's selected flag and reports it to the host activity, which must implement both listener
 * interfaces.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.adapter.GroupDetailAdapter;
import com.fenlerix.dikdik.entity.HttpResponse;
import com.fenlerix.dikdik.entity.SMSGroupDetail;
import com.fenlerix.dikdik.entity.SMSGroupRequest;
import com.fenlerix.dikdik.entity.SMSGroupResponse;
import com.fenlerix.dikdik.service.RestClient;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.GsonUtil;
import com.fenlerix.dikdik.tool.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MxtContactFragment extends Fragment {
    /**
     * Static, so shared by every instance; each onCreateView replaces both this request and the
     * adapter.
     */
    private static SMSGroupRequest smsGroupRequest;
    private static GroupDetailAdapter groupNameAdapter;
    /**
     * Passed as the limit and offset of the one request this screen sends; no later page is
     * requested here.
     */
    private static final int DEFAULT_GROUP_LIMIT = 20;
    private static final int DEFAULT_GROUP_OFFSET = 1;
    private ListView listViewMxt;
    AddSelectedMxtGroupListener addSelectedMxtGroupListener;
    RemoveSelectMxtGroupContactListener removeSelectMxtGroupContactListener;
    private ProgressDialog progressDialog;
    /**
     * The list the adapter wraps; a successful reply appends to it.
     */
    private ArrayList<SMSGroupDetail> smsGroupDetailArrayList;
    private Context mContext;

    public MxtContactFragment() {
    }

    /**
     * Returns the adapter from the most recent onCreateView, or null before any view has been
     * created.
     */
    public static GroupDetailAdapter getGroupNameAdapter() {
        return groupNameAdapter;
    }

    public interface AddSelectedMxtGroupListener {
        public void addGroup(SMSGroupDetail smsGroupDetail);
    }

    public interface RemoveSelectMxtGroupContactListener {
        public void removeGroup(SMSGroupDetail smsGroupDetail);
    }

    class SendMXTGroupRequstAsyncTask extends AsyncTask<SMSGroupRequest, Void, HttpResponse> {
        private RestClient restClient;

        public SendMXTGroupRequstAsyncTask() {
            try {
                // Uses the key and secret stored through Utils. If the constructor throws,
                // restClient stays null and the load reports a failure.
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));

            }
        }

        @Override
        protected void onPreExecute() {
            // Relies on onCreateView creating progressDialog before calling execute, since
            // onPreExecute runs inside execute.
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.show();


        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            if (httpResponse != null) {
                switch (httpResponse.getStatusCode()) {
                    case 200:
                        progressDialog.dismiss();
                        // The adapter wraps smsGroupDetailArrayList, so rows added here appear
                        // once the adapter is set.
                        processDataToMXTGroup(httpResponse.getMessage());
                        // The adapter is set only here, so after any failure the list stays empty.
                        listViewMxt.setAdapter(groupNameAdapter);
                        break;

                    default:
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "Unable to retrieve mxt contacts. Please try again", Toast.LENGTH_SHORT).show();

                        break;
                }
            } else {
                progressDialog.dismiss();
                Toast.makeText(mContext, "Unable to retrieve mxt contacts. Please try again", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(HttpResponse result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected HttpResponse doInBackground(SMSGroupRequest... params) {
            // A null result takes the failure branch in onPostExecute.
            if (restClient == null) return null;
            try {
                return restClient.requestGroupInfo(params[0]);
            } catch (IOException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            } catch (NoSuchAlgorithmException e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
            return null;

        }


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            addSelectedMxtGroupListener = (AddSelectedMxtGroupListener) context;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the interface the host activity is missing.
            throw new ClassCastException(context.toString() + " must implement AddSelectedMxtGroupListener");
        }
        try {
            removeSelectMxtGroupContactListener = (RemoveSelectMxtGroupContactListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RemoveSelectMxtGroupContactListener");
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mxt_contact_fragment, container, false);
        initData();
        listViewMxt = (ListView) view.findViewById(R.id.listmxt);
        // Selection is kept in each SMSGroupDetail's flag rather than the ListView's checked
        // state, so several groups can be on at once.
        listViewMxt.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        groupNameAdapter = new GroupDetailAdapter(getActivity(), smsGroupDetailArrayList);
        // The dialog must exist before the task starts, because its onPreExecute shows it.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        // When offline, no request is sent and the adapter is never set.
        if (Utils.isNetConnected(mContext)) {
            new SendMXTGroupRequstAsyncTask().execute(smsGroupRequest);
        } else {
            Toast.makeText(mContext, "internet seems has some problems", Toast.LENGTH_SHORT).show();
        }
        listViewMxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SMSGroupDetail smsGroupDetail = groupNameAdapter.getItem(position);
                // Toggles the flag: a first tap selects the group and calls addGroup, a second tap
                // clears it and calls removeGroup.
                smsGroupDetail.setSelected(!smsGroupDetail.isSelected());
                // Redraws the rows so the new selected state shows.
                groupNameAdapter.notifyDataSetChanged();

                if (smsGroupDetail.isSelected()) {
                    addSelectedMxtGroupListener.addGroup(smsGroupDetail);
                } else {
                    removeSelectMxtGroupContactListener.removeGroup(smsGroupDetail);
                }
            }
        });
        return view;
    }

    public void initData() {
        mContext = getContext();
        // A fresh list on each view creation, so returning to the screen loads the groups again
        // instead of adding duplicate rows.
        smsGroupDetailArrayList = new ArrayList<SMSGroupDetail>();
        smsGroupRequest = new SMSGroupRequest(DEFAULT_GROUP_LIMIT, DEFAULT_GROUP_OFFSET);
    }

    public void processDataToMXTGroup(String message) {
        SMSGroupResponse smsGroupResponse = GsonUtil.parseJsonWithGson(message, SMSGroupResponse.class);
        // A null parse leaves the list unchanged; otherwise the groups are appended in reply
        // order.
        if (smsGroupResponse != null) {
            for (SMSGroupDetail smsGroupDetail : smsGroupResponse.getGroups()) {
                smsGroupDetailArrayList.add(smsGroupDetail);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view.
        progressDialog.dismiss();
        super.onDestroyView();


    }
}
