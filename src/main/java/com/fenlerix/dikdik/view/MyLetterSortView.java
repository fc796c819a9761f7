/*
 * Draws the letters A-Z in equal horizontal bands down the view's height and maps each touch to
 * the band under the finger. A touch reports its letter to the listener and shows it in the
 * attached text view only when the band changes, so dragging within one band fires once. Lifting
 * or cancelling clears the choice and hides the text view. Both the listener and the text view are
 * optional and are set after construction.
 */
package com.fenlerix.dikdik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index beside the contact list. Touching a letter reports it to the listener and shows
 * it in the given text view until the finger lifts.
 */
public class MyLetterSortView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView textView;
    /**
     * Index of the band last reported, or -1 while no finger is down; resetting it to -1 on lift
     * lets the next touch report even when it lands on the same letter.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 12sp to pixels with scaledDensity, so the letters follow the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each of the 26 letters gets an equal share of the height; a view 520 px tall gives 20 px
        // bands.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Subtracting half of ascent (which is negative) plus descent centres each glyph
            // vertically on its band's middle, cell * i + cell / 2.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch's fraction of the height times 26, truncated: y = 250 in a 520 px view gives
        // 12.5, so index 12, the letter M.
        int letter = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamps touches dragged above the top or below the bottom, where y is negative or at
        // least the height, to A or to Z.
        letter = Math.max(0, Math.min(LETTERS.length - 1, letter));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (letter != chosen) {
            chosen = letter;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[letter]);
            }
            if (textView != null) {
                textView.setText(LETTERS[letter]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        // Consumes every event so the view keeps receiving the move and up events of the same
        // gesture.
        return true;
    }
}
