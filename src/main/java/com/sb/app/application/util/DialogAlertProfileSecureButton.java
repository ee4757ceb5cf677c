/*
 * Asks the user to confirm switching a Profile's ZRTP setting on or off. onCreate reads the title,
 * the Profile and the dialog type from the arguments. onCreateView picks the message from the
 * Profile's current ZRTP flag. Proceed flips both the ZRTP and the secure-message flags on that
 * Profile, hands it to the listener and dismisses. Cancel only dismisses. The flags are changed
 * only when a listener has been set.
 */
package com.sb.app.application.util;

import android.app.Activity;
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

import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

public class DialogAlertProfileSecureButton extends DialogFragment {


    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_TYPE = "args_type";

    public static final String ARGS_PROFILE = "args_profile";
    public static final String TAG_RESULT = "tag_result";

    private TextView tvMessage;
    private TextView tvVertLine;

    private String title;
    /**
     * This is the Profile read from the arguments; Proceed changes its flags in place before
     * handing the same object to the listener.
     */
    private Profile profile;

    private int type;

    private OnFinishDialog mParentOnFinishDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAlertChangePassword);

        Bundle args = getArguments();
        if (args != null) {
            // The title is title-cased once so it can be inserted directly into the title markup.
            title = CommonMethods.toTitleCase(args.getString(ARGS_TITLE).toString());
            profile = args.getParcelable(ARGS_PROFILE);
            // The type is read with getInt, which yields 0 when the key is absent, and that value
            // matches DIALOG_YES_NO.
            type = args.getInt(ARGS_TYPE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final int dividerId = getResources().getIdentifier("title", "id", "android");
        View divider = getDialog().findViewById(dividerId);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        // The title is set in white, and the border drawable applied below replaces the white
        // window background.
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(com.sb.sdk.R.color.white) + "'>" + title + "</font></b>"));
        divider.setScaleX(1.4f);
        divider.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        final int divider_Id = getResources().getIdentifier("titleDivider", "id", "android");
        View viewdivider = getDialog().findViewById(divider_Id);
        if (viewdivider != null) {
            viewdivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }

        View view = inflater.inflate(R.layout.dialog_alert_profile_secure_button, container, false);
        tvMessage = (TextView) view.findViewById(R.id.dialog_message);
        tvMessage.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
        // Despite the field name, this view has id line_horizontal, and it is shown only in the
        // DIALOG_YES_NO case.
        tvVertLine = (TextView) view.findViewById(R.id.line_horizontal);
        Button btnProceed = (Button) view.findViewById(R.id.btn_proceed);
        // The message describes the change that Proceed will make: when ZRTP is on, it shows the
        // disabling text, and otherwise the enabling text.
        if(profile.isUseZRTP()){
            tvMessage.setText(R.string.secure_btn_disabled_message);
        }else {
            tvMessage.setText(R.string.secure_btn_enabled_message);
        }
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the Profile is left untouched and the button behaves like
                // Cancel.
                if (DialogAlertProfileSecureButton.this.mParentOnFinishDialog != null) {
                    // Both flags are set to the inverse of the current ZRTP flag, matching the
                    // message shown, so they always end up in the same state.
                    boolean secure = !profile.isUseZRTP();
                    profile.setUseZRTP(secure);
                    profile.setSecureMessage(secure);
                    mParentOnFinishDialog.onFinishDialog(profile);
                }
                // The dialog is dismissed on both paths, whether or not the flags were changed.
                dismiss();
            }
        });
         Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only type 0 sets the button labels and visibility; any other type leaves the layout's
        // own defaults in place.
        switch (type) {
            case DialogAlertType.DIALOG_YES_NO:
                btnProceed.setText("Proceed");
                btnCancel.setText("Cancel");
                btnProceed.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                tvVertLine.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    public static final class DialogAlertType {
        /**
         * This is the only type this dialog handles, and it is the value getInt returns when
         * ARGS_TYPE is missing.
         */
        public static final int DIALOG_YES_NO = 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface OnFinishDialog{
        void onFinishDialog(Profile profile);
    }

    public void setOnFinishDialog(OnFinishDialog onFinishDialog){
        mParentOnFinishDialog = onFinishDialog;
    }
}
