/*
 * StreamConfig calls onChanged after parsing a configuration buffer, to report that its fields may
 * have changed.
 */
package com.dji.video.listener;

public interface UpdateListener
{
    public void onChanged ();
}
