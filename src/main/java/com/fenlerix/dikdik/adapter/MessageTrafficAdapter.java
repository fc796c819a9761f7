/*
 * Renders message traffic entries as list rows showing a date and time, the destination with a "+"
 * prefix, the message text and a colored delivery status. getView inflates a row only when no
 * recycled view is given, and caches its four TextViews in a ViewHolder kept in the row's tag. It
 * then overwrites every text field, so nothing from an earlier item remains. The status string
 * from the entity is mapped to a label and a color from the app's resources.
 */
package com.fenlerix.dikdik.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.entity.SMSMessageTrafficSingleInfo;
import com.fenlerix.dikdik.tool.Utils;

import java.util.ArrayList;

public class MessageTrafficAdapter extends ArrayAdapter<SMSMessageTrafficSingleInfo> {
    /**
     * This is the same context passed to the superclass; it is used only to resolve the status
     * colors.
     */
    private Context mContext;

    public MessageTrafficAdapter(Context context, ArrayList<SMSMessageTrafficSingleInfo> smsMessageTrafficSingleInfos) {
        super(context, 0, smsMessageTrafficSingleInfos);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SMSMessageTrafficSingleInfo smsMessageTrafficSingleInfos = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // With attachToRoot false, the row takes the parent's layout params but is not added
            // to it, leaving that to the ListView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.traffic_message_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
            viewHolder.destination = (TextView) convertView.findViewById(R.id.destination);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Characters 0 to 10 and 12 to 17 of the formatted date are kept, with "  | " between the
        // two parts. The character at index 11 is dropped, and the formatted string needs at least
        // 18 characters or substring throws.
        String formattedDate = Utils.getFormatDate(smsMessageTrafficSingleInfos.getDateTime());
        viewHolder.dateTime.setText(formattedDate.substring(0, 11)+"  | "+formattedDate.substring(12, 18));
        // The stored destination is shown as it is, after the literal prefix "To: +".
        viewHolder.destination.setText("To: +" + smsMessageTrafficSingleInfos.getDestination());
        viewHolder.message.setText(smsMessageTrafficSingleInfos.getMessage());

        // A null status leaves the status text empty, so a recycled row drops the previous row's.
        viewHolder.status.setText("");
        if (smsMessageTrafficSingleInfos.getStatus() != null) {

            String statusInfo = smsMessageTrafficSingleInfos.getStatus();
            // Matching uses String.equals, so it is case-sensitive: "Delivered" with a capital D
            // falls to the default branch and shows "Invalid". Only "delivered" and "sent" get
            // their own colors; every other branch, the default included, uses colorFail.
            switch (statusInfo) {
                // Each branch sets the color along with the text, because a recycled row keeps the
                // previous row's text color.
                case ("delivered"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorDelivered));
                    viewHolder.status.setText("Delivered");
                    break;
                case ("sent"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorSent));
                    viewHolder.status.setText("Sent");
                    break;
                case ("rejected"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Rejected");
                    break;
                case ("noCredits"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("No credits");
                    break;
                case ("invalidNumber"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Invalid Number");
                    break;
                case ("deleted"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Deleted");
                    break;
                case ("telstraError"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Telsta Error");
                    break;
                case ("upstreamError"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Upstream Error");
                    break;
                case ("bindError"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Bind Error");
                    break;
                case ("noCreditsSupplier"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("No credits supplier");
                    break;
                case ("expired"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Expired");
                    break;
                case ("unknown"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Unknown");
                    break;
                case ("undelivered"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Undelivered");
                    break;
                case ("scheduled"):
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Scheduled");
                    break;
                // Any status string not listed above, an empty one included, shows "Invalid" in
                // the failure color.
                default:
                    viewHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorFail));
                    viewHolder.status.setText("Invalid");
                    break;

            }


        }


        return convertView;
    }

    /**
     * Holds the row's four TextViews, so findViewById runs once per inflated row rather than on
     * every bind.
     */
    static class ViewHolder {
        TextView dateTime;
        TextView destination;
        TextView message;
        TextView status;
    }
}
