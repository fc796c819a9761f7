/*
 * Feeds a list of DailyMessageReport items into a RecyclerView as cards that show a date and the
 * delivered, failed and incoming counts. onCreateViewHolder inflates a card, and
 * DailyMsReportHolder looks up its text views once. onBindViewHolder then fills those views for
 * the given position.
 */
package com.fenlerix.dikdik.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.entity.DailyMessageReport;

import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.DailyMsReportHolder> {
    List<DailyMessageReport> dailyMessageReports;

    public RecycleViewAdapter(List<DailyMessageReport> dailyMessageReports) {
        // The list is kept by reference, so its current size drives getItemCount, and changes to
        // it appear once the adapter is notified.
        this.dailyMessageReports = dailyMessageReports;
    }

    @Override
    public DailyMsReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dailymsg_cardview, parent, false);
        return new DailyMsReportHolder(v);
    }

    @Override
    public void onBindViewHolder(DailyMsReportHolder holder, int position) {

        holder.dateTime.setText(dailyMessageReports.get(position).getDateTime());
        // String.valueOf turns each count into text, because passing an int straight to setText
        // would look it up as a string resource id.
        holder.deliveredNumber.setText(String.valueOf(dailyMessageReports.get(position).getDeliveredMsg()));
        holder.failedNumber.setText(String.valueOf(dailyMessageReports.get(position).getFailedMsg()));
        holder.incoming.setText(String.valueOf(dailyMessageReports.get(position).getIncomingMsg()));

    }

    @Override
    public int getItemCount() {
        return dailyMessageReports.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);


    }

    public static class DailyMsReportHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView dateTime;
        TextView deliveredNumber;
        TextView failedNumber;
        TextView incoming;


        /**
         * Each findViewById runs once per created holder, not on every bind.
         */
        DailyMsReportHolder(View itemView) {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cv);
            dateTime = (TextView) itemView.findViewById(R.id.date);
            deliveredNumber = (TextView) itemView.findViewById(R.id.deliverdNumber);
            failedNumber = (TextView) itemView.findViewById(R.id.failedNumber);
            incoming = (TextView) itemView.findViewById(R.id.IncomingNumber);
        }
    }


}
