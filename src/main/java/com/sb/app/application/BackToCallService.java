/*
 * Shows a floating, draggable call widget over other apps, with a status or timer text and a
 * contact picture for one call. Clients bind to the service and send Messages to its handler. What
 * 0 (logged START_WIDGET) stores the CallModel and shows the view, 2 and 3 refresh the text only
 * for the same call id, 4 swaps in another call, and 1 removes the widget and stops the service. A
 * single tap either opens the system dialer and removes the widget, or asks the VoIP service to
 * reopen the call screen.
 */
package com.sb.app.application;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.app.call.CallModel;
import com.sb.app.contact.ImageCircularViewForContactList;
import com.sb.app.telecom.NativeDialerManager;
import com.sb.sdk.R;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;

import java.io.IOException;

public class BackToCallService extends Service
{
    private static final String TAG = "BackToCallService";
    private WindowManager windowManager;
    /**
     * The handler is created in this field initializer, so messages are handled on the thread that
     * constructed the service; onBind hands out this one messenger's binder.
     */
    final Messenger backToCallServiceMessenger = new Messenger(new ServiceMessageHandler());
    /**
     * Window position shared by startWidgetView and the drag listener; dragging writes x and y
     * here, so a later add or update keeps the last dragged position.
     */
    private WindowManager.LayoutParams paramsContainer;
    private RelativeLayout backToCallContainer;
    private GestureDetector gestureDetector;
    private TextView txtCallTimer;
    private ImageCircularViewForContactList contactImageView;
    /**
     * Call shown by the widget; null until the first START_WIDGET or CHANGE_CALL_MODEL message,
     * and the timer and state cases do nothing while it is null.
     */
    private CallModel callModel;
    
    public void onCreate()
    {
        Log.d(TAG, "BackToCallService onCreate");
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        gestureDetector = new GestureDetector(BackToCallService.this, new SingleTapConfirm());
        
        // timer text view
        txtCallTimer = new TextView(this);
        txtCallTimer.setText(Html.fromHtml("<b>" + "00:00" + "</b>"));
        txtCallTimer.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        txtCallTimer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        
        txtCallTimer.setGravity(Gravity.CENTER);
        // The width is a raw pixel count, not dp, so the text box is 180 px at any screen density.
        final RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(
                180, WindowManager.LayoutParams.WRAP_CONTENT);
        timerParams.setMargins(0, 0, 0, 0);
        txtCallTimer.setLayoutParams(timerParams);
        
        // contact image view
        contactImageView = new ImageCircularViewForContactList(this);
        contactImageView.setImageDrawable(getApplicationContext().getResources().getDrawable(com.sbsoftphonesdk.R.drawable.ic_contact_picture_holo_light));
        
        final RelativeLayout.LayoutParams contactParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RelativeLayout stacks children without rules at its top-left, so this 70 px top margin
        // is what puts the picture below the timer text.
        contactParams.setMargins(0, 70, 0, 0);
        contactParams.width = 175;
        contactParams.height = 175;
        contactImageView.setLayoutParams(contactParams);
        
        // widget container for all view 
        backToCallContainer = new RelativeLayout(this);
        
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(45f);
        gradientDrawable.setColor(getApplicationContext().getResources().getColor(com.sbsoftphonesdk.R.color.dark_gray_transparent));
        gradientDrawable.setStroke(5, getApplicationContext().getResources().getColor(R.color.white));
        backToCallContainer.setBackground(gradientDrawable);
        backToCallContainer.setPadding(18, 15, 18, 15);
        
        // FLAG_NOT_FOCUSABLE leaves key input with whatever app is underneath; the window type
        // depends on the API level through getWindowType.
        paramsContainer = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, getWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        paramsContainer.x = 0;
        paramsContainer.y = 100;
        
        // drag the floating widget around the screen
        backToCallContainer.setOnTouchListener(new View.OnTouchListener()
        {
            // Window and finger positions captured on ACTION_DOWN; each move is offset from these,
            // not from the previous move, so rounding does not build up.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A confirmed single tap is consumed here and runs SingleTapConfirm; the down
                // event still reaches the switch because SimpleOnGestureListener.onDown returns
                // false.
                if (gestureDetector.onTouchEvent(event))
                {
                    return true;
                }
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        initialX = paramsContainer.x;
                        initialY = paramsContainer.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: with the window at (0, 100) and the finger down at raw (300,
                        // 500), moving to (340, 460) sets x = 40 and y = 60.
                        paramsContainer.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsContainer.y = initialY + (int) (event.getRawY() - initialTouchY);
                        
                        windowManager.updateViewLayout(backToCallContainer, paramsContainer);
                        return true;
                    default:
                        return false;
                }
            }
        });
        
