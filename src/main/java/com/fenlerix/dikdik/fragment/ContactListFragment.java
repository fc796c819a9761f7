/*
 * Lists the phone's contacts with a letter index bar and reports each row tapped on or off to the
 * host activity. onCreateView runs initData, initView, initListener and getContactData in that
 * order. The adapter wraps the list made by initData, and getContactData fills that same list and
 * then refreshes the adapter. Tapping a row flips its selected flag and passes its name and number
 * to the add or remove listener. Reading contacts needs READ_CONTACTS; when that is missing on
 * Android 6.0 or later it is requested, and a grant runs getContactData again.
 */
package com.fenlerix.dikdik.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.adapter.PhoneContactDetailAdapter;
import com.fenlerix.dikdik.entity.PhoneContactDetail;
import com.fenlerix.dikdik.tool.CharacterParser;
import com.fenlerix.dikdik.tool.Utils;
import com.fenlerix.dikdik.view.MyLetterSortView;

import java.util.ArrayList;

public class ContactListFragment extends Fragment {

    /**
     * Request code that ties the READ_CONTACTS request to its branch in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS=100;

    /**
     * Static, so getPhoneContactDetailAdapter can hand it out without an instance; each
     * onCreateView replaces it with an adapter over that view's list.
     */
    private static PhoneContactDetailAdapter phoneContactDetailAdapter;

    private ListView contactListView;
    private MyLetterSortView right_letter;
    private TextView tv_mid_letter;
    private View view;
    private ContentResolver contentResolver;
    /**
     * Backing list shared by reference with the adapter; getContactData appends to it, and rows
     * appear only after notifyDataSetChanged.
     */
    private ArrayList<PhoneContactDetail> contactsList;
    private PhoneContactDetail phoneContactDetail;
    AddSelectedContactListener addSelectedContactListener;
    RemoveSelectedContactListener removeSelectedContactListener;

    /**
     * Implemented by the host activity; called with a contact's name and number when its row
     * becomes selected.
     */
    public interface AddSelectedContactListener {
        public void addContacts(String name,String number);
    }

    public  interface RemoveSelectedContactListener {
        public void removeContacts(String name,String number);
    }

    public static PhoneContactDetailAdapter getPhoneContactDetailAdapter() {
        return phoneContactDetailAdapter;
    }

