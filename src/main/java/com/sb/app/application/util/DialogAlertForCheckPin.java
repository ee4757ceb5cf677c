/*
 * Asks for a single PIN in a dialog and reports either the entered PIN or a cancel to a registered
 * listener. The caller supplies the title and type through the ARGS_ bundle keys and sets the
 * listener with setOnFinishDialog before showing the fragment. onCreate applies the style and
 * stores the arguments. onCreateView then restyles the platform title and divider, inflates the
 * layout, wires Ok and Cancel to the two callbacks and sets button labels and visibility from the
 * type.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sbsoftphonesdk.R;

public class DialogAlertForCheckPin extends DialogFragment {

    public final static String ARGS_TITLE = "args_title";

    public final static String ARGS_TYPE = "args_type";
    public final static String ARGS_MESSAGE = "args_message";
    public final static String TAG_RESULT = "TAG_RESULT";
    private EditText etPin;
    private TextView tvVertLine;

    /**
     * Set only through setOnFinishDialog and not kept in the arguments, so it is missing after the
     * system recreates the fragment until set again; both buttons check it for null.
     */
    private OnFinishDialog mParentOnFinishDialog;

    private String title;
    private String message;
    private int type;

    /**
     * Ok reaches onFinishDialogWithResult and Cancel reaches onFinishDialogWithOutResult; other
     * ways of closing the dialog reach neither.
     */
    public interface OnFinishDialog {
        public void onFinishDialogWithResult(String pin);
        public void onFinishDialogWithOutResult();
    }

    /**
     * DIALOG_ENTER_CANCEL takes value 3; any type outside 0 to 3 matches no branch and keeps the
     * layout's buttons.
     */
    public static final class DialogAlertType {
        public static final int DIALOG_YES_NO = 0;
        public static final int DIALOG_OK = 1;
        public static final int DIALOG_CANCEL = 2;
        public static final int DIALOG_ENTER_CANCEL = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede creation of the dialog, which follows onCreate, so the style is set here.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogAlertChangePassword);

        Bundle arg = getArguments();
        // Without arguments type stays 0, which selects DIALOG_YES_NO; a missing ARGS_TYPE key
        // likewise reads as 0.
        if(arg !=null){
            this.title = arg.getString(ARGS_TITLE).toString();
            this.message = arg.getString(ARGS_MESSAGE);
            this.type = arg.getInt(ARGS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The platform title view is not in this app's R class, so its id is looked up by name at
        // runtime.
        int titleId = getResources().getIdentifier("title", "id", "android");

        View title;
        title = getDialog().findViewById(titleId);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.rgb(255,255,255)));
        // The title is rendered in bold inside a font tag whose colour is the app_color resource
        // value.
        getDialog().setTitle(Html.fromHtml("<b><font color='"+getResources().getColor(R.color.app_color)+"'>"+ this.title +"</font></b>"));
        // Enlarges the drawn title by 1.4 on each axis without changing the space it is laid out
        // in.
        title.setScaleX(1.4f);
        title.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        // Keeps the soft keyboard open while the dialog has focus, so the PIN can be typed right
        // away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        // The divider id does not resolve to a view in every platform theme, so it is coloured
        // only when found.
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }
        View view = inflater.inflate(R.layout.dialog_alert_check_pin, container,
                false);

        etPin = (EditText) view.findViewById(R.id.pin);
        etPin.setHintTextColor(getResources().getColor(R.color.dark_gray_transparent));
        // Typeface.DEFAULT replaces whatever typeface the layout or input type set on the PIN
        // field.
        etPin.setTypeface(Typeface.DEFAULT);

        tvVertLine=(TextView)view.findViewById(R.id.line_horizontal);

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        // Both buttons get black text from the sdk colours, overriding the layout's colour.
        btnOk.setTextColor(getResources().getColor(com.sb.sdk.R.color.black));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentOnFinishDialog != null) {
                    // The PIN is passed as typed, without trimming, unlike in the change-PIN
                    // dialog.
                    mParentOnFinishDialog.onFinishDialogWithResult(etPin.getText().toString());
                }
                DialogAlertForCheckPin.this.dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setTextColor(getResources().getColor(com.sb.sdk.R.color.black));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a cancel with no value before dismissing, so the caller can tell it
                // apart from an entered PIN.
                if (mParentOnFinishDialog != null) {
                    mParentOnFinishDialog.onFinishDialogWithOutResult();
                }
                DialogAlertForCheckPin.this.dismiss();
            }
        });
        // Chooses the visible buttons; DIALOG_ENTER_CANCEL, for example, relabels them Enter and
        // Cancel and shows both with the separator.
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
        } else if (type == DialogAlertType.DIALOG_ENTER_CANCEL) {
            btnOk.setText("Enter");
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setText("Cancel");
            btnCancel.setVisibility(View.VISIBLE);
            tvVertLine.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Only delegates to the superclass; the listener comes solely from setOnFinishDialog.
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
