/*
 * Dialog fragment whose whole view is one EditText, filled from the text that getInstance stores
 * in the arguments bundle. Each edit calls textChanged on the hosting activity, which must
 * implement OnTextLayerCallback or the cast throws ClassCastException.
 */
package com.calnodor.image.views.main;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prowatermark.imageapp.R;

/**
 * Edits the text of the watermark; every change is handed to the activity at once.
 */
public class TextEditorDialogFragment extends DialogFragment {

    private static final String ARG_TEXT = "text";

    public static TextEditorDialogFragment getInstance(String text) {
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        Bundle args = new Bundle();
        // Arguments are restored when the system recreates the fragment, which fields set by a
        // constructor would not be.
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText editText = (EditText) inflater.inflate(R.layout.text_editor_dialog, container, false);
        editText.setText(getArguments().getString(ARG_TEXT));
        // The watcher is added after the first setText, so filling the field reports nothing.
        // Every later change reports the whole current text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((OnTextLayerCallback) getActivity()).textChanged(s.toString());
            }
        });
        return editText;
    }

    public interface OnTextLayerCallback {
        void textChanged(@NonNull String text);
    }
}