        backToCallContainer.addView(txtCallTimer);
        backToCallContainer.addView(contactImageView);
    }
    
    protected int getWindowType()
    {
        // Below Android N this uses TYPE_TOAST, on N and N_MR1 TYPE_PHONE, and from O onward
        // TYPE_APPLICATION_OVERLAY, which apps must use for overlays there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_TOAST : Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "BackToCallService onDestroy");
        // The flag is cleared first, so a later START_WIDGET in a new service instance adds the
        // view instead of updating a detached one.
        isAliveBackToCallWidget = false;
        try
        {
            // removeView throws if the container was never added or was already removed, for
            // example by stopWidget; that exception is ignored.
            if (backToCallContainer != null)
            {
                // if already existed then remove from window manager
                windowManager.removeView(backToCallContainer);
            }
        } catch (Exception e)
        {
        }
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return backToCallServiceMessenger.getBinder();
    }
    
    private void startWidgetView()
    {
        Log.d(TAG, "BackToCallService startWidgetView()");
        // The flag picks between a first add and a layout update, and callers of
        // isAliveBackToCallWidget read it to learn whether the overlay is shown.
        if (!isAliveBackToCallWidget)
        {
            windowManager.addView(backToCallContainer, paramsContainer);
        } else
        {
            windowManager.updateViewLayout(backToCallContainer, paramsContainer);
        }
        isAliveBackToCallWidget = true;
    }
    
    private void updateCallStatus()
    {
        Log.d(TAG, "BackToCallService updateCallStatus()");
        // States not listed, IN_CALL among them, fall to default and show 00:00; the running time
        // is written by the message handler instead.
        String status = "00:00";
        switch (callModel.getState())
        {
            case CALLING:
                status = "Calling";
                break;
            case REMOTE_RINGING:
                status = "Ringing";
                break;
            case IN_COMING_CALL:
                status = "Incoming";
                break;
            case DISCONNECTED:
                status = "Call End";
                break;
            case NOT_IN_USE:
                status = "Not In Use";
                break;
            default:
                break;
        }
        updateTextContent(status);
    }
    
    private void updateTextContent(String text)
    {
        txtCallTimer.setText(Html.fromHtml("<b>" + text + "</b>"));
    }
    
    /**
     * Static, so the value outlives a single service instance and is read by any caller of
     * isAliveBackToCallWidget.
     */
    private static boolean isAliveBackToCallWidget = false;
    
    public static boolean isAliveBackToCallWidget()
    {
        return isAliveBackToCallWidget;
    }
    
    private void startCallScreen()
    {
        Log.d(TAG, "BackToCallService startCallScreen()");
        
        // These keys and numeric values, with message.what 1 and the CallModel as obj, form the
        // request that the VoIP service manager forwards.
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 1);
        bundle.putInt("call_id", callModel.getCallId());
        bundle.putInt("call_screen_type", 4);
        bundle.putInt("action_type", 17);
        
        Message message = new Message();
        message.what = 1;
        message.obj = callModel;
        message.setData(bundle);
        AppConstants.getVoipServiceManager().sendMessageToService(message);
    }
    
    private void stopWidget()
    {
        Log.d(TAG, "BackToCallService stopWidget()");
        // Cleared before removal so that the next START_WIDGET adds the view again.
        isAliveBackToCallWidget = false;
        try
        {
            if (backToCallContainer != null)
            {
                windowManager.removeView(backToCallContainer);
            }
        } catch (Exception e)
        {
        }
        stopSelf();
    }
    
    private void updateContactInfo()
    {
        // A merged call shows the conference icon and skips the contact lookup.
        if (callModel.isMerged())
        {
            // contact image imageview
            contactImageView.setImageDrawable(getApplicationContext().getResources().getDrawable(com.sbsoftphonesdk.R.drawable.call_ic_conference));
        } else
        {
            // A contact id of 0 or missing contacts permission shows the placeholder picture.
            if ((callModel.getContactId() != 0) && PermissionUtil.checkContactsPermission(getApplicationContext()))
            {
                SoftPhoneContactModel softPhoneContactModel = AppCoreInstances.getSbSIPSDKCore().getContactInstance().getSingleContactInfoByID(String.valueOf(callModel.getContactId()));
                
                // When the lookup finds no contact, the picture is left unchanged.
                if (softPhoneContactModel != null)
                {
                    try
                    {
                        // The photo is used only when it decoded to a bitmap and the call-screen
                        // image preference is on; otherwise, or when reading it throws
                        // IOException, the placeholder is shown.
                        Bitmap contact = AppCoreInstances.getSbSIPSDKCore().getContactInstance().imageUriToBitmap(softPhoneContactModel.getImageUri());
                        
                        // widget contact photo
                        if ((contact != null) && (AppSharedPreferences.getCallScreenContactImageSelection()))
                        {
                            contactImageView.setImageBitmap(contact);
                        } else
                        {
                            // contact image imageview
                            contactImageView.setImageDrawable(getApplicationContext().getResources().getDrawable(com.sbsoftphonesdk.R.drawable.ic_contact_picture_holo_light));
                        }
                    } catch (IOException e)
                    {
                        contactImageView.setImageDrawable(getApplicationContext().getResources().getDrawable(com.sbsoftphonesdk.R.drawable.ic_contact_picture_holo_light));
                    }
                }
            } else
            {
                // contact image imageview
                contactImageView.setImageDrawable(getApplicationContext().getResources().getDrawable(com.sbsoftphonesdk.R.drawable.ic_contact_picture_holo_light));
            }
        }
    }
    
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener
    {
        
        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            // With the native calling account, the system dialer shows the call and the widget is
            // removed; otherwise the widget stays and the call screen is requested.
            if (NativeDialerManager.isNativeCallingAccountEnabled())
            {
                NativeDialerManager.fireNativeCallScreen();// fire system builtin dialer
                stopWidget();
            } else
            {
                startCallScreen();
            }
            
            // Returning true makes the touch listener treat the tap as consumed.
            return true;
        }
    }
    
    class ServiceMessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    Log.d(TAG, "BackToCallService START_WIDGET");
                    
                    // The model is set before the status and contact updates read it;
                    // startWidgetView adds the view, or updates it in place if it is already
                    // shown.
                    callModel = (CallModel) msg.obj;
                    startWidgetView();
                    updateCallStatus();
                    updateContactInfo();
                    break;
                
                case 2:
                    Log.d(TAG, "BackToCallService UPDATE_TIMER");
    
                    CallModel currentCallModel = (CallModel) msg.obj;
    
                    // Updates that arrive before any START_WIDGET, or that carry another call id,
                    // are dropped, so a widget on call 5 ignores timer messages for call 7.
                    if(callModel != null) {
                        if(callModel.getCallId() == currentCallModel.getCallId()) {
                            callModel = (CallModel) msg.obj;
    
                            // While the call is connected the text is the formatted duration; in
                            // any other state the status word replaces it.
                            if (callModel.getState() == SIPCallState.IN_CALL) {
                                updateTextContent(CommonMethods.getBackToCallTimerToStringFormat(callModel.getCallDuration()));
                            } else {
                                updateCallStatus();
                            }
                            
                        }
                    }
                    
                    break;
                
                case 1:
                    Log.d(TAG, "BackToCallService STOP_WIDGET");
                    stopWidget();
                    break;
                
                case 3:
                    Log.d(TAG, "BackToCallService UPDATE_STATE");
    
                    CallModel currentCallModelForState = (CallModel) msg.obj;
    
                    // Same call-id check as the timer case, but only the status text is refreshed.
                    if(callModel != null) {
                        if(callModel.getCallId() == currentCallModelForState.getCallId()) {
                            callModel = (CallModel) msg.obj;
                            updateCallStatus();
                        }
                    }
                    
                    break;
                
                case 4:
                    Log.d(TAG, "BackToCallService CHANGE_CALL_MODEL");
                    // Unlike 2 and 3, there is no call-id check: the given call replaces the
                    // current one and both picture and text are refreshed. The view is not added
                    // here, so it shows only if START_WIDGET ran earlier.
                    callModel = (CallModel) msg.obj;
                    updateContactInfo();
                    
                    if (callModel.getState() == SIPCallState.IN_CALL) {
                        updateTextContent(CommonMethods.getBackToCallTimerToStringFormat(callModel.getCallDuration()));
                    } else {
                        updateCallStatus();
                    }
                    break;
                
                default:
                    break;
            }
        }
    }
}
