/*
 * Shows phone contacts in a list with a checkbox, a letter badge and an alphabetical header above
 * the first contact of each letter group. For each row, getView asks getSectionForPosition and
 * getPositionForSection whether it is the first row with its uppercase sort character. The sort
 * letter is shown only on that first row. getItemByNameAndNumber looks up a contact in the same
 * list the adapter displays.
 */
package com.fenlerix.dikdik.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.entity.PhoneContactDetail;

import java.util.ArrayList;

public class PhoneContactDetailAdapter extends ArrayAdapter<PhoneContactDetail> {

    private ArrayList<PhoneContactDetail> contacts;
    private LayoutInflater inflater;


    public PhoneContactDetailAdapter(Context context, ArrayList<PhoneContactDetail> phoneContactDetails) {
        super(context, 0, phoneContactDetails);
        this.contacts = phoneContactDetails;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        PhoneContactDetail phoneContactDetail = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.phone_contact_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.number);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photo);
            viewHolder.sortLetter = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.nameTextView.setText(phoneContactDetail.getName());
        // Type and number are joined with no separator, so whatever getType returns appears
        // directly before the number.
        viewHolder.numberTextView.setText(phoneContactDetail.getType()+phoneContactDetail.getNumber());

        // The name must be non-empty or substring(0, 1) throws; the round badge is drawn with the
        // transparent color resource.
        String firstLetterUpper = phoneContactDetail.getName().substring(0, 1).toUpperCase();

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstLetterUpper, ContextCompat.getColor(getContext(), R.color.transparent));

        viewHolder.imageView.setImageDrawable(drawable);

        viewHolder.checkbox.setChecked(phoneContactDetail.isSelected());
        // With sort letters "A", "a", "B" in rows 0 to 2, row 1 has section 65 and
        // getPositionForSection(65) returns 0. Row 1 therefore hides its header while rows 0 and 2
        // show theirs. Headers group correctly only when rows with equal letters sit together.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.sortLetter.setText(phoneContactDetail.getSortLetter());
            viewHolder.sortLetter.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, removes the header's space. The explicit hide is needed
            // because a recycled row may have been showing a header.
            viewHolder.sortLetter.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView nameTextView;
        TextView numberTextView;
        CheckBox checkbox;
        ImageView imageView;
        TextView sortLetter;
    }


    /**
     * The section id is the char code of the sort letter's uppercased first character, so 'B' and
     * 'b' give 66. The sort letter must be non-empty.
     */
    public int getSectionForPosition(int position) {
        return getItem(position).getSortLetter().toUpperCase().charAt(0);
    }

    /**
     * Both name and number must match through TextUtils.equals, which treats two nulls as equal.
     * The loop runs to the end, so the last match wins, and null means no match.
     */
    public PhoneContactDetail getItemByNameAndNumber(String name, String number) {
        PhoneContactDetail phoneContactDetail = null;
        for (PhoneContactDetail item : contacts) {
            if (TextUtils.equals(item.getNumber(), number) && TextUtils.equals(item.getName(), name)) {
                phoneContactDetail = item;
            }
        }
        return phoneContactDetail;
    }


    /**
     * Compares the uppercased first character, as getSectionForPosition does, and returns -1 when
     * no row matches. The scan is linear and runs once per bound row.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public Object[] getSections() {
        return null;
    }
}
