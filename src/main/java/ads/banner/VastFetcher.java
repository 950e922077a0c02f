/*
 * Fetches a VAST document in the background, follows its wrapper chain, and reports the outcome to
 * a FetchListener. load first looks up AdCache by cacheKey and replays a cached task's parser;
 * otherwise execute runs doInBackground, which passes through fetchIfOnline and fetchWithWrappers
 * to fetchVast, and onPostExecute hands the result to notifyResult. The fields isNetworkAvailable,
 * isSecureUrl, parser, wrapperUrl and originalVast are written during the fetch and read by
 * notifyResult to choose between the error and success callbacks. A task is put into AdCache only
 * on success, so later loads with the same key skip the network.
 */
package ads.banner;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.R;
import com.elmelia.ads.lw.VASTXmlParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import org.xmlpull.v1.XmlPullParserException;

public class VastFetcher extends AsyncTask<String, Void, VASTXmlParser> {

    public VASTXmlParser parser;
    /**
     * Both flags start true and are only ever cleared: isSecureUrl by an http: URL in fetchVast,
     * isNetworkAvailable by a failed connectivity check in fetchIfOnline.
     */
    public boolean isSecureUrl = true;
    public boolean isNetworkAvailable = true;
    public WeakReference<Context> contextRef;
    public FetchListener listener;
    /**
     * Written by the parser's wrapper callback whenever a parsed document reports an ad tag URI,
     * and read by fetchWithWrappers for the next hop.
     */
    public String wrapperUrl;
    /**
     * Counts wrapper hops; the limit is applied in fetchWithWrappers.
     */
    public int wrapperCount;
    /**
     * The first document longer than 32 characters seen during this fetch, later handed to VPAID
     * ads.
     */
    public String originalVast;
    public String cacheKey;

    public interface FetchListener {
        void onSuccess(VASTXmlParser parser);

        void onError(LVDOConstants.LVDOErrorCode errorCode);
    }

    public VastFetcher(Context context, String cacheKey, FetchListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        wrapperCount = 0;
        this.cacheKey = cacheKey;
    }

