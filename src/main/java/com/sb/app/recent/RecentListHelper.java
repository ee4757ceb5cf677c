/*
 * Converts a RecentDataModel's numeric category, type and timing fields into display values for
 * the recent list: a status icon bitmap, a status string, content text and a formatted start time.
 * It holds only a Context, which it uses to load resources. Each method reads the model and does
 * not change it, so the methods can be called in any order.
 */
package com.sb.app.recent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sbsoftphonesdk.R;

public class RecentListHelper {

    private Context context;

    public RecentListHelper(Context context) {
        this.context = context;
    }

    /**
     * Loads all eight drawables on each call and returns one of them by category. Category 1 gives
     * the outgoing-call icon, 2 and 4 the incoming-call icon, and 3 the missed-call icon. Category
     * 5 checks the unread status, but both of its branches resolve to the same presence-offline
     * resource, as do category 6 and any other value.
     */
    public Bitmap getCommunicationStatusImage(RecentDataModel model) {

        Drawable drawableDefault = context.getResources().getDrawable(R.drawable.contacts_presence_offline);
        Drawable recentclr = context.getResources().getDrawable(R.drawable.history_list_ic_incoming_call);
        Drawable outClr = context.getResources().getDrawable(R.drawable.history_list_ic_outgoing_call);
        Drawable ic_missedCallClr = context.getResources().getDrawable(R.drawable.history_list_ic_missed_call);
        Drawable recentMsgClr = context.getResources().getDrawable(R.drawable.history_list_ic_incoming_call);
        Drawable msgReadClr = context.getResources().getDrawable(R.drawable.contacts_presence_offline);
        Drawable msgOutClr = context.getResources().getDrawable(R.drawable.contacts_presence_offline);
        Drawable msgUnReadClr = context.getResources().getDrawable(R.drawable.contacts_presence_offline);

        switch (model.getCommunication_type_category()) {
            case 1:
                return CommonMethods.drawableToBitmap(outClr);

            case 2:
                return CommonMethods.drawableToBitmap(recentclr);

            case 3:
                return CommonMethods.drawableToBitmap(ic_missedCallClr);

            case 4:
                return CommonMethods.drawableToBitmap(recentMsgClr);

            case 5:
                if (model.getMessage_status() == DatabaseFieldConstants.RECENT.MESSAGE_STATUS_CODE.UNREAD.getValue()) {
                    return CommonMethods.drawableToBitmap(msgUnReadClr);
                }
                return CommonMethods.drawableToBitmap(msgReadClr);

            case 6:
                return CommonMethods.drawableToBitmap(msgOutClr);

            default:
                return CommonMethods.drawableToBitmap(drawableDefault);
        }
    }

    /**
     * Starts from VOID and maps the category to a status string. Category 1 gives OUTCALL, 2 and 4
     * give INCALL, 3 gives MISSCALL, 5 gives READ or UNREAD from the message status, 6 gives
     * OUTMSG, and any other value gives VOID. The adapter tests this text against "Missed Call" to
     * choose row styling, so changing the MISSCALL string changes how rows look.
     */
    public String getCommunicationStatusText(RecentDataModel model) {

        String value = DatabaseFieldConstants.RECENT.COMM_STATUS_STRING.VOID.getValue();

        Log.i("CRASH", "GetCommunication_type_category" + model.getCommunication_type_category());
        switch (model.getCommunication_type_category()) {
            case 1:
                value = DatabaseFieldConstants.RECENT.COMM_STATUS_STRING.OUTCALL.getValue();
                break;

            case 2:
                value = DatabaseFieldConstants.RECENT.COMM_STATUS_STRING.INCALL.getValue();
                break;

            case 3:
                value = DatabaseFieldConstants.RECENT.COMM_STATUS_STRING.MISSCALL.getValue();
                break;

            case 4:
                value = DatabaseFieldConstants.RECENT.COMM_STATUS_STRING.INCALL.getValue();
                break;

            case 5:
                if (model.getMessage_status() == DatabaseFieldConstants.RECENT.MESSAGE_STATUS_CODE.UNREAD.getValue()) {
                    value = DatabaseFieldConstants.RECENT.MESSAGE_STATUS_STRING.UNREAD.getValue();
                } else {
                    value = DatabaseFieldConstants.RECENT.MESSAGE_STATUS_STRING.READ.getValue();
                }
                break;

            case 6:
                value = DatabaseFieldConstants.RECENT.COMM_STATUS_STRING.OUTMSG.getValue();
                break;

            default:
                value = DatabaseFieldConstants.RECENT.COMM_STATUS_STRING.VOID.getValue();
        }

        return value;
    }

    /**
     * CALL types return the formatted duration, and MESSAGE types return the raw meta_data. Any
     * other type returns null, which callers must handle.
     */
    public String getCommunicationContent(RecentDataModel model) {

        if (model.getCommunication_type() == DatabaseFieldConstants.RECENT.COMMUNICATION_TYPE_CODE.CALL.getValue()) {
            return "" + CommonMethods.getDurationTimeStampFormat(model.getDuration());
        } else if (model.getCommunication_type() == DatabaseFieldConstants.RECENT.COMMUNICATION_TYPE_CODE.MESSAGE.getValue()) {
            return model.getMeta_data();
        }
        return null;
    }

    /**
     * Formats start_timer with the shared message timestamp format that the list rows display.
     */
    public String getCommunicationTimestamp(RecentDataModel model) {
        return CommonMethods.getMessageTimeStampFormat(model.getStart_timer());
    }
}
