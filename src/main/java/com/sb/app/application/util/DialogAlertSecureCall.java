/*
 * Shows the code passed under ARGS_SAS_CODE together with a message and asks whether the two sides
 * match. Tapping "Matched" or "Not Matched" reports true or false to the OnFinishDialog listener
 * and dismisses the dialog. A separate OnCancelDialog listener is told only when the dialog is
 * cancelled instead, for example with the back key or a touch outside, because dismiss() does not
 * trigger onCancel. The two listeners are independent, and either one may be left unset.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

public class DialogAlertSecureCall extends DialogFragment {


    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_TYPE = "args_type";
    public static final String ARGS_MESSAGE = "args_message";

    public static final String ARGS_SAS_CODE = "args_sas_code";

    public static final String TAG_RESULT = "tag_result";

    private TextView tvMessage;
    private TextView tvSasCode;
    private TextView tvVertLine;

    private String message;
    private String sasCode;
    private String title;

    private int type;

    private OnFinishDialog mParentOnFinishDialog;

    /**
     * This listener is only called from onCancel, never from the button handlers.
     */
    private OnCancelDialog mParentOnCancelDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAlertChangePassword);

        Bundle args = getArguments();
        if (args != null) {
            // The title is title-cased once so it can be inserted directly into the title markup.
            title = CommonMethods.toTitleCase(args.getString(ARGS_TITLE).toString());
            message = args.getString(ARGS_MESSAGE);
            // If the caller leaves this out it is null, and the concatenation in onCreateView then
            // shows the word null inside quotes.
            sasCode = args.getString(ARGS_SAS_CODE);
            type = args.getInt(ARGS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final int dividerId = getResources().getIdentifier("title", "id", "android");
        View divider = getDialog().findViewById(dividerId);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        // Here the title color comes from dialog_box_title_color, and the border drawable applied
        // below replaces the white background.
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.dialog_box_title_color) + "'>" + title + "</font></b>"));

        divider.setScaleX(1.4f);
        divider.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        final int divider_Id = getResources().getIdentifier("titleDivider", "id", "android");
        View viewdivider = getDialog().findViewById(divider_Id);
        if (viewdivider != null) {
            viewdivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }

        View view = inflater.inflate(R.layout.dialog_alert_secure_call, container, false);
        tvSasCode = (TextView) view.findViewById(R.id.sas_code);
        tvMessage = (TextView) view.findViewById(R.id.dialog_message);
        // The code is shown wrapped in double quotes, so a code 1234 appears as "1234".
        tvSasCode.setText("\"" + sasCode + "\"");
        tvMessage.setText(message);

        tvVertLine = (TextView) view.findViewById(R.id.line_horizontal);
        Button btnYes = (Button) view.findViewById(R.id.btn_matched);
        btnYes.setTextColor(getResources().getColor(R.color.user_sign_in));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( DialogAlertSecureCall.this.mParentOnFinishDialog != null) {
                    // The listener gets true for a match, and the dialog then closes whether or
                    // not a listener is set.
                    mParentOnFinishDialog.onFinishDialog(true);
                }
                dismiss();
            }
        });
        Button btnNo = (Button) view.findViewById(R.id.btn_not_matched);
        btnNo.setTextColor(getResources().getColor(R.color.user_sign_in));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( DialogAlertSecureCall.this.mParentOnFinishDialog != null) {
                    // The listener gets false for a mismatch, and the dialog then closes the same
                    // way as after a match.
                    mParentOnFinishDialog.onFinishDialog(false);
                }
                dismiss();
            }
        });

        // Only type 0 sets the labels and visibility; other values keep the layout's defaults. A
        // missing ARGS_TYPE reads as 0.
        switch (type) {
            case DialogAlertType.DIALOG_YES_NO:
                btnYes.setText("Matched");
                btnNo.setText("Not Matched");
                btnYes.setVisibility(View.VISIBLE);
                btnNo.setVisibility(View.VISIBLE);
                tvVertLine.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    public static final class DialogAlertType {
        public static final int DIALOG_YES_NO = 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface OnFinishDialog{
        void onFinishDialog(boolean matched);
    }

    public void setOnFinishDialog(OnFinishDialog onFinishDialog){
        mParentOnFinishDialog = onFinishDialog;
    }

    public interface OnCancelDialog{
        void onCancel();
    }

    public void setOnCancelDialog(OnCancelDialog onCancelDialog){
        mParentOnCancelDialog = onCancelDialog;
    }

    /**
     * The framework calls this when the dialog is cancelled but not when dismiss() is called, so a
     * tap on either button never reaches the cancel listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mParentOnCancelDialog != null) {
            mParentOnCancelDialog.onCancel();
        }
        // The host's cancel listener runs before the base class finishes its own cancel handling.
        super.onCancel(dialog);
    }
}
