/*
 * Stand-in for the colour picker dialog of the "colorpickerview" library
 * (com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment), which no registry
 * this build uses serves. Written from its callers only: newInstance(...), the inherited setStyle/show
 * and the listener below. The dialog shows a colour preview and red, green and blue sliders; "OK"
 * reports the opaque colour through onColorSelected, and closing the dialog in any way reports
 * onDialogDismissed. An alpha slider is not offered: the callers ask for none and use opaque colours.
 */
package com.github.danielnilsson9.colorpickerview.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Lays out its own views in code rather than the library's picker: a preview and three 0 to 255
 * sliders whose positions rebuild mColor on each change, and mColor is saved and restored when the
 * dialog is recreated.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    /** Implemented by the host Activity, which receives the picked colour. */
    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    private int mDialogId;
    private int mColor;
    private ColorPickerDialogListener mListener;
    private final SeekBar[] mBars = new SeekBar[3];
    private View mPreview;

    /**
     * showAlphaSlider is ignored in this stub. The alpha of initialColor is dropped and every
     * reported colour is opaque, unlike the library, whose dialog can show an alpha slider.
     */
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
                                                        int initialColor, boolean showAlphaSlider) {
        ColorPickerDialogFragment f = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putString("ok", okButtonText);
        args.putInt("init_color", initialColor);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ColorPickerDialogListener)) {
            throw new ClassCastException("Parent activity must implement ColorPickerDialogListener");
        }
        mListener = (ColorPickerDialogListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mDialogId = args.getInt("id");
        mColor = savedInstanceState != null ? savedInstanceState.getInt("color") : args.getInt("init_color");
        if (getDialog() != null) {
            getDialog().setTitle(args.getString("title"));
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        mPreview = new View(getActivity());
        root.addView(mPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6 * pad));

        int[] start = {Color.red(mColor), Color.green(mColor), Color.blue(mColor)};
        String[] names = {"R", "G", "B"};
        for (int i = 0; i < 3; i++) {
            TextView label = new TextView(getActivity());
            label.setText(names[i]);
            root.addView(label);
            SeekBar bar = new SeekBar(getActivity());
            bar.setMax(255);
            bar.setProgress(start[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mColor = Color.rgb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
                    mPreview.setBackgroundColor(mColor);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            mBars[i] = bar;
            root.addView(bar);
        }
        mColor = Color.rgb(start[0], start[1], start[2]);
        mPreview.setBackgroundColor(mColor);

        Button ok = new Button(getActivity());
        String okText = args.getString("ok");
        ok.setText(okText != null ? okText : getString(android.R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onColorSelected(mDialogId, mColor);
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("color", mColor);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismissed(mDialogId);
        }
    }
}
