/*
 * Shows a modal alert whose title, message, button set and response tag come from its arguments
 * bundle, and reports the user's choice to a registered listener. Callers put ARGS_TITLE,
 * ARGS_MESSAGE, ARGS_TYPE and RESPONSE_TYPE into the arguments, call setOnFinishDialog, then show
 * the fragment. onCreate reads the arguments before onCreateView builds the view from them. Each
 * button click packs the fragment tag and a true or false result into a new Bundle, hands it to
 * the listener if one is set, and dismisses the dialog.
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

import com.sb.app.application.AppConstants;
import com.sb.sdk.utilitymanager.LogHelper;
import com.sbsoftphonesdk.R;

public class CabinDialogAlert extends DialogFragment {


    /**
     * Keys of the result bundle passed to the listener: the fragment tag identifies which dialog
     * answered, and TAG_RESULT holds the boolean choice.
     */
    public static final String TAG_DIALOG_TAG = "TAG_DIALOG_TAG";
    public static final String TAG_RESULT = "TAG_RESULT";

    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_MESSAGE = "args_message";
    public static final String ARGS_TYPE = "args_type";

    /**
     * Used both as an argument key and as a result key, so the caller's response type comes back
     * unchanged on OK.
     */
    public static final String RESPONSE_TYPE = "response_type";

    private TextView tvMessage, tvVertLine;

    /**
     * Held only in a plain field set through setOnFinishDialog. If it is never set, clicks still
     * dismiss the dialog but report nothing.
     */
    private OnFinishCabinAlertDialog mParentOnFinishCabinAlertDialog;

    LogHelper logHelper = new LogHelper("KMR", CabinDialogAlert.class.getSimpleName(), true);

    private String title, message;
    private int type;
    private String responseType;

    /**
     * Values for ARGS_TYPE that choose which buttons onCreateView shows.
     */
    public static final class DialogAlertType {
        public static final int DIALOG_YES_NO = 0;
        public static final int DIALOG_OK = 1;
        public static final int DIALOG_CANCEL = 2;
    }

    public CabinDialogAlert() {
        // Empty constructor required for DialogFragment
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAlert);


        // Fetch arguments from bundle
        final Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: null strings and type 0, which shows
        // the yes/no layout.
        if (bundle != null) {
            title = bundle.getString(ARGS_TITLE).toString();
            message = bundle.getString(ARGS_MESSAGE);
            type = bundle.getInt(ARGS_TYPE);
            responseType = bundle.getString(RESPONSE_TYPE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        logHelper.d("title: " + title + ",  message: " + message);

        // Looks up the platform's own title view by name, then scales it up by 1.3 in both
        // directions below.
        int dividerId = getResources().getIdentifier("title", "id", "android");
        View divider = getDialog().findViewById(dividerId);


        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        // Sets the title as HTML so it is drawn bold and in the colour built from the white
        // resource value.
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(com.sb.sdk.R.color.white) + "'>" + title + "</font></b>"));
        divider.setScaleX(1.3f);
        divider.setScaleY(1.3f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);


        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        // The platform title divider may not exist, so it is tinted with the app colour only when
        // found.
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }

        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.dialog_alert_ok_cancel, container, false);

        tvMessage = (TextView) view.findViewById(R.id.dialog_message);
        tvMessage.setText(message);

        tvVertLine = (TextView) view.findViewById(R.id.line_vertical);

        Button btn_dialog_left_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_dialog_left_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Return the result to the listener
                Bundle bundle = new Bundle();
                // The OK result carries the tag, true and the caller's responseType, so one
                // listener can handle several dialogs.
                bundle.putString(TAG_DIALOG_TAG, getTag());

                bundle.putBoolean(TAG_RESULT, true);

                bundle.putString(RESPONSE_TYPE, responseType);
                if (mParentOnFinishCabinAlertDialog != null) {
                    mParentOnFinishCabinAlertDialog.onFinishCabinAlertDialog(bundle);
                }
                dismiss();
            }
        });


        Button btn_dialog_right_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_dialog_right_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Return the result to the listener
                Bundle bundle = new Bundle();
                bundle.putString(TAG_DIALOG_TAG, getTag());

                bundle.putBoolean(TAG_RESULT, false);
                // The cancel result carries only the tag and false, with no response type. This
                // path also clears the global dialogVisible flag before dismissing.
                if (mParentOnFinishCabinAlertDialog != null) {
                    mParentOnFinishCabinAlertDialog.onFinishCabinAlertDialog(bundle);
                }
                AppConstants.dialogVisible = false;
                dismiss();
            }
        });

        // Each type sets its own button visibility. For example, DIALOG_OK relabels the left
        // button "OK" and hides the cancel button and the vertical separator. A type outside the
        // three constants leaves the layout as inflated.
        switch (type) {
            case DialogAlertType.DIALOG_YES_NO:
                btn_dialog_left_ok.setVisibility(View.VISIBLE);
                btn_dialog_right_cancel.setVisibility(View.VISIBLE);
                tvVertLine.setVisibility(View.VISIBLE);

                break;
            case DialogAlertType.DIALOG_OK:
                btn_dialog_left_ok.setText("OK");
                btn_dialog_left_ok.setVisibility(View.VISIBLE);
                btn_dialog_right_cancel.setVisibility(View.GONE);
                tvVertLine.setVisibility(View.GONE);
                break;
            // DIALOG_CANCEL shows only the right button, relabelled "Close", which returns false
            // to the listener.
            case DialogAlertType.DIALOG_CANCEL:
                btn_dialog_right_cancel.setText("Close");
                btn_dialog_right_cancel.setVisibility(View.VISIBLE);
                btn_dialog_left_ok.setVisibility(View.GONE);
                tvVertLine.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Call this before the dialog is clicked. Setting it again replaces the previous listener.
     */
    public void setOnFinishDialog(OnFinishCabinAlertDialog parentOnFinishCabinAlertDialog) {
        this.mParentOnFinishCabinAlertDialog = parentOnFinishCabinAlertDialog;
    }

    /**
     * Receives the result bundle built by the button handlers, keyed by TAG_DIALOG_TAG, TAG_RESULT
     * and, on OK, RESPONSE_TYPE.
     */
    public interface OnFinishCabinAlertDialog {

        void onFinishCabinAlertDialog(Bundle bundle);
    }


}
