/*
 * Builds and sends signed sign-in and registration requests. sendRequest gathers user, password, a
 * seconds timestamp and a 20-character nonce as URL-encoded name=value pairs. It sorts them with
 * ParamComparator, joins them with '&' and signs that string through HmacSigner with secretKey. It
 * then builds the request body in a fixed field order with the signature appended and hands a
 * RequestData to a LoginTask, which reports the server's answer as a broadcast on the stored
 * context. login and register differ only in the RequestType and endpoint they pass.
 */
package com.dji.video.auth;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AuthRequester
{

    /**
     * LoginTask reads this context to send its result broadcast.
     */
    protected Context context = null;
    protected HmacSigner signer;
    private String userName;
    private String password;
    private final String secretKey = "YOUR_SIGNING_KEY";
    
    public AuthRequester (Context context)
    {
        this.context = context;
        signer = new HmacSigner(this);
    }
    
    /**
     * Whole seconds since the epoch as decimal text, so 1234567 ms gives "1234".
     */
    public String currentTimestamp ()
    {
        // 获取时间戳 Unix Timestamp
        long timstamp = System.currentTimeMillis() / 1000;// 秒
        return timstamp + "";
    }
    
    /**
     * Returns null for a length below 1. Characters come from a 72-entry table in which each digit
     * appears twice, so each digit is drawn with probability 2/72 and each letter with 1/72;
     * SecureRandom picks every index.
     */
    public String generateNonce (int length)
    {
        if (length < 1)
            return null;
        
        char[] charArray = null;
        
        boolean numberFlag = false;
        int i = 0;
        if (numberFlag)
            charArray = null;
        else
            charArray = ("0123456789abcdefghijklmnopqrstuvwxyz" + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
        
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (; i < length; i++)
            sb.append(charArray[random.nextInt(charArray.length)]);
        return sb.toString();
    }

    /**
     * URLEncoder writes a space as '+' and a literal plus as "%2B", so the replacement only
     * rewrites spaces: "a b+c" becomes "a%20b%2Bc". If encoding throws, the input is returned
     * unchanged.
     */
    public String urlEncode (String value)
    {
        String newValue = value;
        try
        {
            /** 按照UTF-8将字符串编成字节数组 **/
            newValue = URLEncoder.encode(value, "utf-8");
            
            /*
             * 为了防止空格转义成+的问题，进行一次替换,将+换成%20
             */
            newValue = newValue.replaceAll("\\+", "%20");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return newValue;
    }
    
    public void sendRequest (RequestType access, String url, String user, String pass)
    {
        userName = user;
        password = pass;
        
        String timestamp = currentTimestamp(); // 时间戳
        String nonce = generateNonce(20); // 随机数
        List<String> paramList = new ArrayList<String>();
        paramList.add("user="+urlEncode(user));
        paramList.add("password=" + urlEncode(password));
        paramList.add("timestamp=" + urlEncode(timestamp));
        paramList.add("nonce=" + urlEncode(nonce));
        // By now every value is URL-encoded ASCII, so the sort orders the pairs by name: nonce,
        // password, timestamp, user.
        Collections.sort(paramList, new ParamComparator(this));

        String params = "";
        int i=0;
        for (; i < paramList.size(); i++)
        {
            params += paramList.get(i) + "&";
        }
        // Drops the trailing '&' left by the loop; the list always holds four entries, so the
        // string is never empty here.
        params = params.substring(0, params.length() - 1);

        String signature = null;
        try
        {
            // If signing throws, signature stays null and the body below carries "signature=null".
            signature = signer.sign(params, secretKey);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.e("\u951f\u65a4\u62f7\u951f\u6770\u7334\u62f7\u951f\u7d6aignature\u951f\u65a4\u62f7", signature);
        
        // The sent body uses a fixed field order rather than the sorted one. timestamp and nonce
        // go in unencoded because they hold only letters and digits.
        String params2 = "";
        params2 += "user=" + urlEncode(user);
        params2 += "&password=" + urlEncode(password);
        params2 += "&timestamp=" + timestamp;
        params2 += "&nonce=" + nonce;
        params2 += "&" + "signature=" + signature + "&os_type=1&product=lightbridge";
        Log.e("\u951f\u65a4\u62f7\u951f\u9175\u7889\u62f7URL:", url);
        RequestData requestData = new RequestData(access, url, params2);
        new LoginTask(this).execute(requestData);
    }

    public void login (String user, String pass)
    {
        sendRequest(RequestType.Login, "http://auth.example/ios/signin", user, pass);
    }
    
    public void register (String user, String pass)
    {
        sendRequest(RequestType.Register, "http://auth.example/ios/register", user, pass);
    }
}