    public void load(String url) {
        // A cached task means an earlier fetch for this key passed every check, so its parser is
        // delivered on the UI thread without calling execute.
        final VastFetcher task = AdCache.getTask(this.cacheKey);
        if (null != task) {
            LVDOAdUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(task.parser);
                }
            });
            return;
        }
        execute(url);
    }

    @Override
    public VASTXmlParser doInBackground(String... params) {
        return fetchIfOnline(params);
    }

    /**
     * Override this to execute on UI thread and update ad info if necessary.
     *
     * @param parser return from doInBackground
     */
    @Override
    public void onPostExecute(VASTXmlParser parser) {
        notifyResult(parser);
    }

    /**
     * Fetches only if internet available.
     * Parses for wrapper tags if required.
     */
    public VASTXmlParser fetchIfOnline(String... params) {
        try {
            if (LVDOAdUtil.isInternetAvailable(contextRef.get())) {
                // params[0] must exist; an empty array throws, is caught below, and ends as
                // NO_FILL because both flags stay true.
                return fetchWithWrappers(params[0]);
            } else {
                isNetworkAvailable = false;
                parser = null;
                ChocolateLogger.e("ChocolateAdFetcher", "isNetworkAvailable : false");
            }
        } catch (Throwable e) {
            parser = null;
            ChocolateLogger.e("ChocolateAdFetcher", "doInBackground failed : ", e);
        }
        return null;
    }

    /**
     * Notify listener of fetch result.
     *
     * @param parser return from doInBackground
     */
    public void notifyResult(final VASTXmlParser parser) {
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The order decides which error wins: offline beats insecure, which beats a
                // missing parser; a parser with no media file URL is accepted only when it is
                // VPAID.
                if (!isNetworkAvailable) {
                    listener.onError(LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                } else if (!isSecureUrl) {
                    listener.onError(LVDOConstants.LVDOErrorCode.SECURITY_ERROR);
                } else if (VastFetcher.this.parser == null) {
                    listener.onError(LVDOConstants.LVDOErrorCode.NO_FILL);
                } else if (VastFetcher.this.parser.getMediaFileUrl() == null && !VastFetcher.this.parser.vpaid) {
                    listener.onError(LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                } else {
                    // VPAID ads are handed the first VAST document that was fetched
                    if (VastFetcher.this.parser.vpaid && originalVast != null) {
                        VastFetcher.this.parser.vpaidData = originalVast;
                        originalVast = null;
                    }
                    // Caching happens only here, after every check has passed.
                    AdCache.putTask(cacheKey, VastFetcher.this);
                    ChocolateLogger.d("ChocolateAdFetcher", "Parsed vast response. isVpaid: " + VastFetcher.this.parser.vpaid);
                    listener.onSuccess(parser);
                }
            }
        });
    }

    public final VASTXmlParser fetchVast(String vastURL) {
        ChocolateLogger.d("ChocolateAdFetcher", "ChocolateAdFetcher.backgroundVastFetch() " + vastURL);
        // This document only; the parser field keeps the outermost one (see fetchWithWrappers).
        VASTXmlParser parser = null;
        String vastXmlData = null;
        try {
            // Only the start of the string selects the source: http: marks the fetch insecure and
            // returns at once, https goes over the network, four fixed strings load bundled raw
            // resources, and anything else leaves vastXmlData null.
            if (vastURL.startsWith("http:")) {
                isSecureUrl = false;
                return null;
            } else if (vastURL.startsWith("https")) {
                vastXmlData = new UrlFetcher(vastURL).fetch();
            } else if (vastURL.equals("test vast vpaid")) {
                vastXmlData = LVDOAdUtil.getStringFromRawRes(contextRef.get(), R.raw.vast_vpaid);
            } else if (vastURL.equals("test vast 2")) {
                vastXmlData = LVDOAdUtil.getStringFromRawRes(contextRef.get(), R.raw.vast2);
            } else if (vastURL.equals("test vast 4 in extension")) {
                vastXmlData = LVDOAdUtil.getStringFromRawRes(contextRef.get(), R.raw.vast_verifications_extension);
            } else if (vastURL.equals("test vast 4")) {
                vastXmlData = LVDOAdUtil.getStringFromRawRes(contextRef.get(), R.raw.vast4);
            }
            // Text of 32 characters or fewer is treated like no response and yields a null parser,
            // as do all the exceptions caught below.
            if (vastXmlData != null && vastXmlData.length() > 32) {
                if(originalVast == null)
                    originalVast = vastXmlData;
                parser = new VASTXmlParser(new VASTXmlParser.WrapperListener() {
                    @Override
                    public void onAdTagUri(String uri) {
                        LVDOAdUtil.log("ChocolateAdFetcher", "Wrapper URL : " + uri);
                        wrapperUrl = uri;
                    }
                }, vastXmlData);
            } else {
                parser = null;
            }
            contextRef = null;
        } catch (SocketTimeoutException exception) {
            parser = null;
            ChocolateLogger.e("ChocolateAdFetcher", "SocketTimeoutException : " + exception.getMessage());
        } catch (XmlPullParserException exception) {
            parser = null;
            ChocolateLogger.e("ChocolateAdFetcher", "XmlPullParserException : " + exception.getMessage());
        } catch (IOException exception) {
            parser = null;
            ChocolateLogger.e("ChocolateAdFetcher", "IOException : " + exception.getMessage());
        } catch (Exception exception) {
            parser = null;
            ChocolateLogger.e("ChocolateAdFetcher", "Exception : " + exception.getMessage());
        }
        return parser;
    }

    public VASTXmlParser fetchWithWrappers(String vastUrl) {
        // The outermost document stays in the parser field; each wrapped document's media file and
        // click-through are added to it.
        parser = fetchVast(vastUrl);

        // Wrappers are followed only if the first parse reported an ad tag URI.
        if (!TextUtils.isEmpty(wrapperUrl)) {
            VASTXmlParser vastWrapperXmlParser = parser;
            // The post-increment lets counts 0 through 5 pass, so at most six wrapped documents
            // are fetched after the first; the loop also stops when a fetch returns null or the
            // fetched document is not a wrapper.
            while (vastWrapperXmlParser != null && vastWrapperXmlParser.isWrapper() && (wrapperCount++) <= 5) {
                LVDOAdUtil.log("ChocolateAdFetcher", "Inside vastWrapperXmlParser.hasWrapper()");
                // wrapperUrl is set during parsing, so each hop uses the URI from the latest parse
                // that reported one.
                vastWrapperXmlParser = fetchVast(wrapperUrl);
                LVDOAdUtil.log("ChocolateAdFetcher", "wrapper media file url: " + parser.getMediaFileUrl());


                // A failed hop adds nothing; the outer parser is still returned, and the null
                // check ends the loop.
                if (vastWrapperXmlParser != null) {
                    if (vastWrapperXmlParser.getVideoClickUrl() != null) {
                        parser.addClickThrough(vastWrapperXmlParser.getVideoClickUrl());
                    }

                    if (vastWrapperXmlParser.getMediaFileUrl() != null) {
                        parser.addMediaFile(vastWrapperXmlParser.getMediaFileUrl());
                    }
                }
            }
        }
        return parser;
    }
}
