/*
 * Handler bound to the ew5Activity: handleMessage copies an ID string to the clipboard and shows a
 * toast, or asks the activity to show its emulator dialog with variant 1 or 2. Several helpers
 * also post messages with what codes 0 to 4 through this handler.
 */
package com.lanmerix.ew5.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ecHandler extends Handler
{
	/**
	 * The field is static, so building a second handler rebinds every instance to the newer
	 * activity.
	 */
	private static ew5Activity mContext;
	ecHandler(Activity context){
		// The cast throws ClassCastException unless the activity passed in is an ew5Activity.
		mContext = (ew5Activity)context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			case MessageCode.GETUUID: {
				// msg.obj must be a String; it goes on the clipboard under the label "text".
				String uuid = (String)msg.obj;
				ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		        clipboard.setPrimaryClip(ClipData.newPlainText("text", uuid));            
		        Toast.makeText(mContext, "ID已复制,可粘贴到其他地方", Toast.LENGTH_SHORT).show();
				break;
			}
			case MessageCode.SEND_MESSAGE1:
			{
				mContext.EmulatorDisableDialog(1);
				break;
			}
			case MessageCode.SEND_MESSAGE2:
			{
				mContext.EmulatorDisableDialog(2);
				break;
			}
			default:
				break;
		}
	}
	
    public static String Ali_Price = "6.00";
	
    public static String Ali_Subject = "128勋章";
	
	private static String getOutTradeNo() {
    	return ew5Activity.ORDER_NO;
    }
	
    public static String getSignType() {
    	return "sign_type=\"RSA\"";
    }
    
    public void doLogin() 
    {
        // Each helper enqueues its message with no delay, so handleMessage runs later on this
        // handler's looper rather than inside the caller.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = 0;
        sendMessage(msg);
    }
    
    public void doLogout() 
    {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = 3;
        sendMessage(msg);
    }
    
    public void doqihoopay() 
    {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = 1;
        sendMessage(msg);
    }
    
    public void alert() 
    {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = 2;
        sendMessage(msg);
    }
    
    public void setTxt(String strfont){
        Message msg = new Message();
        msg.what = 4;
        msg.obj = 4;
        sendMessage(msg);
    }
    
    protected static int CODE_SUCCESS = 0;
    
    protected static int CODE_FAILED = 1;
    
    protected static int CODE_CANCEL = -1;
}
