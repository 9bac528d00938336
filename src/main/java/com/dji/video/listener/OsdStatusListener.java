/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.dji.video.listener;

public interface OsdStatusListener
{
}
