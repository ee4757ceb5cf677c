/*
 * Collects an old, new and confirmation PIN in a dialog and reports the outcome to a listener
 * through one of two callbacks. A caller sets the title and type with the ARGS_ bundle keys,
 * registers the listener with setOnFinishDialog and shows the fragment. onCreate applies the style
 * and stores the arguments. onCreateView then restyles the platform title and divider, inflates
 * the layout, wires both buttons and picks their labels and visibility from the type. Ok sends the
 * three trimmed values; Cancel sends a no-result notice; both then dismiss.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sbsoftphonesdk.R;

public class DialogAlertForChangePin extends DialogFragment {

    public final static String ARGS_TITLE = "args_title";

    public final static String ARGS_TYPE = "args_type";
    public final static String ARGS_MESSAGE = "args_message";
    public final static String TAG_RESULT = "TAG_RESULT";
    private EditText etOldPin;
    private EditText etNewPin;
    private EditText etConfirmPin;
    private TextView tvVertLine;

    /**
     * Kept only in this field and set through setOnFinishDialog, so a fragment recreated by the
     * system has none until set again; each button checks it for null.
     */
    private OnFinishDialog mParentOnFinishDialog;

    private String title;
    private String message;
    private int type;

    /**
     * Ok leads to onFinishDialogWithResult and Cancel to onFinishDialogWithOutResult; closing the
     * dialog any other way calls neither.
     */
    public interface OnFinishDialog {
        public void onFinishDialogWithResult(String oldPin, String newPin, String confirmPin);
        public void onFinishDialogWithOutResult();
    }

    /**
     * Values for ARGS_TYPE; any other value matches no branch in onCreateView and leaves the
     * buttons as the layout declares them.
     */
    public static final class DialogAlertType {
        public static final int DIALOG_YES_NO = 0;
        public static final int DIALOG_OK = 1;
        public static final int DIALOG_CANCEL = 2;
        public static final int DIALOG_SAVE_CANCEL = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here because the style must be in place before the dialog is created, which happens
        // between onCreate and onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogAlertChangePassword);

        Bundle arg = getArguments();
        // Without arguments type stays 0 and selects the DIALOG_YES_NO branch; Bundle.getInt also
        // returns 0 for a missing ARGS_TYPE.
        if(arg !=null){
            this.title = arg.getString(ARGS_TITLE).toString();
            Log.d("pin",this.title.toString());
            this.message = arg.getString(ARGS_MESSAGE);
            this.type = arg.getInt(ARGS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The platform title view has no id in this app's R class, so the id is resolved by name
        // at runtime.
        int titleId = getResources().getIdentifier("title", "id", "android");

        View title;
        title = getDialog().findViewById(titleId);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.rgb(255,255,255)));
        // Html.fromHtml renders the title in bold inside a font tag whose colour is the app_color
        // resource value.
        getDialog().setTitle(Html.fromHtml("<b><font color='"+getResources().getColor(R.color.app_color)+"'>"+ this.title +"</font></b>"));
        // Enlarges the drawn title by 1.4 on each axis without changing its laid-out size.
        title.setScaleX(1.4f);
        title.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        // Keeps the soft keyboard open while the dialog has focus, so a PIN can be typed at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        // The divider id may not match a view in every platform theme, so it is coloured only when
        // found.
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }
        View view = inflater.inflate(R.layout.dialog_alert_change_pin, container,
                false);

        etOldPin = (EditText) view.findViewById(R.id.old_pin);
        etNewPin = (EditText) view.findViewById(R.id.new_pin);
        etConfirmPin = (EditText) view.findViewById(R.id.confirm_pin);

        // Typeface.DEFAULT replaces whatever typeface the layout or input type gave each PIN
        // field.
        etOldPin.setHintTextColor(getResources().getColor(R.color.dark_gray_transparent));
        etOldPin.setTypeface(Typeface.DEFAULT);
        etNewPin.setHintTextColor(getResources().getColor(R.color.dark_gray_transparent));
        etNewPin.setTypeface(Typeface.DEFAULT);
        etConfirmPin.setHintTextColor(getResources().getColor(R.color.dark_gray_transparent));
        etConfirmPin.setTypeface(Typeface.DEFAULT);

        tvVertLine=(TextView)view.findViewById(R.id.line_horizontal);

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        // Both buttons get black text from the sdk colour resources, overriding the layout's
        // colour.
        btnOk.setTextColor(getResources().getColor(com.sb.sdk.R.color.black));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentOnFinishDialog != null) {
                    // Each value is trimmed first, so " 1234 " arrives as "1234" and a stray space
                    // cannot make the new and confirmation PINs differ.
                    mParentOnFinishDialog.onFinishDialogWithResult(etOldPin.getText().toString().trim(),
                            etNewPin.getText().toString().trim(), etConfirmPin.getText().toString().trim());
                }
                DialogAlertForChangePin.this.dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setTextColor(getResources().getColor(com.sb.sdk.R.color.black));
        // Cancel tells the listener there is no result before dismissing, so the caller can tell a
        // cancel apart from a submitted PIN.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentOnFinishDialog != null) {
                    mParentOnFinishDialog.onFinishDialogWithOutResult();
                }
                DialogAlertForChangePin.this.dismiss();
            }
        });
        // Chooses the visible buttons and separator; DIALOG_SAVE_CANCEL, for example, relabels the
        // buttons Save and Cancel and shows both with the separator.
        if (type == DialogAlertType.DIALOG_YES_NO) {
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            tvVertLine.setVisibility(View.VISIBLE);
        } else if (type == DialogAlertType.DIALOG_OK) {
            btnOk.setText("OK");
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            tvVertLine.setVisibility(View.GONE);
        } else if (type == DialogAlertType.DIALOG_CANCEL) {
            btnCancel.setText("Close");
            btnCancel.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
            tvVertLine.setVisibility(View.GONE);
        } else if (type == DialogAlertType.DIALOG_SAVE_CANCEL) {
            btnOk.setText("Save");
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setText("Cancel");
            btnCancel.setVisibility(View.VISIBLE);
            tvVertLine.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Only delegates to the superclass; the listener is never taken from the activity.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    /**
     * Replaces any earlier listener; with null, both buttons only dismiss.
     */
    public void setOnFinishDialog(OnFinishDialog listener) {
        this.mParentOnFinishDialog = listener;
    }
}
