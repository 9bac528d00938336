/*
 * Orders the request parameters for AuthRequester before they are joined and signed.
 */
package com.dji.video.auth;

import java.util.Comparator;

public class ParamComparator implements Comparator<String>
{
    final AuthRequester owner;
    
    protected ParamComparator (AuthRequester owner)
    {
        this.owner = owner;
    }

    /*
     * Compares the parameters by their GB2312 bytes, read as ISO-8859-1 characters.
     */
    public int compareEncoded (String object1, String object2)
    {
        String s1;
        String s2;
        int ret = 0;
        try
        {
            // Each GB2312 byte becomes one char from 0 to 255, so compareTo ranks the strings by
            // unsigned byte value; for ASCII text this matches plain String order. On an exception
            // the pair counts as equal (0).
            s1 = new String(object1.getBytes("GB2312"), "ISO-8859-1");
            s2 = new String(object2.getBytes("GB2312"), "ISO-8859-1");
            ret = s1.compareTo(s2);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    @Override
    public int compare (String object1, String object2)
    {
        return compareEncoded(object1, object2);
    }
}
