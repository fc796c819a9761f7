package com.fenlerix.dikdik.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.entity.ContactHashMapObject;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * The recipients field: each recipient is a chip showing its name. Typed text becomes a chip whose
 * name and number are both that text, which marks it as a typed number.
 */
public class ContactCompletionView extends TokenCompleteTextView<ContactHashMapObject> {

    public ContactCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(ContactHashMapObject contact) {
        TextView chip = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        chip.setPadding(2 * padding, padding, 2 * padding, padding);
        chip.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        chip.setTextColor(Color.WHITE);
        chip.setText(contact.getName());
        return chip;
    }

    @Override
    protected ContactHashMapObject defaultObject(String completionText) {
        return new ContactHashMapObject(completionText, completionText, null);
    }
}
