/*
 * Receives Cordova calls, builds song ids from the second and third arguments and forwards them to
 * Global.app according to the type code in the first argument, then stores itself in Global.echo
 * so replies can be sent back later through tosendmessage and echo.
 */
package org.apache.cordova.plugin;

import com.renroro.musicbigaward.Global;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dispatches music actions requested from JavaScript and sends results back to the page.
 */
public class Echo extends CordovaPlugin {
	public CallbackContext callbackContext;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    	
    	Global.echo=this;
    	// Overwritten on each execute, so tosendmessage always answers the most recent JavaScript
    	// call.
    	this.callbackContext=callbackContext;
    	String type=args.getString(0);
    	String mid=args.getString(1);
    	String tail=args.getString(2);
    	// A non-numeric third argument throws NumberFormatException. For "05", fullid keeps "05",
    	// downid ends in "6" and wholeSongId ends in "5".
    	int tailNumber=Integer.parseInt(tail);
    	String fullid=mid+tail;
    	String downid=mid+(tailNumber+1);
    	String wholeSongId=mid+tailNumber;
    	// Requires a fifth argument; with fewer, getString throws JSONException before any action
    	// runs.
    	args.getString(4);
    	if (type.equals("0")) {
			Global.app.totestMusic(fullid);
		}else if(type.equals("1")){
		}else if(type.equals("2")){
			Global.app.todownload(downid);
		}else if(type.equals("3")){
			Global.app.tobuywholemusic(wholeSongId);
		}
    	if (type.equals("8")) {
			Global.app.tobuycpmusic(wholeSongId,"600927020000006767");
		}
    	if (type.equals("9")) {
    		Global.app.monthPay("600927020000006767");
    	}
        // Returns true for any type, including codes with no matching branch.
        return true;
    }
    
    
    /**
     * 为了echo方法内可以发送消息
     */
    public void tosendmessage(String message){
    	echo( message, callbackContext);
    }

    
    /**
     * 返回给前端页面的数据
     */
    public void echo(String message, CallbackContext callbackContext) {
        // A null or empty message reaches the page as an error.
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
}
