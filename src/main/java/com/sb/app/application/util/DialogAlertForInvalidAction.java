/*
 * Shows a fixed "invalid action" alert whose title comes from a string resource and whose message
 * comes from the arguments. The shared OK/cancel layout is cut down to a single "Close" button.
 * Tapping it sends the listener a result Bundle carrying this fragment's tag and false. It then
 * clears the shared AppConstants.dialogVisible flag and dismisses the dialog.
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

public class DialogAlertForInvalidAction extends DialogFragment {
    /**
     * Used only for the debug line in onCreateView that records the title and message.
     */
    LogHelper logHelper = new LogHelper("KMR", DialogAlertForInvalidAction.class.getSimpleName(), true);
    /**
     * This key and TAG_RESULT name the two entries of the Bundle that is passed to OnFinishDialog.
     */
    public static final String TAG_DIALOG_TAG = "TAG_DIALOG_TAG";
    public static final String TAG_RESULT = "TAG_RESULT";

    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_TYPE = "args_type";
    public static final String ARGS_MESSAGE = "args_message";

    private TextView tvMessage;
    private TextView tvVertLine;

    private String message;
    private String title;

    private int type;

    private OnFinishDialog mParentOnFinishDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAlert);

        Bundle args = getArguments();
        if (args != null) {
            // The title always comes from this string resource, whatever was passed under
            // ARGS_TITLE.
            title = getResources().getString(R.string.dialog_title_invalid_action);
            message = args.getString(ARGS_MESSAGE);
            // getInt yields 0 when ARGS_TYPE is absent.
            type = args.getInt(ARGS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logHelper.d("title: "+title+",  message: "+message);

        final int dividerId = getResources().getIdentifier("title", "id", "android");
        View divider = getDialog().findViewById(dividerId);

        // The border drawable applied a few lines below replaces this white background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.app_color) + "'>" + title + "</font></b>"));
        divider.setScaleX(1.4f);
        divider.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        final int divider_Id = getResources().getIdentifier("titleDivider", "id", "android");
        View viewdivider = getDialog().findViewById(divider_Id);
        if (viewdivider != null) {
            viewdivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }


        // The layout is shared with OK/cancel alerts, and the lines after the cancel listener hide
        // whatever this dialog does not use.
        View view = inflater.inflate(R.layout.dialog_alert_ok_cancel, container, false);
        tvMessage = (TextView) view.findViewById(R.id.dialog_message);
        tvMessage.setText(message);
        tvVertLine = (TextView) view.findViewById(R.id.line_vertical);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle result = new Bundle();
                // getTag returns the tag the dialog was shown with, which lets one listener that
                // serves several dialogs tell which one closed.
                result.putString(TAG_DIALOG_TAG, getTag());
                result.putBoolean(TAG_RESULT, false);
                if( DialogAlertForInvalidAction.this.mParentOnFinishDialog != null) {
                    mParentOnFinishDialog.onFinishDialog(result);
                }
                // The flag is cleared whether or not a listener is set, and it is cleared before
                // dismissal.
                AppConstants.dialogVisible = false;
                dismiss();
            }
        });

        // The cancel button is relabeled "Close" and shown, while the OK button and the separator
        // are hidden, so exactly one button remains.
        btnCancel.setText("Close");
        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.GONE);
        tvVertLine.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface OnFinishDialog{
        void onFinishDialog(Bundle result);
    }

    public static final class DialogAlertType {
        public static final int DIALOG_CANCEL = 2;
    }

    public void setOnFinishDialog(OnFinishDialog onFinishDialog){
        mParentOnFinishDialog = onFinishDialog;
    }
}
