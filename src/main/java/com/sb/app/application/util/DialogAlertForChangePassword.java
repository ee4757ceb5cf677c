/*
 * Shows a dialog with three password fields, old, new and confirmation, and passes all three
 * strings to a registered listener when Ok is pressed. The caller supplies the title and type
 * through the ARGS_ bundle keys and sets the listener with setOnFinishDialog before showing it.
 * onCreate stores the arguments, passing the title through CommonMethods.toTitleCase. onCreateView
 * then restyles the platform title on a coloured background, inflates the layout and shows buttons
 * according to the type. The fields are not compared here; any check on them is left to the
 * listener.
 */
package com.sb.app.application.util;

import android.app.Activity;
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

import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

public class DialogAlertForChangePassword extends DialogFragment {

    public final static String ARGS_TITLE = "args_title";

    public final static String ARGS_TYPE = "args_type";
    public final static String ARGS_MESSAGE = "args_message";
    public final static String TAG_RESULT = "TAG_RESULT";
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private TextView tvVertLine;

    /**
     * Held only in this field and set through setOnFinishDialog, so it is absent after the system
     * recreates the fragment until the caller sets it again; Ok checks it for null.
     */
    private OnFinishDialog mParentOnFinishDialog;

    private String title;
    private String message;
    private int type;

    public interface OnFinishDialog {
        public void onFinishDialog(String oldPassword, String newPassword, String confirmPassword);
    }

    /**
     * Only three types exist here, so a value of 3 or more matches no branch and leaves the
     * buttons as the layout declares them.
     */
    public static final class DialogAlertType {
        public static final int DIALOG_YES_NO = 0;
        public static final int DIALOG_OK = 1;
        public static final int DIALOG_CANCEL = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the dialog is created, which happens after onCreate and before
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogAlertChangePassword);

        Bundle arg = getArguments();
        // Without arguments the title stays null and type stays 0, which selects the DIALOG_YES_NO
        // branch; a missing ARGS_TYPE key also reads as 0.
        if(arg !=null){
            this.title = CommonMethods.toTitleCase(arg.getString(ARGS_TITLE).toString());
            this.message = arg.getString(ARGS_MESSAGE);
            this.type = arg.getInt(ARGS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The platform title view has no id in this app's R class, so it is looked up by name at
        // runtime.
        int titleId = getResources().getIdentifier("title", "id", "android");

        View title;
        title = getDialog().findViewById(titleId);
        // The window takes the app_color_falcon colour, which is why the title text below is
        // coloured white.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.app_color_falcon)));
        // The title is wrapped in bold and font tags carrying the white resource value as its
        // colour, and Html.fromHtml converts the markup into styled text.
        getDialog().setTitle(Html.fromHtml("<b><font color='"+getResources().getColor(com.sb.sdk.R.color.white)+"'>"+ this.title +"</font></b>"));
        // Enlarges the drawn title by 1.4 on each axis; its laid-out size is unchanged.
        title.setScaleX(1.4f);
        title.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        // Keeps the soft keyboard open while the dialog has focus, so typing can start at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        // The platform divider id does not resolve to a view in every theme, so it is coloured
        // only when present.
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }
        View view = inflater.inflate(R.layout.dialog_alert_change_password, container,
                false);

        etOldPassword = (EditText) view.findViewById(R.id.old_password);
        etNewPassword = (EditText) view.findViewById(R.id.new_password);
        etConfirmPassword = (EditText) view.findViewById(R.id.confirm_password);

        // Setting Typeface.DEFAULT on each field replaces whatever typeface its layout or input
        // type applied.
        etOldPassword.setHintTextColor(getResources().getColor(com.sb.sdk.R.color.gray_dark_extra));
        etOldPassword.setTypeface(Typeface.DEFAULT);
        etNewPassword.setHintTextColor(getResources().getColor(com.sb.sdk.R.color.gray_dark_extra));
        etNewPassword.setTypeface(Typeface.DEFAULT);
        etConfirmPassword.setHintTextColor(getResources().getColor(com.sb.sdk.R.color.gray_dark_extra));
        etConfirmPassword.setTypeface(Typeface.DEFAULT);

        tvVertLine=(TextView)view.findViewById(R.id.line_horizontal);

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        // Ok passes the three texts exactly as typed, without trimming, in the order old, new,
        // confirm, and then dismisses.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentOnFinishDialog != null) {
                    mParentOnFinishDialog.onFinishDialog(etOldPassword.getText().toString(),
                            etNewPassword.getText().toString(), etConfirmPassword.getText().toString());
                }
                DialogAlertForChangePassword.this.dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // Cancel closes the dialog without calling the listener, so a caller learns nothing of a
        // cancel.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAlertForChangePassword.this.dismiss();
            }
        });
        // Chooses the visible buttons; DIALOG_OK, for example, relabels Ok as "OK" and hides both
        // Cancel and the separator.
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
        }
        return view;
    }


    /**
     * Only delegates to the superclass; the listener must still be set through setOnFinishDialog.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    public void setOnFinishDialog(OnFinishDialog listener) {
        this.mParentOnFinishDialog = listener;
    }
}
