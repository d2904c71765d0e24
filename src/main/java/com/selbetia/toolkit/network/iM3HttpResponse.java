package com.selbetia.toolkit.network;

/**
 * The status code and body of an HTTP answer. A status of 0 means that nothing answered.
 */
public class iM3HttpResponse
{
    private final int mStatus;
    private final String mBody;

    public iM3HttpResponse(int status, String body)
    {
        mStatus = status;
        // Null on failure, and when the server sent no body.
        mBody = body;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public String getBody()
    {
        return mBody;
    }
}
