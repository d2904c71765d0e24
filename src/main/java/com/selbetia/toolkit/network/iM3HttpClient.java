package com.selbetia.toolkit.network;

import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3NetHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one request at a time through the chosen adapter and answers its status and body.
 */
public final class iM3HttpClient
{
    public enum Adapter
    {
        HTTP_URL_CONNECTION
    }

    /**
     * Shared by all requests; 0, the value until set, means no timeout for HttpURLConnection.
     */
    private static int     sConnectionTimeout;
    private static int     sReadTimeout;

    private iM3HttpClient()
    {}

    /**
     * Chooses how requests are sent. HttpURLConnection is the only adapter, so there is nothing
     * to keep.
     */
    public static void init(Adapter adapter)
    {}

    public static void setConnectionTimeout(int timeoutMillis)
    {
        sConnectionTimeout = timeoutMillis;
    }

    public static void setReadTimeout(int timeoutMillis)
    {
        sReadTimeout = timeoutMillis;
    }

    /**
     * @param body Sent when not null.
     * @return The answer; status 0 and a null body when the connection failed.
     */
    public static iM3HttpResponse execute(String method, String url, Map<String, String> headers, String body)
    {
        HttpURLConnection connection = null;
        try
        {
            // A malformed URL is an IOException too, so it also ends in status 0.
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(sConnectionTimeout);
            connection.setReadTimeout(sReadTimeout);
            if(headers != null)
            {
                for(Map.Entry<String, String> header : headers.entrySet())
                {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            if(body != null)
            {
                // setDoOutput has to come before getOutputStream.
                connection.setDoOutput(true);
                try(OutputStream out = connection.getOutputStream())
                {
                    // The body is always encoded as UTF-8, and no Content-Type is added here.
                    out.write(body.getBytes("UTF-8"));
                }
            }

            int status = connection.getResponseCode();
            // From status 400 on, the body is in the error stream and getInputStream would throw.
            // getErrorStream can answer null, hence the check below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new iM3HttpResponse(status, in == null ? null : iM3NetHelper.convertInStreamToString(in));
        }
        catch(IOException e)
        {
            iM3Logger.w(e);
            // Connection failures, timeouts and read errors all return status 0 with a null body
            // instead of throwing.
            return new iM3HttpResponse(0, null);
        }
        finally
        {
            if(connection != null)
            {
                // Runs on success and on failure alike, after the body has been read.
                connection.disconnect();
            }
        }
    }
}
