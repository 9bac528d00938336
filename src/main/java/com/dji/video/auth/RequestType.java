/*
 * Request kinds carried by RequestData; login and register select Login and Register.
 */
package com.dji.video.auth;

public enum RequestType
{
    Login, Register, Ping
}
