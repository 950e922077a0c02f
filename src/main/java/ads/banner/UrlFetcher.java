package ads.banner;

import java.io.IOException;

/** GETs one URL, such as a VAST tag, and returns the body. */
public class UrlFetcher {

    public final String url;

    public UrlFetcher(String url) {
        this.url = url;
    }

    public String fetch() throws IOException {
        return new HttpMessage(url).loadResponse();
    }
}
