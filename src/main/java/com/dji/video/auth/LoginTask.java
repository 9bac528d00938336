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
        String content = requestData.getResult();
        content = content.trim();
        int cloundResult = -1;
        if (content != null && !content.equals(""))
        {
            cloundResult = Integer.valueOf(content);
        }
        Intent i = new Intent();
        i.setAction("android.intent.action.cloundreslut");
        i.putExtra("CloundResultKey", cloundResult);
        owner.context.sendBroadcast(i);
        return true;
    }
    
}
