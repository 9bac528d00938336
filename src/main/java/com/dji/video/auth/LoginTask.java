/*
 * Runs on an AsyncTask worker thread. It turns the reply text held by RequestData into an integer
 * code and announces that code to the app as a broadcast through the owner's context.
 */
package com.dji.video.auth;

import android.content.Intent;
import android.os.AsyncTask;

public class LoginTask extends AsyncTask<RequestData, Object, Boolean>
{

    final AuthRequester owner;
    
    public LoginTask (AuthRequester owner)
    {
        super();
        this.owner = owner;
    }
    
    @Override
    protected Boolean doInBackground (RequestData... requests)
    {
        
        RequestData requestData = requests[0];
        // The text is trimmed before parsing because Integer.valueOf fails on surrounding
        // whitespace or a trailing newline.
        String content = requestData.getResult();
        content = content.trim();
        // Stays -1 when the reply is empty.
        int cloundResult = -1;
        if (content != null && !content.equals(""))
        {
            try
            {
                cloundResult = Integer.valueOf(content);
            } catch (NumberFormatException e)
            {
                // a reply that is not a number (an error page) is a request error: -1
            }
        }
        Intent i = new Intent();
        i.setAction("android.intent.action.cloundreslut");
        i.putExtra("CloundResultKey", cloundResult);
        owner.context.sendBroadcast(i);
        // Always true; the outcome travels only in the broadcast extra.
        return true;
    }
    
}
