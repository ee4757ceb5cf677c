/*
 * Shows an alert as a dialog fragment with a title, a message and up to two buttons, reading
 * title, message, button type and a response type from the fragment arguments. The type decides
 * which buttons are visible. Either button builds a result Bundle carrying the fragment tag and
 * true or false, hands it to the listener from setOnFinishDialog if one is set, and dismisses the
 * dialog.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sb.app.application.AppConstants;
import com.sb.sdk.utilitymanager.LogHelper;
import com.sbsoftphonesdk.R;

public class DialogAlert extends DialogFragment {

    LogHelper logHelper = new LogHelper("KMR", DialogAlert.class.getSimpleName(), true);
    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_MESSAGE = "args_message";
    public static final String ARGS_TYPE = "args_type";
    public static final String TAG_RESULT = "TAG_RESULT";
    public static final String TAG_DIALOG_TAG = "TAG_DIALOG_TAG";
    public static final String RESPONSE_TYPE = "response_type";
    private TextView LabMessage;
    private String title;
    private String message;
    private int type;
    private String responseType;
    private TextView LabLine1;
    /**
     * A plain field, not kept in arguments or saved state, so a fragment recreated by the system
     * has no listener until setOnFinishDialog is called again.
     */
    private DialogAlert.OnFinishDialog mParentOnFinishDialog;

    /**
     * The bundle carries TAG_DIALOG_TAG with the fragment tag and TAG_RESULT, which is true for OK
     * and false for cancel. This lets one listener tell several dialogs apart.
     */
    public interface OnFinishDialog {
        public void onFinishDialog(Bundle result);
    }

    /**
     * Types of alert dialogs to determine the number of buttons.
     */
    public static final class DialogAlertType {
        /**
         * Without ARGS_TYPE, or without any arguments, type stays 0, which is DIALOG_YES_NO, so
         * both buttons show.
         */
        public static final int DIALOG_YES_NO = 0;
        public static final int DIALOG_OK = 1;
        public static final int DIALOG_CANCEL = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAlert);
        Bundle args = getArguments();
        if (args != null) {
            // When arguments exist, ARGS_TITLE has to be present, because calling toString on a
            // missing value throws NullPointerException. The other keys may be absent and then
            // read as null or 0.
            title = args.getString(ARGS_TITLE).toString();
            message = args.getString(ARGS_MESSAGE);
            type = args.getInt(ARGS_TYPE);
            responseType = args.getString(RESPONSE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        logHelper.d("title: " + title + ",  message: " + message);
        // Finds the platform's own dialog title view by its android resource name and enlarges it
        // 1.4 times. The divider is found the same way and is recoloured only if the current theme
        // provides one.
        int titleId = getResources().getIdentifier("title", "id", "android");
        View titleView = getDialog().findViewById(titleId);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_color_falcon)));
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(com.sb.sdk.R.color.white) + "'>" + title + "</font></b>"));
        titleView.setScaleX(1.4f);
        titleView.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDividerView = getDialog().findViewById(titleDividerId);
        if (titleDividerView != null) {
            titleDividerView.setBackgroundColor(getResources().getColor(R.color.app_color));
        }

        View v2 = inflater.inflate(R.layout.dialog_alert_ok_cancel, container, false);
        LabMessage = v2.findViewById(R.id.dialog_message);
        LabMessage.setText(message);
        LabLine1 = v2.findViewById(R.id.line_vertical);

        //ok
        Button yesBut = v2.findViewById(R.id.btn_ok);
        yesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                result.putString(TAG_DIALOG_TAG, getTag());
                result.putBoolean(TAG_RESULT, true);
                // Only the OK result carries RESPONSE_TYPE. The cancel result lacks it, so a
                // listener reading it there gets null.
                result.putString(RESPONSE_TYPE, responseType);
                if (mParentOnFinishDialog != null)
                    mParentOnFinishDialog.onFinishDialog(result);
                dismiss();
            }
        });

        //cancel
        Button noBut = v2.findViewById(R.id.btn_cancel);
        noBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                result.putString(TAG_DIALOG_TAG, getTag());
                result.putBoolean(TAG_RESULT, false);

                if (mParentOnFinishDialog != null)
                    mParentOnFinishDialog.onFinishDialog(result);
                // Only the cancel path resets AppConstants.dialogVisible; the OK path leaves it
                // unchanged.
                AppConstants.dialogVisible = false;
                dismiss();
            }
        });

        //change button number
        if (type == DialogAlertType.DIALOG_YES_NO) {
            yesBut.setVisibility(View.VISIBLE);
            noBut.setVisibility(View.VISIBLE);
            LabLine1.setVisibility(View.VISIBLE);
        } else if (type == DialogAlertType.DIALOG_OK) {
            yesBut.setText("OK");
            yesBut.setVisibility(View.VISIBLE);
            noBut.setVisibility(View.GONE);
            LabLine1.setVisibility(View.GONE);
        } else if (type == DialogAlertType.DIALOG_CANCEL) {
            noBut.setText("Close");
            noBut.setVisibility(View.VISIBLE);
            yesBut.setVisibility(View.GONE);
            LabLine1.setVisibility(View.GONE);
        }


        return v2;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Can be called before or after the dialog is shown. With no listener, the buttons only
     * dismiss the dialog.
     */
    public void setOnFinishDialog(DialogAlert.OnFinishDialog listener) {
        this.mParentOnFinishDialog = listener;
    }
}
