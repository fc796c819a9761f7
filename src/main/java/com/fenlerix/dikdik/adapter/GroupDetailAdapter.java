/*
 * Binds SMSGroupDetail items into list rows, each showing a round letter badge, a "Group: name (N
 * contacts)" label and a checkbox that mirrors the item's selected flag. getView reuses recycled
 * rows through a ViewHolder stored in the row's tag. getItemByName searches the same list the
 * adapter was built with.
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
import com.fenlerix.dikdik.entity.SMSGroupDetail;

import java.util.ArrayList;

public class GroupDetailAdapter extends ArrayAdapter<SMSGroupDetail> {

    private ArrayList<SMSGroupDetail> details;
    private LayoutInflater inflater;

    public GroupDetailAdapter(Context context, ArrayList<SMSGroupDetail> groupName) {
        super(context, 0, groupName);
        // The list is kept by reference as well as handed to ArrayAdapter, so getItemByName
        // searches the very list the adapter displays.
        this.details = groupName;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        SMSGroupDetail smsGroupDetail = getItem(position);
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params while leaving it to the ListView to add the row.
            convertView = inflater.inflate(R.layout.mxt_contact_list_group, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.groupNameTextView = (TextView) convertView.findViewById(R.id.groupName);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name must be non-empty, since substring(0, 1) throws on an empty string; a name of
        // "alpha" gives the badge letter "A".
        String firstLetterUpper = smsGroupDetail.getName().substring(0, 1).toUpperCase();

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstLetterUpper, ContextCompat.getColor(getContext(), R.color.colorAccent));

        viewHolder.imageView.setImageDrawable(drawable);
        boolean isEnabled = smsGroupDetail.getContactCount() != 0;

        // A group with zero contacts gets a focusable row, while a group with one or more contacts
        // stays non-focusable.
        convertView.setFocusable(!isEnabled);

        viewHolder.groupNameTextView.setText("Group: " + smsGroupDetail.getName() + " (" + smsGroupDetail.getContactCount() + " contacts)");
        viewHolder.checkBox.setChecked(smsGroupDetail.isSelected());
        return convertView;
    }

    static class ViewHolder {
        TextView groupNameTextView;
        CheckBox checkBox;
        ImageView imageView;
    }

    /**
     * Names are compared with TextUtils.equals, so two nulls match. The loop never stops early, so
     * with duplicate names the last match wins, and null is returned when nothing matches.
     */
    public SMSGroupDetail getItemByName(String name) {
        SMSGroupDetail groupDetail = null;
        for (SMSGroupDetail item : details) {
            if (TextUtils.equals(item.getName(), name)) {
                groupDetail = item;
            }
        }
        return groupDetail;
    }
}
