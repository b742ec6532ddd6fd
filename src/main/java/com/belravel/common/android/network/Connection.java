/*
 * Holds a request's status code and body. successfulResponse needs a 2xx code and a body, so a
 * 304, or a failed request with code 0, does not count.
 */
package com.belravel.common.android.network;

/**
 * The outcome of one request made through ConnectionFactory: the status code (0 when no response
 * came) and the body.
 */
public class Connection
{
    public int code;
    public byte[] data;

    public boolean successfulResponse()
    {
        return code >= 200 && code < 300 && data != null;
    }
}
