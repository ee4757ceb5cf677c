/*
 * Shows a styled dialog that asks for an email address and hands the typed text to a listener when
 * OK is pressed. Title, message, a prefilled email and a button-layout type arrive through the
 * fragment arguments. onCreate reads them and onCreateView applies them. The host must call
 * setOnFinishDialog for the OK result to be delivered. Cancel and Close only hide the keyboard and
 * dismiss.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

public class DialogAlertforForgetPassword extends DialogFragment {

    /**
     * Argument keys read in onCreate; callers put title, message and email under these as strings.
     */
    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_MESSAGE = "args_message";
    public static final String ARGS_EMAIL = "args_email";

    /**
     * Holds one of the DialogAlertType ints; if the key is missing from the bundle, getInt reads
     * it as 0, which is DIALOG_YES_NO.
     */
    public static final String ARGS_TYPE = "args_type";
    public static final String TAG_RESULT = "tag_result";
    private TextView tvMessage;

    private EditText etEmailAddress;
    private String title;
    private String message;
    private String email;
    private int type;

    /**
     * Receives the email text on OK; while it is null, OK just hides the keyboard and dismisses.
     */
    private OnFinishDialog mParentOnFinishDialog;
    private TextView tvVertLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAlertChangePassword);
        // Without arguments every field keeps its default, so title, message and email stay null
        // and type stays 0, giving the yes/no layout.
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = CommonMethods.toTitleCase(arguments.getString(ARGS_TITLE).toString());
            message = arguments.getString(ARGS_MESSAGE);
            email = arguments.getString(ARGS_EMAIL);
            type = arguments.getInt(ARGS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Looks up the platform title view by resource name so it can be enlarged below. The
        // divider lookup further down works the same way and is null-checked because that view can
        // be absent.
        int dividerTitle = getResources().getIdentifier("title", "id", "android");
        View txtTitle = getDialog().findViewById(dividerTitle);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(com.sb.sdk.R.color.white) + "'>" + title + "</font></b>"));
        txtTitle.setScaleX(1.4f);
        txtTitle.setScaleY(1.4f);
        // This border drawable replaces the white ColorDrawable set a few lines above as the
        // window background.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(getResources().getColor(R.color.app_color));


        View view = inflater.inflate(R.layout.dialog_alert_forgot_password, container, false);
        etEmailAddress = (EditText) view.findViewById(R.id.email_address_forgot_passsword);
        etEmailAddress.setHintTextColor(getResources().getColor(com.sb.sdk.R.color.gray_dark_extra));
        etEmailAddress.setTypeface(Typeface.DEFAULT);
        // The field is prefilled only when a caller passed an email; otherwise its hint stays
        // visible.
        if (email != null)
            etEmailAddress.setText(email);
        tvMessage = (TextView) view.findViewById(R.id.dialog_message);
        tvMessage.setText(message);
        tvVertLine = (TextView) view.findViewById(R.id.line_horizontal);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        CommonMethods.showKeyboard(AppCoreInstances.getAppContext());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is passed as typed, so an empty field reports an empty string.
                if (mParentOnFinishDialog != null) {

                    mParentOnFinishDialog.onFinishDialog(etEmailAddress.getText().toString());

                }
                // The keyboard is hidden before dismiss because hideKeyboard reads the edit
                // field's window token.
                hideKeyboard();
                dismiss();

            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                dismiss();
            }
        });
        // Picks which buttons show. Yes/no keeps both buttons plus the separator line. OK relabels
        // and keeps only OK. Cancel relabels to Close and keeps only Cancel. Any other value
        // leaves the layout's own labels and visibility.
        if (type == DialogAlertforForgetPassword.DialogAlertType.DIALOG_YES_NO) {
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            tvVertLine.setVisibility(View.VISIBLE);
        } else if (type == DialogAlertforForgetPassword.DialogAlertType.DIALOG_OK) {
            btnOk.setText("OK");
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            tvVertLine.setVisibility(View.GONE);
        } else if (type == DialogAlertforForgetPassword.DialogAlertType.DIALOG_CANCEL) {
            btnCancel.setText("Close");
            btnCancel.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
            tvVertLine.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setOnFinishDialog(OnFinishDialog listener) {
        mParentOnFinishDialog = listener;
    }

    /**
     * Uses the email field's window token, so it can run only after onCreateView has assigned
     * etEmailAddress.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppCoreInstances.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etEmailAddress.getWindowToken(), 0);
    }

    /**
     * Implemented by the host to receive the entered address when OK is pressed.
     */
    public interface OnFinishDialog {

        public void onFinishDialog(String email);

    }

    /**
     * Int constants for ARGS_TYPE; onCreateView compares type against each of the three.
     */
    public static final class DialogAlertType {

        public static final int DIALOG_YES_NO = 0;
        public static final int DIALOG_OK = 1;
        public static final int DIALOG_CANCEL = 2;


    }

}
