/*
 * Shows the support screen and opens an email app with a message to the support address when the
 * link text is tapped. sendEmail takes the recipient and subject from string resources and puts a
 * device report from getDeviceInfo in the body.
 */
package com.fenlerix.dikdik.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.tool.Utils;

public class SupportFragment extends Fragment {
    private TextView emailLink;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container,false);
        emailLink = (TextView) view.findViewById(R.id.emailLink);
        // OR keeps the existing paint flags and adds an underline so the text looks like a link.
        emailLink.setPaintFlags(emailLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        emailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sendEmail();
            }
        });

        initSetting();
        return view;
    }

    /**
     * The host must be a MainRootActivity for the cast that sets the title to succeed.
     */
    public void initSetting() {
        ((MainRootActivity) getActivity()).setActionBarTitle("Support");
    }
    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        String[] to ={getString(R.string.support_email)};
        emailIntent.putExtra(Intent.EXTRA_EMAIL,to);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getDeviceInfo());

        // The message/rfc822 type limits the offered apps to those that handle email.
        emailIntent.setType("message/rfc822");

        // With no app able to handle the intent, startActivity throws, and the user gets a toast
        // instead of a crash.
        try {
            startActivity(emailIntent);

        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getContext(),getString(R.string.send_email_error_msg),Toast.LENGTH_LONG).show();
        }
    }

    private String getDeviceInfo() {
        // Blank lines come first so the user can write above the report; the body holds the user's
        // name and email from Utils plus Build fields such as the serial number, model,
        // manufacturer and OS release.
        String deviceInfoText= "\n\n\n\n\nDevice information report:\n" +
                "DikDik version: 1.2.1" +
                "\nUser: "+ Utils.getUsername()+
                "\nEmail: "+Utils.getUserEmail()+
                "\nDevice serial number: "+ Build.SERIAL +
                "\nDevice model: "+ Build.MODEL +
                "\nManufacture: "+Build.MANUFACTURER +
                "\nBrand: "+ Build.BRAND +
                "\nType: "+ Build.TYPE +
                "\nUser: "+ Build.USER +
                "\nSDK:  "+ Build.VERSION.SDK +
                "\nBRAND: "+ Build.BRAND +
                "\nHOST: "+Build.HOST +
                "\nDevice Version : "+Build.VERSION.RELEASE;
        return deviceInfoText;

    }

}
