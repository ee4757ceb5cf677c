/*
 * Shows a list of phone numbers passed in the fragment arguments and reports the one the user
 * taps. onCreate reads the title and the raw numbers and swaps the numbers for their formatted
 * forms. onCreateView then styles the dialog window and binds that formatted list to a ListView. A
 * tap passes the formatted string at the tapped position to the listener registered through
 * setOnFinishDialog. The tap itself does not dismiss the dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.List;

public class DialogAlertForChooseFavorite extends DialogFragment {

    public static final String ARGS_TITLE = "args_title";
    public static final String ARGS_CHOOSE_FVT_NUMBER = "choose_fvt_number";
    public static final String ARGS_TYPE = "args_type";
    public static final String ARGS_MESSAGE = "args_message";

    public static final String TAG_RESULT = "tag_result";

    private ListView chooseFvtNumber;

    private String title;

    /**
     * After onCreate this holds the formatted numbers, not the raw ones from the arguments, and it
     * is the same list the adapter shows.
     */
    private List<String> phoneNumberList;

    /**
     * Set only through setOnFinishDialog and not saved with the fragment's state, so after the
     * fragment is recreated it stays null until the host sets it again, and taps are ignored
     * meanwhile.
     */
    private OnFinishDialog mParentOnFinishDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because the style has to be in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAlertChangePassword);

        Bundle args = getArguments();
        if (args != null) {
            // The title is title-cased once here so that onCreateView can insert it directly into
            // the title markup.
            title = CommonMethods.toTitleCase(args.getString(ARGS_TITLE));
            phoneNumberList = args.getStringArrayList(ARGS_CHOOSE_FVT_NUMBER);
            // This replaces the phoneNumberList field with a new formatted list, so the field no
            // longer refers to the list held in the arguments.
            formattedNumber(phoneNumberList);

        }
    }

    /**
     * Builds a new list of formatted numbers in the same order as the input, so a list view
     * position maps straight to an entry here. The incoming list, which the arguments and the
     * caller still hold, is left as it is.
     */
    private void formattedNumber(List<String> phoneNumberList) {
        List<String> addCountryCodeList = new ArrayList<>();
        for(String number: phoneNumberList) {
            addCountryCodeList.add(CommonMethods.getFormatedPhoneNumber( number,getContext()));
        }
        this.phoneNumberList =addCountryCodeList;


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The platform's own title view has no app R constant, so its id is looked up by name at
        // runtime.
        final int dividerId = getResources().getIdentifier("title", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        // The border drawable set further down replaces this solid background, because the later
        // call is the one that stays in effect.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_color_falcon)));

        // The title is wrapped in bold and font markup so that Html.fromHtml renders it styled,
        // with the color taken as the resource's int value.
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(com.sb.sdk.R.color.white) + "'>" + title + "</font></b>"));

        divider.setScaleX(1.4f);
        divider.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        final int divider_Id = getResources().getIdentifier("titleDivider", "id", "android");
        View viewdivider = getDialog().findViewById(divider_Id);
        // The platform title divider may not exist under the current dialog theme, so it is
        // recolored only when it is found.
        if (viewdivider != null) {
            viewdivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }

        View view = inflater.inflate(R.layout.dialog_alert_choose_fvt_number, container, false);
        chooseFvtNumber = (ListView) view.findViewById(R.id.choose_fvt_number);
        // The adapter is bound to the formatted list, so each list position indexes the same entry
        // that the click handler reads.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.dialog_alert_choose_fvt_number_listitem, phoneNumberList);
        chooseFvtNumber.setAdapter(arrayAdapter);
        chooseFvtNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if( DialogAlertForChooseFavorite.this.mParentOnFinishDialog != null) {
                    // The listener receives the formatted string, not the raw number the caller
                    // passed in.
                    mParentOnFinishDialog.onFinishDialog(phoneNumberList.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface OnFinishDialog{
        void onFinishDialog(String number);
    }


    public void setOnFinishDialog(OnFinishDialog onFinishDialog){
        mParentOnFinishDialog = onFinishDialog;
    }
}
