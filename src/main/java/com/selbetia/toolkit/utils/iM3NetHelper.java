/*
 * Reads a whole input stream into a string, as used for HTTP response bodies.
 */
package com.selbetia.toolkit.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class iM3NetHelper
{
    private iM3NetHelper()
    {}

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String convertInStreamToString(InputStream inputStream) throws IOException
    {
        // Try-with-resources closes the caller's stream, even when a read fails.
        try(InputStream in = inputStream)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while((count = in.read(buffer)) != -1)
            {
                // Only count bytes are copied, because a read may fill just part of the buffer.
                out.write(buffer, 0, count);
            }
            // All bytes are decoded at once, so a character split between two reads still decodes
            // correctly.
            return out.toString("UTF-8");
        }
    }
}
