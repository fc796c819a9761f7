/*
 * Runs a compose screen where the user writes an SMS, picks recipients and picks a sender, then
 * posts the message through RestClient. Recipients come from three places: numbers typed as chips
 * in the completion view, device contacts picked in ContactListFragment, and MXT groups picked in
 * MxtContactFragment. The fragment callbacks and the token listener keep those three collections
 * in step with the chips. Pressing send first fetches the members of any chosen groups, then
 * validates the form, builds one destination list and starts the send task. A success status hands
 * off to MainRootActivity's reports view.
 */
package com.fenlerix.dikdik.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.adapter.GroupDetailAdapter;
import com.fenlerix.dikdik.adapter.PagerAdapterForContact;
import com.fenlerix.dikdik.application.MyApplication;
import com.fenlerix.dikdik.entity.ContactHashMapObject;
import com.fenlerix.dikdik.entity.DedicatedNumber;
import com.fenlerix.dikdik.entity.HttpResponse;
import com.fenlerix.dikdik.entity.SMSGroupContactDetail;
import com.fenlerix.dikdik.entity.SMSGroupContactResponse;
import com.fenlerix.dikdik.entity.SMSGroupDetail;
import com.fenlerix.dikdik.entity.SMSGroupRequest;
import com.fenlerix.dikdik.entity.SMSMessage;
import com.fenlerix.dikdik.entity.SMSVerifiedNumbersResponse;
import com.fenlerix.dikdik.entity.SMSVirtualNumbersResponse;
import com.fenlerix.dikdik.fragment.ContactListFragment;
import com.fenlerix.dikdik.fragment.MxtContactFragment;
import com.fenlerix.dikdik.log.FireBaseEvent;
import com.fenlerix.dikdik.log.GoogleAnalyticsEvent;
import com.fenlerix.dikdik.service.RestClient;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.GsonUtil;
import com.fenlerix.dikdik.tool.Utils;
import com.fenlerix.dikdik.view.ContactCompletionView;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SendToNumberActivity extends AppCompatActivity implements View.OnClickListener, TokenCompleteTextView.TokenListener<ContactHashMapObject>,
        ContactListFragment.AddSelectedContactListener, ContactListFragment.RemoveSelectedContactListener,
        MxtContactFragment.AddSelectedMxtGroupListener, MxtContactFragment.RemoveSelectMxtGroupContactListener {

    private static final String TAG = "SendToNumberActivity";
    private ProgressDialog progressDialog;
    private ImageButton addContactBtn;
    private ImageButton backBtn;
    private ImageButton sendMsgImgBtn;
    private ContactListFragment contactListFragment;
    private MxtContactFragment mxtContactFragment;
    /**
     * Groups currently shown as chips; a non-empty list makes the send button fetch group members
     * before sending.
     */
    private ArrayList<SMSGroupDetail> smsGroupDetailArrayList;
    private Context mContext;
    LinearLayout contactsLayout;
    private EditText sendToNumbersMessage;
    private Spinner fromNoSpinner;
    RelativeLayout customwordLayout;
    private TextView customword;

    private ContactCompletionView completionView;
    /**
     * Static paging request built in initView with limit 20 and offset 1, and passed unchanged to
     * every group-member fetch.
     */
    private static SMSGroupRequest smsGroupRequest;
    /**
     * Device contacts keyed by display name, so picking a second contact with the same name
     * replaces the first one's number.
     */
    private HashMap<String, String> contactsFromPhoneHashMap;
    /**
     * Members of each selected group, keyed by the names the member fetch returns; it is filled
     * only at send time and replaced on each fetch.
     */
    private HashMap<String, ArrayList<SMSGroupContactDetail>> contactsFromMXTHashMap;
    /**
     * Raw text of typed chips that Utils.formatNumber accepted when they were added.
     */
    private ArrayList<String> contactsFromInput;

    private View divider;
    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapterForContact adapter;
	/**
	 * Raw spinner label set by the item listener; sendMessage maps it to the origin actually sent.
	 */
	private String origin = null;
    private final static String USE_SHARED_NO = "Use shared numbers";
    private final static String CUSTOM_WORD = "A custom word";
	
    /**
     * Backs the sender spinner: the two fixed labels first, then verified and virtual numbers as
     * their fetch tasks finish.
     */
    private ArrayList<String> fromNoList = new ArrayList<>();
    String message;
	
    /**
     * Paging values for smsGroupRequest: 20 groups per page, starting at offset 1.
     */
    private static final int DEFAULT_GROUP_LIMIT = 20;
    private static final int DEFAULT_GROUP_OFFSET = 1;

    /**
     * Whether the contact picker panel is open; the add-contact button flips it.
     */
    private boolean showContact;

    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initView so the collections exist before any view callback can
        // touch them, and initListener runs last because it binds listeners to views that initView
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_to_number);

        initData();
        initView();
        setupKeyBoard(findViewById(R.id.content));
        initListener();

    }

    public void initView() {
        mContext = this;
        completionView = (ContactCompletionView) findViewById(R.id.searchView);
        completionView.setTokenListener(this);
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        contactListFragment = new ContactListFragment();
        mxtContactFragment = new MxtContactFragment();

        addContactBtn= (ImageButton) findViewById(R.id.AddContacBtn);
        backBtn= (ImageButton) findViewById(R.id.backBtn);
        sendMsgImgBtn = (ImageButton) findViewById(R.id.sendImgBtn);
        // Rebuilt on every onCreate, which overwrites the static value shared by all instances of
        // this screen.
        smsGroupRequest = new SMSGroupRequest(DEFAULT_GROUP_LIMIT, DEFAULT_GROUP_OFFSET);
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setCanceledOnTouchOutside(false);

        sendToNumbersMessage = (EditText) findViewById(R.id.sendToNumbersMessage);

        contactsLayout = (LinearLayout) findViewById(R.id.contactsLayout);
        divider=findViewById(R.id.divider);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Device Contacts"));
        tabLayout.addTab(tabLayout.newTab().setText("MXT Contacts"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager gets as many pages as the tab bar has tabs, so here it gets two, in the same
        // order as the tabs.
        adapter = new PagerAdapterForContact
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        Utils.hideKeyboard(this);
        getSupportActionBar().hide();

        fromNoSpinner = (Spinner) findViewById(R.id.fromNoSpinner);
        // Both fetches show the same progressDialog, and whichever finishes first dismisses it.
        new GetVerifiedNumbersAsyncTask().execute();
        new GetVirtualNumbersAsyncTask().execute();
        // These run on the main thread before either task's onPostExecute can run, so the fixed
        // labels always hold positions 0 and 1 and fetched numbers follow them.
        fromNoList.add(USE_SHARED_NO);
        fromNoList.add(CUSTOM_WORD);
        customword = (TextView) findViewById(R.id.customword);
        customwordLayout = (RelativeLayout) findViewById(R.id.customwordLayout);

    }


    /**
     * Sets up the empty recipient stores and the two analytics handles that the tab listener and
     * sendMessage log to.
     */
    public void initData() {
        mContext = this;
        showContact = false;
        contactsFromInput = new ArrayList<String>();
        contactsFromMXTHashMap = new HashMap<String, ArrayList<SMSGroupContactDetail>>();
        contactsFromPhoneHashMap = new HashMap<String, String>();
        smsGroupDetailArrayList = new ArrayList<SMSGroupDetail>();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }


    /**
     * Binds the panel toggle, send, back, tab sync and sender spinner listeners.
     */
    public void initListener() {
        addContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open and closed are two states of the same views: the message box and the
                // contacts panel are never visible together, and the divider shows only with the
                // message box.
                if (showContact) {
                    addContactBtn.setImageResource(R.drawable.ic_add_circle_outline_white_24dp);
                    contactsLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    sendToNumbersMessage.setVisibility(View.VISIBLE);
                    showContact = false;
                } else {
                    addContactBtn.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                    // The keyboard is hidden as the panel opens, so the panel can use the space it
                    // occupied.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //Hide Keyboard
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    contactsLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    sendToNumbersMessage.setVisibility(View.GONE);
                    showContact = true;
                }
            }
        });

        // The activity is the send button's listener, so the send flow starts in onClick.
        sendMsgImgBtn.setOnClickListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The page listener moves the tab bar on swipe, and the tab listener below moves the pager
        // on tap, so the two stay aligned in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is device contacts and tab 1 is MXT contacts, matching the order in
                // initView; each selection logs to both analytics back ends before switching the
                // page.
                if (tab.getPosition() == 0) {
                    GoogleAnalyticsEvent.logOpenPhoneContactEvent(mTracker);
                    FireBaseEvent.logOpenPhoneContactEvent(mFirebaseAnalytics);
                } else {
                    GoogleAnalyticsEvent.logOpenMXTContactEvent(mTracker);
                    FireBaseEvent.logOpenMXTContactEvent(mFirebaseAnalytics);
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter wraps fromNoList itself, so numbers that the fetch tasks append later belong
        // to the same list the spinner shows.
        ArrayAdapter<String> fromNoAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_item, fromNoList);
        fromNoAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        fromNoSpinner.setAdapter(fromNoAdapter);
        fromNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The custom-word field is hidden on every selection and shown again only for the
                // custom-word label; choosing a number hides it and records that number as the
                // origin.
                String selectedFromNo = fromNoSpinner.getSelectedItem().toString();
                customwordLayout.setVisibility(View.GONE);
                origin = selectedFromNo;
                if(selectedFromNo.equals(CUSTOM_WORD)) {
                	Toast.makeText(mContext, customword.getText().toString(), Toast.LENGTH_SHORT).show();
                    customwordLayout.setVisibility(View.VISIBLE);
                }
             }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Appends each verified number, turned to text with String.valueOf, to the spinner list; a
     * response that cannot be parsed adds nothing.
     */
    public void addVerifiedNumberInSpinnerList(String responseMessage) {
        SMSVerifiedNumbersResponse smsVerifiedNumbersResponse = GsonUtil.parseJsonWithGson(responseMessage, SMSVerifiedNumbersResponse.class);
        if(smsVerifiedNumbersResponse != null) {
            for (Object number : smsVerifiedNumbersResponse.getNumbers()) {
                fromNoList.add(String.valueOf(number));
            }
        }
    }

    /**
     * Appends the msisdn of each dedicated number from the virtual-numbers response to the spinner
     * list; a response that cannot be parsed adds nothing.
     */
    public void addVirtualNumberInSpinnerList(String responseMessage) {
        SMSVirtualNumbersResponse smsVirtualNumbersResponse = GsonUtil.parseJsonWithGson(responseMessage, SMSVirtualNumbersResponse.class);
        if(smsVirtualNumbersResponse != null){
            for (DedicatedNumber number : smsVirtualNumbersResponse.getDedicatedNumbers()) {
                fromNoList.add(String.valueOf(number.getMsisdn()));
            }
        }
    }
    /**
     * Final step of a send, called directly from onClick or after group members arrive. It reads
     * the form, validates it, builds the destination list and starts SendToNumberAsyncTask,
     * showing a toast for each failure reason.
     */
    public void sendMessage() {
        /*Hide Keyboard*/
        Utils.hideKeyboard(this);
        // The local copy keeps the field as the spinner label. The custom-word label becomes the
        // typed word, the shared-number label becomes null, and any fetched number is sent as it
        // is.
        String origin = this.origin;
        if (origin.equals(CUSTOM_WORD))
           origin = customword.getText().toString();
      	else if (origin.equals(USE_SHARED_NO)) {
            origin=null;
        }
    	message = sendToNumbersMessage.getText().toString();
        // formValidation checks only chips, message, custom word and URLs; it does not check
        // whether the numbers themselves are usable.
        int validationFailReason = formValidation();
        switch (validationFailReason) {
            case Constants.VALIDATION_PASS:
                String[] destinations = formatDestinations(contactsFromPhoneHashMap,
                        contactsFromMXTHashMap, contactsFromInput);
                // Validation counts chips, including typed chips that failed formatting, so every
                // number can be dropped here and the send still stopped, for example when the only
                // chip is an invalid typed number.
                if (destinations != null && destinations.length > 0) {
                    SMSMessage smsMessage = new SMSMessage(origin, null, destinations, message, null);
                     try {
                        if(Utils.isNetConnected(mContext)) {
                            GoogleAnalyticsEvent.logSendEvent(mTracker);
                            FireBaseEvent.logSendEvent(mFirebaseAnalytics);
                            new SendToNumberAsyncTask().execute(smsMessage);
                        } else {
                            Toast.makeText(mContext, "No Internet Connectivity. Turn on Wifi/Data", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                         FirebaseCrash.log(Log.getStackTraceString(e));
                    }
                } else {
                    Toast.makeText(this, "Please enter a valid International phone number", Toast.LENGTH_SHORT).show();
                }
                break;
            case Constants.VALIDATION_FAIL_CONTACT:
                Toast.makeText(this, "Please enter a number or choose contacts", Toast.LENGTH_SHORT).show();
                break;
            case Constants.VALIDATION_FAIL_MESSAGE:
                Toast.makeText(this, "Please enter a message", Toast.LENGTH_SHORT).show();
                break;
            case Constants.VALIDATION_FAIL_CUSTOMWORD:
                Toast.makeText(this, "Please enter custom word to send message  ", Toast.LENGTH_SHORT).show();
                break;
          case Constants.VALIDATION_USER_NOT_URL_WHITELISTED:
                Toast.makeText(this, "You are sending a message that contains a URL, reach out via the" +
                        " Support page to enable this feature.", Toast.LENGTH_SHORT).show();
		 break;
        }
    }

    /**
     * Merges phone contacts, group members and typed numbers into one array, in that order. The
     * order inside each map follows HashMap iteration, and a number reached by two routes appears
     * twice. Null sources are skipped, and empty input gives an empty array.
     */
    public String[] formatDestinations(HashMap<String, String> phone, HashMap<String, ArrayList<SMSGroupContactDetail>> mxt, ArrayList<String> input) {
        ArrayList<String> numberList = new ArrayList<String>();
        if (phone != null) {
            for (Map.Entry<String, String> entry : phone.entrySet()) {
                numberList.add(entry.getValue());
            }
        }
        if (mxt != null) {
            for (Map.Entry<String, ArrayList<SMSGroupContactDetail>> entry : mxt.entrySet()) {
                for (SMSGroupContactDetail smsGroupContactDetail : entry.getValue()) {
                    numberList.add(smsGroupContactDetail.getMsisdn());
                }
            }
        }
        if (input!= null) {
            for (String string : input) {
                numberList.add(string);
            }
        }
    // remove numbers that are invalid once spaces and dashes are stripped
         for (Iterator<String> atr = numberList.iterator(); atr.hasNext();) {
            // Spaces and dashes are stripped only for the validity test, so a retained entry keeps
            // its raw form, for example "12 34-56" is tested as "123456" but stays "12 34-56" in
            // the list.
            if (!Utils.isValidPhoneNumber(atr.next().replaceAll("[ -]", ""))){
                atr.remove();
            }
        }
         // format the destination and strip spaces
        ArrayList<String> destinations = new ArrayList<String>();
        for (int i = 0 ; i < numberList.size() ; i++) {
        // Each number is formatted against the user's country code, and a null result drops that
        // number; the surviving text has spaces and dashes stripped again before use.
        String phoneNumber = Utils.formatNumber(Utils.getCountryCode(), numberList.get(i));
            if (phoneNumber !=null) {
                phoneNumber =phoneNumber.replaceAll("[ -]", "");
                destinations.add(phoneNumber);
            }
        }
        // The result is sized to the survivors, so a caller can test length 0 to find that nothing
        // was sendable.
        return destinations.toArray(new String[destinations.size()]);
    }


    /**
     * Fires for every chip, including those added by addContacts and addGroup. Only a token whose
     * name equals its number is a typed entry; group tokens have a null number, so the equality
     * fails and they are skipped here.
     */
    @Override
    public void onTokenAdded(ContactHashMapObject contactHashMapObject) {
        // An invalid typed number still stays as a chip after the toast; it just never reaches
        // contactsFromInput.
        if (contactHashMapObject.getName().equals(contactHashMapObject.getNumber())) {
            // Only keep typed numbers that can be formatted
            String phoneNumber = Utils.formatNumber(Utils.getCountryCode(), contactHashMapObject.getName());
            if(phoneNumber != null){
                contactsFromInput.add(contactHashMapObject.getName());
            }else{
                Toast.makeText(SendToNumberActivity.this, "Please enter valid International Number. Invalid number:" +
                        contactHashMapObject.getName(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Undoes a chip in the store it belongs to and clears the matching row's selected state in the
     * fragment's adapter, so the list and the chips agree.
     */
    @Override
    public void onTokenRemoved(ContactHashMapObject contactHashMapObject) {
        // If the token is phone input, remove  the object directly from the input list.
        if (contactHashMapObject.getName().equals(contactHashMapObject.getNumber())) {
            // ArrayList.remove(Object) removes only the first equal entry, so two identical typed
            // chips need two removals.
            contactsFromInput.remove(contactHashMapObject.getName());
        } else {
            // If the token is a device contact, remove it from the phone contacts.

            if (contactHashMapObject.getNumber() != null) {
                // Contact chips are matched back to the adapter by both name and number, while the
                // contact store itself is keyed by name alone.
                contactsFromPhoneHashMap.remove(contactHashMapObject.getName());
                // Set the selected status to unselect when removed chip from view from user interaction
                ContactListFragment.getPhoneContactDetailAdapter().getItemByNameAndNumber(contactHashMapObject.getName(), contactHashMapObject.getNumber()).setSelected(false);
                //Must call to refresh the selected status
                ContactListFragment.getPhoneContactDetailAdapter().notifyDataSetChanged();
            }
            // If the token is an MXT group, remove the group and unselect it.

            if (contactHashMapObject.getNumber() == null) {
                String groupName = contactHashMapObject.getName();
                // Only the first group with the chip's name is removed, because of the break,
                // which matches addGroup adding one entry per chip.
                for (Iterator<SMSGroupDetail> atr = smsGroupDetailArrayList.iterator(); atr.hasNext(); ) {
                    if (atr.next().getName().equals(groupName)) {
                        atr.remove();
                        break;
                    }
                }
                // Its members, fetched at an earlier send, no longer receive the message.
                contactsFromMXTHashMap.remove(groupName);
                // Uses the fragment's statically held adapter, so this runs only after
                // MxtContactFragment has created it.
                GroupDetailAdapter groupDetailAdapter = MxtContactFragment.getGroupNameAdapter();
                SMSGroupDetail smsGroupDetail = groupDetailAdapter.getItemByName(groupName);
                smsGroupDetail.setSelected(false);
                MxtContactFragment.getGroupNameAdapter().notifyDataSetChanged();
            }

        }
    }

    /**
     * Called by ContactListFragment when a row is selected: records the number, then adds a chip
     * whose name differs from its number, so onTokenAdded does not treat it as typed.
     */
    @Override
    public void addContacts(String contactName, String number) {

        // Put before addObject, so the store already holds the contact when the token listener
        // fires.
        contactsFromPhoneHashMap.put(contactName, number);
        completionView.addObject(new ContactHashMapObject(contactName, number, null));
    }

    /**
     * Called when a row is deselected in the list: drops the contact and removes every chip with
     * that display name.
     */
    @Override
    public void removeContacts(String contactName, String number) {
        contactsFromPhoneHashMap.remove(contactName);
        for (ContactHashMapObject contactHashMapObject : completionView.getObjects()) {
            if (contactName.equals(contactHashMapObject.getName())) {
                completionView.removeObject(contactHashMapObject);
            }
        }
    }

    /**
     * Called by MxtContactFragment on selection; the chip gets a null number, which is how
     * onTokenRemoved tells group chips apart.
     */
    @Override
    public void addGroup(SMSGroupDetail smsGroupDetail) {
        smsGroupDetailArrayList.add(smsGroupDetail);
        completionView.addObject(new ContactHashMapObject(smsGroupDetail.getName(), null, null));
    }

    /**
     * Removes by SMSGroupDetail equality from the list, but removes chips by name, so every chip
     * with that group name goes.
     */
    @Override
    public void removeGroup(SMSGroupDetail smsGroupDetail) {
        smsGroupDetailArrayList.remove(smsGroupDetail);
        for (ContactHashMapObject contactHashMapObject : completionView.getObjects()) {
            if (smsGroupDetail.getName().equals(contactHashMapObject.getName())) {
                completionView.removeObject(contactHashMapObject);
            }
        }
    }


    /**
     * Send button handler. Checking the network here avoids starting the group-member fetch
     * offline; sendMessage checks it again before the actual send.
     */
    @Override
    public void onClick(View v) {
        if(Utils.isNetConnected(mContext)) {
            // With no groups the stale member map from an earlier send is not refreshed, but
            // onTokenRemoved has already cleared each removed group's members.
            if (smsGroupDetailArrayList.size() == 0){
                sendMessage();
            } else {
                //Get Group Contact First
                new SendMXTContactRequstAsyncTask().execute(smsGroupRequest);
            }
        } else {
            Toast.makeText(mContext, "No Internet Connectivity. Turn on Wifi/Data", Toast.LENGTH_SHORT).show();
        }

    }

    /*Touch Anywhere Outside EditText to disable the Keyboard When Touch Anywhere*/
    public void setupKeyBoard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Applied to every view that is not an EditText, so touching a text box keeps the
            // keyboard and touching anywhere else hides it.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
             /*Hide Keyboard*/
                    Utils.hideKeyboard(SendToNumberActivity.this);
                    // Returning false leaves the touch unconsumed, so buttons and lists still get
                    // their normal click and scroll handling.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses depth-first through the layout tree, so the listener reaches nested views
            // as well as the top-level content view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupKeyBoard(innerView);
            }
        }
    }


    /**
     * Closes this screen and opens MainRootActivity with a bundle entry asking it to show the
     * reports content after a successful send.
     */
    public void switchToOutgoingView() {
        finish();
        Intent toIncoming = new Intent(this, MainRootActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.SEND_MSG_TAG, Constants.SEND_MSG_TAG_TO_REPORTS_CONTENT);
        toIncoming.putExtra(Constants.BUNDLE, bundle);
        startActivity(toIncoming);
        finish();
    }

    /**
     * Returns one Constants code, checked in order: chips and message both present, then the
     * custom word when that label is selected, then the URL rule; otherwise a missing chip, then a
     * missing message.
     */
    public int formValidation() {
        int validation;
        if ((completionView.getObjects().size() > 0 &&
                !sendToNumbersMessage.getText().toString().isEmpty())) {
            // Reads the spinner directly rather than the origin field, so it sees the current
            // selection even before the listener has fired.
            if (fromNoSpinner.getSelectedItem().toString().equals(CUSTOM_WORD) &&
                    customword.getText().toString().isEmpty()) {
                validation = Constants.VALIDATION_FAIL_CUSTOMWORD;
            } else {
            	boolean isURL = false;
                // Boolean.parseBoolean is true only for "true" in any case, so any other value
                // from Utils.isURLWhitelisted, null included, turns the URL check on.
                if(!Boolean.parseBoolean(Utils.isURLWhitelisted())) {
                String msg = sendToNumbersMessage.getText().toString();
                // Removes clock times before the URL test so a dotted time is not read as a web
                // address; for example "10.30 pm" becomes "1 ", because the match starts at the
                // "0" before the dot.
                msg = msg.replaceAll("([0-9])[.]*[0-9]*[ ]*(a|A|p|P)(m|M)"," ");
                    isURL = Patterns.WEB_URL.matcher(msg).find();
                }
                if ( isURL ) {
                    validation = Constants.VALIDATION_USER_NOT_URL_WHITELISTED;
                } else {
                    validation = Constants.VALIDATION_PASS;
                }
            }
        } else if (completionView.getObjects().size() == 0) {//Number is not entered
            // Covers a message with no chips, which is tested before a missing message, so a blank
            // form reports the contact reason.
            validation = Constants.VALIDATION_FAIL_CONTACT;
        } else if (sendToNumbersMessage.getText().toString().isEmpty()) {
            validation = Constants.VALIDATION_FAIL_MESSAGE;
        } else {
            validation = Constants.VALIDATION_FAIL_CONTACT;
        }
        return validation;

    }

    /**
     * Parses each fetched JSON value as a group-contact response and maps its key to that group's
     * member list. A response with no members gives an empty list.
     */
    public HashMap<String, ArrayList<SMSGroupContactDetail>> processDataToMXTContact(HashMap<String, String> returnData) {
        HashMap<String, ArrayList<SMSGroupContactDetail>> contactHashMap = new HashMap<String, ArrayList<SMSGroupContactDetail>>();
        for (Map.Entry<String, String> entry : returnData.entrySet()) {
            ArrayList<SMSGroupContactDetail> smsGroupContactDetailArrayList = new ArrayList<SMSGroupContactDetail>();
            SMSGroupContactResponse smsGroupContactResponse = GsonUtil.parseJsonWithGson(entry.getValue(), SMSGroupContactResponse.class);
            // Members are copied one by one into a new ArrayList, so the map holds its own lists
            // rather than the parsed response's.
            for (SMSGroupContactDetail smsGroupContactDetail : smsGroupContactResponse.getContacts()) {
                smsGroupContactDetailArrayList.add(smsGroupContactDetail);
            }
            contactHashMap.put(entry.getKey(), smsGroupContactDetailArrayList);
        }
        return contactHashMap;
    }

    /**
     * Posts one SMSMessage and maps the reply status to navigation or a toast; the progress dialog
     * is dismissed on every path.
     */
    class SendToNumberAsyncTask extends AsyncTask<SMSMessage, Void, HttpResponse> {
        private RestClient restClient;

        /**
         * A failure building the client is logged and leaves restClient null, which doInBackground
         * turns into a null result and onPostExecute into the generic error toast.
         */
        public SendToNumberAsyncTask() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Sending...");
            progressDialog.show();
        }

        /**
         * 200 and 202 are both treated as success and go to the reports view; 400 shows the
         * server's own message, 402 reports low balance, and any other status or a null response
         * shows the retry toast.
         */
        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            if (httpResponse != null) {
                switch (httpResponse.getStatusCode()) {
                    case 200:
                        progressDialog.dismiss();
                        switchToOutgoingView();
                        break;
                    case 202:
                        progressDialog.dismiss();
                        switchToOutgoingView();
                        break;
                    case 400:
                        progressDialog.dismiss();
                        Toast.makeText(SendToNumberActivity.this, httpResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case 402:
                        Toast.makeText(SendToNumberActivity.this, " Insufficient balance to send credits. Please topup via MXT.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        break;
                    default:
                        Toast.makeText(SendToNumberActivity.this, "Unable to send. Please try again", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        break;
                }
            } else {
                Toast.makeText(SendToNumberActivity.this, "Unable to send. Please try again", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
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

        /**
         * Each checked exception from the client is logged and turned into a null result, so
         * failures reach the user only through onPostExecute.
         */
        @Override
        protected HttpResponse doInBackground(SMSMessage... params) {
            if (restClient == null) return null;
            try {
                return restClient.sendMessage(params[0]);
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

    /**
     * Fetches the user's verified numbers and, on status 200, appends them to the sender spinner
     * list.
     */
    class GetVerifiedNumbersAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

        private RestClient restClient;

        public GetVerifiedNumbersAsyncTask() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        /**
         * The dialog is dismissed before the status check, so it closes whether the fetch succeeds
         * or fails.
         */
        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            progressDialog.dismiss();
            if (httpResponse != null) {
                switch (httpResponse.getStatusCode()) {
                    case 200:
                        addVerifiedNumberInSpinnerList(httpResponse.getMessage());
                        break;
                    default:
                        Toast.makeText(mContext, "Unable to get verified numbers. Please try again", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(mContext, "Unable to get verified numbers. Please try again", Toast.LENGTH_SHORT).show();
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
        protected HttpResponse doInBackground(Void... params) {
            if (restClient == null) return null;
            try {
                return restClient.getVerifiedNumbers();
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

    /**
     * Same flow as the verified-numbers task, but it reads dedicated numbers and appends each
     * one's msisdn.
     */
    class GetVirtualNumbersAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

        private RestClient restClient;

        public GetVirtualNumbersAsyncTask() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                FirebaseCrash.log(Log.getStackTraceString(e));
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            progressDialog.dismiss();
            if (httpResponse != null) {
                switch (httpResponse.getStatusCode()) {
                    case 200:
                        addVirtualNumberInSpinnerList(httpResponse.getMessage());
                        break;
                    default:
                        Toast.makeText(mContext, "Unable to get virtual numbers. Please try again", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(mContext, "Unable to get virtual numbers. Please try again", Toast.LENGTH_SHORT).show();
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
        protected HttpResponse doInBackground(Void... params) {
            if (restClient == null) return null;
            try {
                return restClient.getVirtualNumbers();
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

    /**
     * Fetches the members of the selected groups, then continues the send by calling sendMessage
     * from onPostExecute.
     */
    class SendMXTContactRequstAsyncTask extends AsyncTask<SMSGroupRequest, Void, HashMap<String, String>> {
        private RestClient restClient;
        // Copied on the main thread, so chips changed during the request leave it alone.
        private ArrayList<SMSGroupDetail> groups = new ArrayList<SMSGroupDetail>(smsGroupDetailArrayList);

        /**
         * Unlike the other tasks, a client failure here is only printed, and the null result ends
         * in the group-contact toast.
         */
        public SendMXTContactRequstAsyncTask() {
            try {
                restClient = new RestClient(Utils.getUserRestKey(), Utils.getUserRestSecret(), Constants.SMS_API_ADDRESS, Constants.SMS_PORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null or empty map stops the send at the toast, so selected groups with no fetched data
         * never send anything.
         */
        @Override
        protected void onPostExecute(HashMap<String, String> returnData) {
            if (returnData != null && returnData.size() != 0) {
                // The map is replaced before sendMessage runs, because formatDestinations reads
                // the field rather than a parameter.
                contactsFromMXTHashMap = processDataToMXTContact(returnData);

                sendMessage();
            } else {
                Toast.makeText(getApplicationContext(), "cannot get group contacts information", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(HashMap<String, String> result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Sends the snapshot in groups together with the paging request, so the set of groups
         * fetched is the one chosen at click time.
         */
        @Override
        protected HashMap<String, String> doInBackground(SMSGroupRequest... params) {
            if (restClient == null) return null;
            try {
                return restClient.requestContactInfo(params[0], groups);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
