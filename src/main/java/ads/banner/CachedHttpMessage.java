/*
 * Serves an HTTP response from a file in the app's private files directory when that file exists,
 * and otherwise from the network through the parent's loadResponse. On a cache hit the saved text
 * is returned at once, while a background thread fetches the live response and rewrites the file
 * only if the text differs, so a later call sees the fresher copy. On a miss the fetch runs on the
 * calling thread, and its result is both saved and returned.
 */
package ads.banner;

import android.content.Context;

import com.elmelia.ads.lw.ChocolateLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;

public class CachedHttpMessage extends HttpMessage {
    public String cacheFileName;
    public Context context;

    public CachedHttpMessage(Context context, String fileName, String url) throws MalformedURLException {
        super(url);

        this.cacheFileName = fileName;
        this.context = context;
    }

    @Override
    public String loadResponse() throws IOException {
        // The path depends only on cacheFileName, so two messages built with the same name read
        // and overwrite one shared file.
        final String filePath = context.getFilesDir().getAbsolutePath() +  "/" +this.cacheFileName;
        final File file = new File(filePath);
        StringBuilder response = new StringBuilder(12000);

        if (file.exists()) {
            // Read whole, line breaks included, as the network text comes.
            response.append(read(new FileInputStream(file)));

            // returning response, but firing thread to fetch ACTUAL data
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Runs after loadResponse has already returned, so a failure here is only
                        // logged and never reaches the caller.
                        cacheResponse(file, response.toString());
                    } catch (Exception e) {
                        ChocolateLogger.e("CachedHttpMessage", "getString() failed: ", e);
                    }
                }
            }.start();

            ChocolateLogger.d("CachedHttpMessage", "returning cached response: " + response.length());
            return response.toString();
        } else {
            ChocolateLogger.d("CachedHttpMessage", "fetching remote data");
            // Passing null as the cached text means the comparison in cacheResponse cannot match,
            // so the fetched response is always written.
            return cacheResponse(file, null);
        }
    }

    public final String cacheResponse(File file, String cachedResponse) throws IOException {
        final String res = super.loadResponse();

        // Skipping the write when the texts match avoids rewriting an unchanged file on every
        // cache hit.
        if ((cachedResponse != null) && (res != null) && cachedResponse.equals(res)) {
            ChocolateLogger.d("CachedHttpMessage", "no need to save response again (same as cache): " + cachedResponse.length());
            return cachedResponse;
        }

        // persist a local copy of the response
        FileWriter fw = new FileWriter(file);

        fw.write(res);
        fw.flush();
        fw.close();

        ChocolateLogger.d("CachedHttpMessage", "saved response into cache: " + (res != null ? res.length() : 0));
        return res;
    }
}