    /**
     * Casts the host context to both listener interfaces, so a host lacking either fails at attach
     * time with a ClassCastException naming the missing interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            addSelectedContactListener = (AddSelectedContactListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddSelectedContactListener");
        }

        try {
            removeSelectedContactListener = (RemoveSelectedContactListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RemoveSelectedContactListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.contactlist_fragment,container,false);

        initData();
        initView();
        initListener();
        getContactData();

        return view;
    }

    public void initData() {
        contentResolver = getActivity().getContentResolver();
        contactsList = new ArrayList<PhoneContactDetail>();
    }

    public void initView() {
        contactListView = (ListView) view.findViewById(android.R.id.list);
        right_letter = (MyLetterSortView) view.findViewById(R.id.right_letter);
        tv_mid_letter = (TextView) view.findViewById(R.id.tv_mid_letter);
        right_letter.setTextView(tv_mid_letter);
        phoneContactDetailAdapter = new PhoneContactDetailAdapter(getActivity(),contactsList);
        contactListView.setAdapter(phoneContactDetailAdapter);
        contactListView.setFastScrollEnabled(true);
    }

    public void initListener() {

        // Touching a letter scrolls the list to the position the adapter gives for the letter's
        // first character; -1 means no such position, and the list stays where it is.
        right_letter.setOnTouchingLetterChangedListener(new MyLetterSortView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                int position = phoneContactDetailAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactListView.setSelection(position);
                }
            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideKeyboard(getActivity());
                PhoneContactDetail phoneContactDetail = phoneContactDetailAdapter.getItem(position);
                // Flips the selection, redraws the rows, then reports the new state: selected
                // means add, unselected means remove, each with the row's name and number.
                phoneContactDetail.setSelected(!phoneContactDetail.isSelected());
                phoneContactDetailAdapter.notifyDataSetChanged();
                if (phoneContactDetail.isSelected()) {
                    addSelectedContactListener.addContacts(phoneContactDetail.getName(),phoneContactDetail.getNumber());
                } else {
                    removeSelectedContactListener.removeContacts(phoneContactDetail.getName(),phoneContactDetail.getNumber());
                }
            }
        });
    }

    /**
     * Adds one entry per phone number, not per contact, so a contact with two numbers gives two
     * rows sharing its name and sort letter. Contacts come sorted by display name, and only those
     * whose HAS_PHONE_NUMBER is above 0 get a second query for their phone rows.
     */
    public void getContactData() {

        // checkSelfPermission exists only from API 23, and the SDK test before && keeps older
        // versions from reaching it; there the permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                 getActivity().checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
          requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
      PERMISSIONS_REQUEST_READ_CONTACTS);
      //callback onRequestPermissionsResult
   } else {
          Cursor cursorContent = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                                                       null, null,null,
                                                       ContactsContract.Contacts.DISPLAY_NAME+" ASC");
          if (cursorContent.getCount() > 0) {
              while (cursorContent.moveToNext()) {

                  String id = cursorContent.getString(cursorContent.getColumnIndex(ContactsContract.Contacts._ID));
                  String displayName = cursorContent.getString(cursorContent.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                  int hasPhoneNumber = Integer.parseInt(cursorContent.getString(cursorContent.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                  if(hasPhoneNumber > 0) {
                      // Selects only the phone rows whose CONTACT_ID equals this contact's _ID,
                      // passed as a bound argument rather than pasted into the selection text.
                      Cursor cursorPhone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                                                 ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "= ?", new String[]{id}, null);

                      while (cursorPhone.moveToNext()) {
                          String type = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                          String number = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                          phoneContactDetail = new PhoneContactDetail();
                          phoneContactDetail.setName(displayName);
                          // The sort letter is the upper-cased first character of getSpelling's
                          // output; an empty result makes substring(0, 1) throw.
                          phoneContactDetail.setSortLetter(CharacterParser.getInstance().getSpelling(displayName).toUpperCase().substring(0, 1));
                          // Maps the phone TYPE code to a label: 1, 2 and 3 are the
                          // ContactsContract home, mobile and work types, and every other code
                          // falls to the Other label.
                          switch (type) {
                              case "1":
                                  phoneContactDetail.setType("Home: ");
                                  phoneContactDetail.setNumber(number);
                                  break;
                              case "2":
                                  phoneContactDetail.setType("Mobile: ");
                                  phoneContactDetail.setNumber(number);
                                  break;
                              case "3":
                                  phoneContactDetail.setType("Work: ");
                                  phoneContactDetail.setNumber(number);
                                  break;
                              default:
                                  phoneContactDetail.setType("Other :");
                                  phoneContactDetail.setNumber(number);
                                  break;
                          }
                          contactsList.add(phoneContactDetail);
                      }
                      // Each phone cursor is closed once its rows are read, before the next
                      // contact.
                      cursorPhone.close();
                  }
              }
          }
          // The contact cursor is closed whether or not it had rows, then the adapter is told to
          // redraw from the filled list.
          cursorContent.close();
          phoneContactDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the contacts request code is handled; a grant reruns getContactData, which now passes
     * its permission check, while a denial or cancel leaves the list empty and shows a toast.
     */
    @Override
   public void onRequestPermissionsResult(int requestCode,
  String permissions[], int[] grantResults) {
    switch (requestCode) {
  case PERMISSIONS_REQUEST_READ_CONTACTS: {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         //construct the contact data
        getContactData();
   } else {
          Toast.makeText(getActivity(), "Until you grant the permission, we can not display the names", Toast.LENGTH_SHORT).show();
         }
     }
   }
  }
}
