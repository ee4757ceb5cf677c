/*
 * Shows a network alert whose title and message both come from the fragment arguments. It reuses
 * the shared OK/cancel layout with only an "Ok" button. Tapping that button just dismisses the
 * dialog, and the registered listener is never called from here.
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

import com.sb.sdk.utilitymanager.LogHelper;
import com.sbsoftphonesdk.R;

public class DialogAlertForNoNetwork extends DialogFragment {
    LogHelper logHelper = new LogHelper("KMR", DialogAlertForNoNetwork.class.getSimpleName(), true);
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
            // Both strings may be null if the caller left them out, and the debug log and the
            // title markup would then show "null".
            title = args.getString(ARGS_TITLE);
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


        // The layout is shared with other alerts, so the unused cancel button and separator are
        // hidden below.
        View view = inflater.inflate(R.layout.dialog_alert_ok_cancel, container, false);
        tvMessage = (TextView) view.findViewById(R.id.dialog_message);
        tvMessage.setText(message);
        tvVertLine = (TextView) view.findViewById(R.id.line_vertical);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

         btnCancel.setVisibility(View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only closes the dialog; no result Bundle is built and no listener is
                // notified.
                dismiss();
            }
        });
        // The OK button is labeled, shown and left as the only button once the separator is
        // hidden.
        btnOk.setText("Ok");
        btnOk.setVisibility(View.VISIBLE);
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
