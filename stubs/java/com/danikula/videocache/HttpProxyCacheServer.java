package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served here). Instead of a local
 * proxy it keeps a plain file cache: the first call for a URL hands the URL back and downloads
 * the video in the background; later calls hand back the cached file.
 */
public class HttpProxyCacheServer {

    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(final String url) {
        final File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + ".mp4");
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        new Thread(() -> download(url, file)).start();
        return url;
    }

    private static void download(String url, File file) {
        File partial = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            partial.renameTo(file);
        } catch (Exception e) {
            LOG.warn("HttpProxyCacheServer", "caching " + url + " failed: " + e);
            partial.delete();
        }
    }
}
