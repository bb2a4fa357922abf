/*
 * Stand-in for the rating dialog library (no registry reached here serves it). show() counts a
 * session and shows the dialog only when the count reaches the session number, then counts
 * again from zero. A rating under the threshold opens a feedback form whose submit hands its text
 * to the listener; any other rating closes the dialog.
 */
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class RatingDialog extends Dialog {

    private static final String PREFS = "RatingDialog";
    private static final String KEY_SESSIONS = "sessions";

    private final Builder builder;

    private RatingDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final RatingBar ratingBar = new RatingBar(builder.context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.5f);
        final EditText feedback = new EditText(builder.context);
        feedback.setVisibility(View.GONE);
        final Button submit = new Button(builder.context);
        submit.setText(android.R.string.ok);
        submit.setVisibility(View.GONE);
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(ratingBar, wrap);
        layout.addView(feedback);
        layout.addView(submit);
        setContentView(layout);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (rating < builder.threshold) {
                    feedback.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.VISIBLE);
                } else {
                    // This stub only dismisses at or above the threshold, while the library opens
                    // the app's Play Store page unless a threshold-cleared listener is set.
                    dismiss();
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty feedback is submitted here, while the library refuses it and shakes the
                // text field.
                builder.formListener.onFormSubmitted(feedback.getText().toString());
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        SharedPreferences prefs = builder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int sessions = prefs.getInt(KEY_SESSIONS, 0) + 1;
        if (sessions >= builder.session) {
            sessions = 0;
            super.show();
        }
        prefs.edit().putInt(KEY_SESSIONS, sessions).apply();
    }

    public static class Builder {

        private final Context context;
        private float threshold = 1;
        private int session = 1;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }
    }
}
