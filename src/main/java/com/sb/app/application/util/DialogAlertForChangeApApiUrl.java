/*
 * Shows a dialog in which the user edits a URL, prefilled from the message argument, and hands the
 * edited text to a registered listener. A caller fills the arguments bundle with the ARGS_ keys,
 * sets the listener with setOnFinishDialog and shows the fragment. onCreate applies the style and
 * stores the arguments. onCreateView then restyles the platform title and divider, inflates the
 * layout and picks the visible buttons from the type. Ok reports the text and dismisses; Cancel
 * only dismisses.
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

public class DialogAlertForChangeApApiUrl extends DialogFragment {

    public final static String ARGS_TITLE = "args_title";

    public final static String ARGS_TYPE = "args_type";
    public final static String ARGS_MESSAGE = "args_message";
    public final static String TAG_RESULT = "TAG_RESULT";
    private EditText etUrl;
    private TextView tvVertLine;

    /**
     * Set only through setOnFinishDialog and held in a plain field, not in the arguments, so a
     * fragment the system recreates has no listener until one is set again; the Ok handler checks
     * it for null.
     */
    private OnFinishDialog mParentOnFinishDialog;

    private String title;
    private String message;
    private int type;

    public interface OnFinishDialog {
        public void onFinishDialog(String newUrl);
    }

    /**
     * Values for ARGS_TYPE; onCreateView compares the stored type with each, and a value outside 0
     * to 3 leaves the buttons as the layout declares them.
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

        // Placed in onCreate because the style must be set before the dialog itself is created,
        // which happens after onCreate and before onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogAlertChangePassword);

        Bundle arg = getArguments();
        // With no arguments the fields keep their defaults, so type is 0 and the DIALOG_YES_NO
        // branch runs; Bundle.getInt also yields 0 when ARGS_TYPE is absent.
        if(arg !=null){
            this.title = arg.getString(ARGS_TITLE).toString();
            this.message = arg.getString(ARGS_MESSAGE);
            this.type = arg.getInt(ARGS_TYPE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The dialog's title view belongs to the platform, not to this app's R class, so its id is
        // looked up by name at runtime.
        int titleDividerId = getResources().getIdentifier("title", "id", "android");

        View titleDivider;
        titleDivider = getDialog().findViewById(titleDividerId);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.rgb(255,255,255)));
        // Keeps the soft keyboard open when the window gains focus, so the URL can be edited at
        // once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The title is wrapped in bold and font tags whose colour attribute is the app_color
        // resource value, and Html.fromHtml turns that markup into styled text.
        getDialog().setTitle(Html.fromHtml("<b><font color='"+getResources().getColor(R.color.app_color)+"'>"+title+"</font></b>"));
        // Scaling enlarges how the title is drawn by 1.4 on each axis without changing the space
        // it is laid out in.
        titleDivider.setScaleX(1.4f);
        titleDivider.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        int titleDividerId2 = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider2 = getDialog().findViewById(titleDividerId2);
        // The divider id may not match a view in every platform theme, so it is coloured only when
        // found.
        if (titleDivider2 != null) {
            titleDivider2.setBackgroundColor(getResources().getColor(R.color.app_color));
        }
        View view = inflater.inflate(R.layout.dialog_alert_change_ap_api_url, container,
                false);

        etUrl = (EditText) view.findViewById(R.id.ap_api_url);
        // The message argument carries the current URL, so the user edits the existing value in
        // place.
        etUrl.setText(message);
        Log.d("uri", message);
        etUrl.setHintTextColor(getResources().getColor(R.color.dark_gray_transparent));
        etUrl.setTypeface(Typeface.DEFAULT);

        tvVertLine=(TextView)view.findViewById(R.id.line_horizontal);

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setTextColor(getResources().getColor(R.color.user_sign_in));
        // Ok hands the field's text to the listener, untrimmed, before dismissing, so the listener
        // runs while the dialog is still showing.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentOnFinishDialog != null) {
                    mParentOnFinishDialog.onFinishDialog(etUrl.getText().toString());
                }
                DialogAlertForChangeApApiUrl.this.dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setTextColor(getResources().getColor(R.color.user_sign_in));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAlertForChangeApApiUrl.this.dismiss();
            }
        });
        // Chooses the visible buttons and separator; DIALOG_YES_NO keeps the layout's labels,
        // while DIALOG_SAVE_CANCEL, for example, relabels Ok as Save and keeps both buttons and
        // the separator visible.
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
     * Only delegates to the superclass; the listener is not taken from the activity here, so
     * setOnFinishDialog is the only way to set it.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    public void setOnFinishDialog(OnFinishDialog listener) {
        this.mParentOnFinishDialog = listener;
    }
}
