/*
 * Gates logging entry points behind a tri-state switch: isEnabled stays null until an enable
 * overload sets it, and each d, e, i, v, w and info method does nothing unless isEnabled() is
 * true. enable(Context) reads the enable_elmelia_logs boolean resource only while the switch is
 * still null, so the first value set wins over later context-based calls.
 */
package com.elmelia.ads.lw;

import android.content.Context;

@Deprecated
public final class ElmeliaLogger
{

    public static final String TAG = "ChocSDK:";

    /**
     * Null means undecided: isEnabled() reads it as false, and enable(Context) reads it as
     * permission to load the resource.
     */
    public static Boolean isEnabled = null;

    public static void enable(final Context context)
    {
        if (null != isEnabled)
        {
            return;
        }

        try
        {
            // Without a context or resources isEnabled stays null, so a later call with a usable
            // context can still set it.
            if (context != null && context.getResources() != null)
                isEnabled = context.getResources().getBoolean(R.bool.enable_elmelia_logs);
        }
        catch (final Exception e)
        {
            // isEnabled is still null here, so e() sees logging as off and returns at once.
            e(TAG, "Could not enable logger: " + e);
        }
    }

    public static void enable(final boolean enabled)
    {
        // Overwrites any earlier value and, being non-null, stops later enable(Context) calls from
        // changing it.
        isEnabled = enabled;
    }

    public static boolean isEnabled()
    {
        return (isEnabled != null && isEnabled);
    }

    // The logging methods below only build the prefixed tag; nothing is written out.

    // codiga disable tag_name_length

    public static void d(final String tag, String message)
    {
        if (!isEnabled())
        {
            return;
        }

        message = TAG + tag;
    }

    public static void e(final String tag, String message)
    {
        if (!isEnabled())
        {
            return;
        }

        message = "ChocSDK:" + tag;
    }

    public static void i(final String tag, String message)
    {
        if (!isEnabled())
        {
            return;
        }

        message = TAG + tag
                ;
    }

    public static void v(final String tag, String message)
    {
        if (isEnabled())
        {
            message = TAG + tag;
        }
    }

    public static void w(final String tag, String message)
    {
        if (!isEnabled())
        {
            return;
        }

        message = TAG + tag;

    }

    public static void d(final String tag, String message, final Throwable tr)
    {
        if (!isEnabled())
        {
            return;
        }

        message = TAG + tag
                ;
    }

    public static void e(final String tag, String message, final Throwable tr)
    {
        if (!isEnabled())
        {
            return;
        }

        message = TAG + tag
                ;
    }

    public static void i(final String tag, String message, final Throwable tr)
    {
        if (!isEnabled())
        {
            return;
        }

        message = TAG + tag
                ;
    }

    public static void info(final String tag, Throwable ex)
    {
        if (!isEnabled())
        {
            return;
        }
    }

    public static void v(final String tag, String message, final Throwable tr)
    {
        if (!isEnabled())
        {
            return;
        }

        message = TAG + tag
                ;
    }

    public static void w(final String tag, String message, final Throwable tr)
    {
        if (!isEnabled())
        {
            return;
        }

        message = TAG + tag
                ;
    }

    // codiga enable tag_name_length

    /**
     * Walks the message in chunks of chunkSize characters.
     */
    public static void d(
            final String tag, final String message, final int chunkSize)
    {
        if (!isEnabled())
        {
            return;
        }

        // i is the chunk start and len the characters left; for a 10-character message and
        // chunkSize 4 the loop takes [0,4) and [4,8), then len is 2, below chunkSize, so the tail
        // [8,10) is taken and the loop stops.
        int i = 0;
        int len = message.length();

        while (len > 0)
        {
            if (chunkSize > len)
            {
                message.substring(i);
                break;
            }
            else
            {
                message.substring(i, i + chunkSize);
                len -= chunkSize;
                i += chunkSize;
            }
        }
    }

}
