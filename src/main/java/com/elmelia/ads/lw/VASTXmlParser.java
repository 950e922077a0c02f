/*
 * Parses a VAST ad response string into public fields and lists that the video player reads, and
 * carries that result between Android components as a Parcelable. Parsing is a recursive descent
 * over an XmlPullParser: parseVastString checks the VAST root and passes each Ad to parseAd, which
 * routes InLine and Wrapper bodies down through creatives, linear data, media files, tracking
 * events, clicks, extensions and verifications. Each level skips unknown elements with skipElement
 * and reads leaf text with readText. All levels write into the same instance fields, so a repeated
 * element overwrites a scalar field or appends to a list. A Wrapper's VASTAdTagURI goes to the
 * WrapperListener synchronously while parsing runs.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import com.iab.omid.library.chocolateplatform.adsession.VerificationScriptResource;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A VAST XML parsing class with support for wrapped ad tags.
 * <p>
 * You must set a WrapperListener if you wish to use wrapped VAST ad tags. The onAdTagUri() callback method will be
 * called with the URI once a wrapped ad tag is discovered.
 */
public class VASTXmlParser implements Parcelable {

    /**
     * Element names are compared as raw strings because namespace processing is switched off in
     * parseVastString.
     */
    private static final String VAST_TAG = "VAST";
    private static final String AD_TAG = "Ad";
    private static final String IN_LINE_TAG = "InLine";
    private static final String WRAPPER_TAG = "Wrapper";
    private static final String VAST_AD_TAG_URI_TAG = "VASTAdTagURI";
    private static final String IMPRESSION_TAG = "Impression";
    private static final String CREATIVES_TAG = "Creatives";
    private static final String CREATIVE_TAG = "Creative";
    private static final String LINEAR_TAG = "Linear";
    private static final String DURATION_TAG = "Duration";
    /**
     * Read inside Extensions; its value becomes skipOffset after short-value padding.
     */
    private static final String Skip_TAG = "SkipAfterSeconds";
    private static final String MOAT_TAG = "Moat";
    private static final String TRACKING_EVENTS_TAG = "TrackingEvents";
    private static final String TRACKING_TAG = "Tracking";
    private static final String MEDIA_FILES_TAG = "MediaFiles";
    private static final String MEDIA_FILE_TAG = "MediaFile";
    private static final String VIDEO_CLICKS_TAG = "VideoClicks";
    private static final String CLICK_THROUGH_TAG = "ClickThrough";
    private static final String CLICK_TRACKING_TAG = "ClickTracking";
    private static final String VAST_EXTENSIONS_TAG = "Extensions";
    private static final String VAST_EXTENSION_TAG = "Extension";
    private static final String PRICE_TAG = "Price";
    private static final String PRIORITY_TAG = "PriorityLevel";
    private static final String TEMPLATES_TAG = "Templates";
    private static final String BLUEKAI_TAG = "BluekaiTag";
	private static final String MOAT_ON_OFF_TAG = "MoatOnOff";
    private static final String MOAT_PARTNER_CODE_TAG = "MoatPartnerCode";
    private static final String ADVERTISER_TAG = "Advertiser";
    private static final String CAMPAIGN_TAG = "Campaign";
    private static final String LINE_ITEM_TAG = "LineItem";
    private static final String SITE_APP_TAG = "SiteApp";
    private static final String PLACEMENT_TAG = "Placement";
    /**
     * Same text as CREATIVE_TAG but matched only inside Moat, where it carries a plain text value
     * rather than a creative body.
     */
    private static final String CREATIVE_TAG_VALUE = "Creative";
    private static final String AD_VERIFICATIONS_TAG = "AdVerifications";
    private static final String VERIFICATION_TAG = "Verification";
    private static final String JAVA_SCRIPT_RESOURCE_TAG = "JavaScriptResource";
    private static final String VERIFICATION_PARAMS_TAG = "VerificationParameters";
    /**
     * Must be set before parsing, because parseVastAdTagUri calls it synchronously during the
     * parse.
     */
    public WrapperListener listener;
    /**
     * Stays -1 unless an Extension carries a PriorityLevel, so -1 means none was given.
     */
    public int priorityLevel = -1;
    /**
     * Stays -1 unless an Extension carries a Price, so -1 means none was given.
     */
    public float price = -1;
    /**
     * Holds only non-empty video/mp4 MediaFile URLs in document order; getMediaFileUrl reads the
     * first one.
     */
    public List<String> mediaFileUrls = new ArrayList<String>(2);
    /**
     * Impression URLs from every InLine and Wrapper parsed into this instance, appended and never
     * cleared.
     */
    public List<String> impressions = new ArrayList<String>(20);
    public List<Tracking> trackings = new ArrayList<Tracking>(20);
    public List<ChocolateVerificationScriptResource> verificationResources = new ArrayList<ChocolateVerificationScriptResource>(3);
	/**
	 * Filled only through addClickThrough; getVideoClickUrl falls back to its last entry when
	 * clickThroughUrl is null.
	 */
	public List<String> clickThroughs = new ArrayList<String>();
    public String clickThroughUrl;
    public String clickTrackingUrl;
    /**
     * Set from the Linear skipoffset attribute, where missing or blank gives "", or from
     * SkipAfterSeconds; whichever is parsed later wins.
     */
    public String skipOffset;
    public String duration;
    /**
     * Set to true as soon as any Ad holds a Wrapper element.
     */
    public boolean wrapper;
    public boolean vpaid;
    public String templatesData;
    public String bluekaiScript;
	public String moatOnOff;
	public String moatPartnerCode;
	public String advertiser;
	public String campaign;
	public String lineItem;
	public String creative;
	public String siteApp;
	public String placement;
	public String vpaidData;

    /**
     * The listener lets the client know if a wrapped ad tag is discovered.
     */
    public interface WrapperListener {

        /**
         * A wrapper tag was discovered when parsing the xml string.
         *
         * @param tagUri the URI of the VAST tag
         */
        void onAdTagUri(String tagUri);
    }

    /**
     * The listener is assigned first so that a VASTAdTagURI met during parsing can reach it;
     * malformed XML leaves the constructor as XmlPullParserException.
     */
    public VASTXmlParser(WrapperListener listener, String vastString) throws XmlPullParserException, IOException {
        this.listener = listener;
        parseVastString(vastString);
    }

    /**
     * Can be called again on the same instance; lists keep growing while scalar fields are
     * replaced, which lets a wrapper chain gather impressions and trackings from every level.
     */
    public final void parseVastString(String vastString) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(vastString));
        // Moves to the first start tag, skipping the prolog and whitespace, so require can check
        // the root is VAST and throw otherwise.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, VAST_TAG);
        // The loop stops at the root's END_TAG because every child start tag is fully consumed by
        // parseAd or skipElement.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Every Ad child is parsed into the same fields, so a second Ad overwrites the first's
            // scalar values and adds to its lists.
            if (name.equals(AD_TAG)) {
                parseAd(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    public final void parseAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, AD_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // An Ad is expected to hold InLine or Wrapper; each handler consumes its element
            // through its closing tag before the loop continues.
            if (name.equals(IN_LINE_TAG)) {
                ChocolateLogger.i(VASTXmlParser.class.getSimpleName(), "VAST file contains inline ad information.");
                parseInLine(parser);
            }
            if (name.equals(WRAPPER_TAG)) {
                ChocolateLogger.i(VASTXmlParser.class.getSimpleName(), "VAST file contains wrapped ad information.");
                // Marked before descending so the flag holds even if the wrapper body fails to
                // parse.
                wrapper = true;
                parseWrapper(parser);
            }
        }
    }

    /**
     * Accepts the same children as parseInLine plus VASTAdTagURI, which hands the next tag's
     * address to the listener.
     */
    public final void parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, WRAPPER_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Impression text is trimmed by readText; an empty Impression element adds "" to the
            // list.
            if (name != null && name.equals(IMPRESSION_TAG)) {
                // The END_TAG require after readText confirms readText left the parser on this
                // element's closing tag.
                parser.require(XmlPullParser.START_TAG, null, IMPRESSION_TAG);
                String url = readText(parser);
                impressions.add(url);
                parser.require(XmlPullParser.END_TAG, null, IMPRESSION_TAG);
                LVDOAdUtil.log(VASTXmlParser.class.getSimpleName(), "Impression tracker url: " + impressions);
            } else if (name != null && name.equals(CREATIVES_TAG)) {
                parseCreatives(parser);
            } else if (name != null && name.equals(VAST_EXTENSIONS_TAG)) {
				ChocolateLogger.d("VASTXmlParser", "inside VAST_EXTENSIONS_TAG");
				parseExtensions(parser);
			} else if (name != null && name.equals(VAST_AD_TAG_URI_TAG)) {
                parseVastAdTagUri(parser);
            } else if (name != null && name.equals(AD_VERIFICATIONS_TAG)) {
                parseAdVerifications(parser);
            }else {
                skipElement(parser);
            }
        }
    }

    /**
     * Leaves the parser on the InLine END_TAG, which parseAd's loop then reads as the end of the
     * current child.
     */
    public final void parseInLine(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, IN_LINE_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(IMPRESSION_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, IMPRESSION_TAG);
                String url = readText(parser);
                impressions.add(url);
                parser.require(XmlPullParser.END_TAG, null, IMPRESSION_TAG);
                LVDOAdUtil.log(VASTXmlParser.class.getSimpleName(), "Impression tracker url: " + impressions);
            } else if (name != null && name.equals(CREATIVES_TAG)) {
                parseCreatives(parser);
			}  else if (name != null && name.equals(VAST_EXTENSIONS_TAG)) {
				ChocolateLogger.d("VASTXmlParser", "inside VAST_EXTENSIONS_TAG");
				parseExtensions(parser);
			} else if (name != null && name.equals(AD_VERIFICATIONS_TAG)) {
                parseAdVerifications(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * The URI is delivered synchronously, before parsing of the rest of the wrapper resumes; with
     * no listener it is only logged and lost.
     */
    public final void parseVastAdTagUri(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, VAST_AD_TAG_URI_TAG);
        String adTagUri = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, VAST_AD_TAG_URI_TAG);
        if (listener != null) {
            listener.onAdTagUri(adTagUri);
        } else {
            ChocolateLogger.e("VASTXmlParser", "No listener set for wrapped VAST xml.");
        }
    }

    /**
     * Each Creative child is parsed in turn, so values from later creatives overwrite earlier
     * ones.
     */
    public final void parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, CREATIVES_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(CREATIVE_TAG)) {
                parseCreative(parser);
			} else {
                skipElement(parser);
            }
        }
    }

    public final void parseCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, CREATIVE_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(LINEAR_TAG)) {
				// The attribute is read before parseLinear because attributes are only available
				// while the parser sits on the Linear start tag.
				String offsetValue = parser.getAttributeValue(null, "skipoffset");
                if(offsetValue != null && offsetValue.trim().length() > 0){
					skipOffset = offsetValue;
				}else{
					skipOffset = "";
				}
                parseLinear(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Duration text is stored as written, for example "00:00:30"; no conversion to seconds happens
     * here.
     */
    public final void parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, LINEAR_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(DURATION_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, DURATION_TAG);
                duration = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, DURATION_TAG);
                LVDOAdUtil.log(VASTXmlParser.class.getSimpleName(), "Video duration: " + duration);
            } else if (name != null && name.equals(TRACKING_EVENTS_TAG)) {
                parseTrackingEvents(parser);
            } else if (name != null && name.equals(MEDIA_FILES_TAG)) {
                parseMediaFiles(parser);
            } else if (name != null && name.equals(VIDEO_CLICKS_TAG)) {
                parseVideoClicks(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    public final void parseMediaFiles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, MEDIA_FILES_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(MEDIA_FILE_TAG)) {
                // Attributes are captured before readText moves the parser off the MediaFile start
                // tag.
                String type = parser.getAttributeValue(null, "type");
                String apiFramework = parser.getAttributeValue(null, "apiFramework");
                parser.require(XmlPullParser.START_TAG, null, MEDIA_FILE_TAG);
                String url = readText(parser);
                // Only non-empty video/mp4 files are collected; other types may still set vpaid
                // below.
                if (!"".equals(url) && type != null && "video/mp4".equalsIgnoreCase(type)) {
                    mediaFileUrls.add(url);
                }
                // a VPAID JavaScript media file marks the ad
                if (apiFramework != null && apiFramework.equalsIgnoreCase("VPAID")
                        && "application/javascript".equalsIgnoreCase(type)) {
                    vpaid = true;
                }
                parser.require(XmlPullParser.END_TAG, null, MEDIA_FILE_TAG);
                ChocolateLogger.i(VASTXmlParser.class.getSimpleName(), "Media File url: " + url);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * With several ClickThrough or ClickTracking elements across creatives, only the last of each
     * is kept.
     */
    public final void parseVideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, VIDEO_CLICKS_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(CLICK_THROUGH_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, CLICK_THROUGH_TAG);
                clickThroughUrl = readText(parser);
                LVDOAdUtil.log(VASTXmlParser.class.getSimpleName(), "Video click through url: " + clickThroughUrl);
                parser.require(XmlPullParser.END_TAG, null, CLICK_THROUGH_TAG);
            } else if (name != null && name.equals(CLICK_TRACKING_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, CLICK_TRACKING_TAG);
                clickTrackingUrl = readText(parser);
                LVDOAdUtil.log(VASTXmlParser.class.getSimpleName(), "Video click tracking url: " + clickTrackingUrl);
                parser.require(XmlPullParser.END_TAG, null, CLICK_TRACKING_TAG);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Each Tracking keeps its event name, trimmed URL and, for progress events only, the offset
     * attribute.
     */
    public final void parseTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TRACKING_EVENTS_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(TRACKING_TAG)) {
                String event = parser.getAttributeValue(null, "event");
                // Non-progress events get ""; a progress event without an offset attribute gets
                // null from getAttributeValue.
                String offset = "";
                if(event != null && "progress".equals(event)){
                    offset = parser.getAttributeValue(null, "offset");
                }
                parser.require(XmlPullParser.START_TAG, null, TRACKING_TAG);
                // readText runs inside the constructor call, so the parser has reached the closing
                // tag by the time the Tracking is added.
                Tracking tracking = new Tracking(event, readText(parser), offset);
                trackings.add(tracking);
                parser.require(XmlPullParser.END_TAG, null, TRACKING_TAG);
            } else {
                skipElement(parser);
            }
        }
        ChocolateLogger.d("TAG", "TRACKING SIZE : " + trackings.size());
    }

    /**
     * Precondition: the parser is on the START_TAG to skip, else IllegalStateException is thrown;
     * on return it sits on the matching END_TAG.
     */
    public final void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements. For <A><B/></A> starting at A: B start makes 2, B end makes
        // 1, A end makes 0 and the loop stops.
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            }
        }
    }

    /**
     * Returns the element's trimmed text and leaves the parser on the following tag, normally this
     * element's END_TAG.
     */
    public final String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element such as <Duration/> yields END_TAG here, so "" is returned and the
        // caller's END_TAG require still passes.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // nextTag skips whitespace to the next tag; if a child element follows the text
            // instead of the closing tag, the caller's require throws.
            parser.nextTag();
        } else {
            ChocolateLogger.w("VASTXmlParser", "No text: " + parser.getName());
        }
        return result.trim();
    }

    /**
     * Required by Parcelable; rebuilds an instance through the Parcel constructor, which does no
     * XML parsing.
     */
    public static final Creator<VASTXmlParser> CREATOR = new Creator<VASTXmlParser>() {
        @Override
        public VASTXmlParser createFromParcel(Parcel par) {
            return new VASTXmlParser(par);
        }

        @Override
        public VASTXmlParser[] newArray(int par) {
            return new VASTXmlParser[par];
        }
    };

    /**
     * Copies into a Parcelable array because writeParcelableArray takes an array rather than a
     * List.
     */
    public final Parcelable[] getTrackingsArray() {
        Parcelable[] parcelElements = new Parcelable[trackings.size()];
        for (int i = 0; i < trackings.size(); i++) {
            parcelElements[i] = trackings.get(i);
        }
        return parcelElements;
    }

    /**
     * Same copy as getTrackingsArray, for the verification resources.
     */
    public final Parcelable[] getVerificationResourcesArray() {
        Parcelable[] parcelElements = new Parcelable[verificationResources.size()];
        for (int i = 0; i < verificationResources.size(); i++) {
            parcelElements[i] = verificationResources.get(i);
        }
        return parcelElements;
    }

    /**
     * Field order here is the wire format read back by VASTXmlParser(Parcel). Fields not written
     * (listener, vpaid, vpaidData) come back at their defaults after a round trip.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(priorityLevel);
        out.writeFloat(price);
        out.writeString(clickThroughUrl);
        out.writeString(clickTrackingUrl);
        out.writeString(skipOffset);
        out.writeString(duration);
        out.writeString(templatesData);
        out.writeString(bluekaiScript);
		out.writeString(moatOnOff);
		out.writeString(moatPartnerCode);
		out.writeString(advertiser);
        out.writeString(campaign);
        out.writeString(lineItem);
        out.writeString(creative);
        out.writeString(siteApp);
        out.writeString(placement);
        // Lists are written as Object arrays; the Parcel constructor reads them back as
        // ArrayLists, replacing the initial lists.
        out.writeArray(mediaFileUrls.toArray());
        out.writeArray(impressions.toArray());
        // Flag 0 writes each element without PARCELABLE_WRITE_RETURN_VALUE.
        out.writeParcelableArray(getTrackingsArray(), 0);
        out.writeParcelableArray(getVerificationResourcesArray(), 0);
        out.writeByte((byte) (wrapper ? 1 : 0));
		out.writeArray(clickThroughs.toArray());
	}

    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any change to one order must be
     * mirrored in the other or later values are misread.
     */
    public VASTXmlParser(Parcel par) {
        priorityLevel = par.readInt();
        price = par.readFloat();
        clickThroughUrl = par.readString();
        clickTrackingUrl = par.readString();
        skipOffset = par.readString();
        duration = par.readString();
        templatesData = par.readString();
        bluekaiScript = par.readString();
		moatOnOff = par.readString();
		moatPartnerCode = par.readString();
		advertiser = par.readString();
        campaign = par.readString();
        lineItem = par.readString();
        creative = par.readString();
        siteApp = par.readString();
        placement = par.readString();
        mediaFileUrls = par.readArrayList(String.class.getClassLoader());
        impressions = par.readArrayList(String.class.getClassLoader());
        // Trackings are appended to the field-initialized empty list, so an empty or null array
        // leaves it empty rather than null.
        Parcelable[] trackingsArr = par.readParcelableArray(Tracking.class.getClassLoader());
        if (trackingsArr != null && trackingsArr.length > 0) {
            for (int i = 0; i < trackingsArr.length; i++) {
                trackings.add((Tracking) trackingsArr[i]);
            }
        }
        Parcelable[] scriptResources = par.readParcelableArray(ChocolateVerificationScriptResource.class.getClassLoader());
        if (scriptResources != null && scriptResources.length > 0) {
            for (int i = 0; i < scriptResources.length; i++) {
                verificationResources.add((ChocolateVerificationScriptResource) scriptResources[i]);
            }
        }
        // Decodes the single byte written for wrapper, where 1 means true.
        wrapper = par.readByte() == 1;
        clickThroughs = par.readArrayList(String.class.getClassLoader());
	}

    /**
     * Returns null, not an empty list, when there are no resources; callers must check for null.
     */
    public List<VerificationScriptResource> toVerificationScriptResources() throws Exception {
        if (verificationResources != null && verificationResources.size() > 0) {
            List<VerificationScriptResource> verificationScriptResources = new ArrayList<VerificationScriptResource>(verificationResources.size());
            for (int i = 0; i < verificationResources.size(); i++) {
                ChocolateVerificationScriptResource resource = verificationResources.get(i);
                // new URL throws MalformedURLException for a bad resource address, which ends the
                // whole conversion through the declared Exception.
                verificationScriptResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(
                        resource.getVendorKey(),
                        new URL(resource.getResourceUrl()),
                        resource.getVerificationParameters()));
            }
            return verificationScriptResources;
        } else {
            return null;
        }
    }

	public void addClickThrough(String clicktroughUrl){
		clickThroughs.add(clicktroughUrl);
	}
    /**
     * ClickThrough from the VAST clicks wins; only when it is null is the most recently added
     * extra click-through used.
     */
    public String getVideoClickUrl() {
        String clickUrl = clickThroughUrl;
        if (clickUrl == null && clickThroughs != null && !clickThroughs.isEmpty()) {
            clickUrl = clickThroughs.get(clickThroughs.size()-1);
        }
        return clickUrl;
    }

    /**
     * Returns a fresh list holding zero or one URL, so callers may change it without touching this
     * object.
     */
    public List<String> getClickTrackingUrls() {
        List<String> urls = new ArrayList<String>();
        if (clickTrackingUrl != null) {
            urls.add(clickTrackingUrl);
        }
        return urls;
    }

    /**
     * Returns the live list; changes made by the caller are seen here and by writeToParcel.
     */
    public List<Tracking> getTrackings() {
        return trackings;
    }

    /**
     * Reached from parseExtensions for each Extension element; Price and PriorityLevel are parsed
     * as numbers.
     */
    public final void parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, null, VAST_EXTENSION_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			ChocolateLogger.d("VASTXmlParser", "TAG NAME IN EXTENSION : " + name);
			if(name != null && name.equals(PRICE_TAG)){
				parser.require(XmlPullParser.START_TAG, null, PRICE_TAG);
				String price = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, PRICE_TAG);
				// An empty or non-numeric Price throws NumberFormatException, which is unchecked
				// and propagates out of parsing and the constructor.
				this.price = Float.parseFloat(price);
				ChocolateLogger.d("VASTXmlParser", "Price Tag Value : "+this.price);
			}else if(name != null && name.equals(PRIORITY_TAG)){
				parser.require(XmlPullParser.START_TAG, null, PRIORITY_TAG);
				String price = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, PRIORITY_TAG);
				// Same as Price: PriorityLevel text must be a plain integer such as "3", otherwise
				// NumberFormatException propagates.
				this.priorityLevel = Integer.parseInt(price);
				ChocolateLogger.d("VASTXmlParser", "Priority Tag Value : "+priorityLevel);
			}else if(name != null && name.equals(AD_VERIFICATIONS_TAG)){
                // AdVerifications inside an Extension feed the same verificationResources list as
                // those directly under InLine or Wrapper.
                parseAdVerifications(parser);
            }
			else{
				skipElement(parser);
			}
		}
	}

	/**
	 * Handles Extensions found in both InLine and Wrapper; nested Extension elements go to
	 * parseExtension.
	 */
	public final void parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, null, VAST_EXTENSIONS_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
			String name = parser.getName();
			ChocolateLogger.i("VASTXmlParser", "vast extensions tag names : "+name);
			if(name != null && name.equals(TEMPLATES_TAG)){
                parser.require(XmlPullParser.START_TAG, null, TEMPLATES_TAG);
                templatesData = readText(parser);
                ChocolateLogger.i("VASTXmlParser", "templatesData: "+templatesData);
                parser.require(XmlPullParser.END_TAG, null, TEMPLATES_TAG);
            }else if(name != null && name.equals(BLUEKAI_TAG)){
                parser.require(XmlPullParser.START_TAG, null, BLUEKAI_TAG);
                bluekaiScript = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, BLUEKAI_TAG);
                ChocolateLogger.i("VASTXmlParser", "bluekai script: "+bluekaiScript);
            }else if(name != null && name.equals(Skip_TAG)){
                parser.require(XmlPullParser.START_TAG, null, Skip_TAG);
                // readText has already trimmed the value, so the length tests below see only the
                // digits.
                skipOffset = readText(parser);
				// Pads short second counts into hh:mm:ss form: "5" becomes "00:00:05" and "15"
				// becomes "00:00:15"; longer values are kept as written.
				if(skipOffset.length() == 1){
					skipOffset = "00:00:0"+skipOffset;
				}else if(skipOffset.length() == 2){
					skipOffset = "00:00:"+skipOffset;
				}
				parser.require(XmlPullParser.END_TAG, null, Skip_TAG);
            }
			else if(name != null && name.equals(MOAT_TAG)){
				parseMoat(parser);
			}
			else if(name != null && name.equals(VAST_EXTENSION_TAG)){
				parseExtension(parser);
			}
			else {
                skipElement(parser);
            }
        }
	}

	/**
	 * Each recognised child sets one string field; a repeated child overwrites the earlier value.
	 */
	public final void parseMoat(XmlPullParser parser) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, null, MOAT_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if(name != null && name.equals(MOAT_ON_OFF_TAG)){
				parser.require(XmlPullParser.START_TAG, null, MOAT_ON_OFF_TAG);
				moatOnOff = readText(parser);
				ChocolateLogger.i("VASTXmlParser", "moatOnOffTag: "+moatOnOff);
				parser.require(XmlPullParser.END_TAG, null, MOAT_ON_OFF_TAG);
			}else if(name != null && name.equals(MOAT_PARTNER_CODE_TAG)){
				parser.require(XmlPullParser.START_TAG, null, MOAT_PARTNER_CODE_TAG);
				moatPartnerCode = readText(parser);
				ChocolateLogger.i("VASTXmlParser", "moatPartnerCodeTag: "+moatPartnerCode);
				parser.require(XmlPullParser.END_TAG, null, MOAT_PARTNER_CODE_TAG);
			}else if(name != null && name.equals(ADVERTISER_TAG)){
				parser.require(XmlPullParser.START_TAG, null, ADVERTISER_TAG);
				advertiser = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, ADVERTISER_TAG);
				ChocolateLogger.i("VASTXmlParser", "advertiserTag: "+advertiser);
			}else if(name != null && name.equals(CAMPAIGN_TAG)){
				parser.require(XmlPullParser.START_TAG, null, CAMPAIGN_TAG);
				campaign = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, CAMPAIGN_TAG);
				ChocolateLogger.i("VASTXmlParser", "campaignTag: "+campaign);
			}else if(name != null && name.equals(LINE_ITEM_TAG)){
				parser.require(XmlPullParser.START_TAG, null, LINE_ITEM_TAG);
				lineItem = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, LINE_ITEM_TAG);
				ChocolateLogger.i("VASTXmlParser", "lineItemTag: "+lineItem);
			}else if(name != null && name.equals(CREATIVE_TAG_VALUE)){
				parser.require(XmlPullParser.START_TAG, null, CREATIVE_TAG_VALUE);
				creative = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, CREATIVE_TAG_VALUE);
				ChocolateLogger.i("VASTXmlParser", "creativeTag: "+creative);
			}else if(name != null && name.equals(SITE_APP_TAG)){
				parser.require(XmlPullParser.START_TAG, null, SITE_APP_TAG);
				siteApp = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, SITE_APP_TAG);
				ChocolateLogger.i("VASTXmlParser", "siteAppTag: "+siteApp);
			}else if(name != null && name.equals(PLACEMENT_TAG)){
				parser.require(XmlPullParser.START_TAG, null, PLACEMENT_TAG);
				placement = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, PLACEMENT_TAG);
				ChocolateLogger.i("VASTXmlParser", "placementTag: "+placement);
			}
			else{
				skipElement(parser);
			}
		}
	}

    public final void parseAdVerifications(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, null, AD_VERIFICATIONS_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if(name != null && name.equals(VERIFICATION_TAG)){
                parseVerification(parser);
            }else{
                skipElement(parser);
            }
        }
    }

    /**
     * The vendor attribute is read while still on the Verification start tag, before the loop
     * moves the parser on.
     */
    public final void parseVerification(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, null, VERIFICATION_TAG);
        String vendor = parser.getAttributeValue(null, "vendor");
        String javaScriptUrl = null;
        String parameters = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            ChocolateLogger.d("VASTXmlParser", "TAG NAME IN EXTENSION : " + name);
            if(name != null && name.equals(JAVA_SCRIPT_RESOURCE_TAG)){
                parser.require(XmlPullParser.START_TAG, null, JAVA_SCRIPT_RESOURCE_TAG);
				javaScriptUrl = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, JAVA_SCRIPT_RESOURCE_TAG);
			}else if(name != null && name.equals(VERIFICATION_PARAMS_TAG)){
                parser.require(XmlPullParser.START_TAG, null, VERIFICATION_PARAMS_TAG);
                parameters = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, VERIFICATION_PARAMS_TAG);
            }else{
				skipElement(parser);
			}
		}
        // A resource is recorded only when a JavaScriptResource URL was found; a Verification
        // without one is dropped.
        if(!TextUtils.isEmpty(javaScriptUrl)){
            if(TextUtils.isEmpty(parameters)){
                // Defaults keep the resource constructor from getting empty parameters or vendor,
                // e.g. a bare script URL yields vendor "dummyVendor" and parameters "k=v".
                parameters = "k=v";
            }
            if(TextUtils.isEmpty(vendor)){
                vendor = "dummyVendor";
            }
            verificationResources.add(new ChocolateVerificationScriptResource(javaScriptUrl, vendor, parameters));
        }
    }

    public float getPrice() {
        return price;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<ChocolateVerificationScriptResource> getVerificationResources() {
        return verificationResources;
    }

    public String getSkipOffset() {
        return skipOffset;
    }

    public void setSkipOffset(String skipOffset) {
        this.skipOffset = skipOffset;
    }

    /**
     *
     * @param duration int type in seconds
     * @param offset String type i.e. 10% or 10 or 00:00:10
     * @return int type value in seconds
     */
    public int convertProgressOffsetToSeconds(final int duration, final String offset){
        // Defaults to 0 for a null or empty offset and for any offset that fails to parse.
        int progressOffsetSecond = 0;
        try{
            if(!TextUtils.isEmpty(offset)){
                progressOffsetSecond = parseOffsetSeconds(duration, offset.trim());
            }
        }catch (Exception e){
            ChocolateLogger.e("VASTXmlParser", "Exception convertProgressOffsetToSeconds : "+e);
        }

        return progressOffsetSecond;
    }

    /**
     * Expects a trimmed offset; a percentage, a colon-separated time or a bare number of seconds
     * is accepted.
     */
    public final int parseOffsetSeconds(final int duration, final String subOffset) {
        if (subOffset.contains("%")) {
            final String[] offsetSplit = subOffset.split("%");
            if (!TextUtils.isEmpty(offsetSplit[0])) {
                // Integer arithmetic truncates: "25%" of a 40 second duration gives 25*40/100 =
                // 10, and "33%" of 10 gives 3.
                int offsetFromPercentage = (Integer.parseInt(offsetSplit[0])*duration)/100;
                return offsetFromPercentage;
            }
        } else if (subOffset.contains(":")) {
            // split drops trailing empty parts, so "10:" gives one part (10 seconds), "01:30"
            // gives 90 and "00:01:05" gives 65.
            final String[] tsOffset = subOffset.split(":");
            if (tsOffset.length == 1) {
                return Integer.parseInt(tsOffset[0]);
            } else if (tsOffset.length == 2) {
                int progAdjustment = Integer.parseInt(tsOffset[0]) * 60;
                int secondAdjustment = Integer.parseInt(tsOffset[1]);
                return progAdjustment + secondAdjustment;
            } else if (tsOffset.length == 3) {
                int hourAdjustment = Integer.parseInt(tsOffset[0]) * 3600;
                int progressAdjustment = Integer.parseInt(tsOffset[1]) * 60;
                int secondAdjustment = Integer.parseInt(tsOffset[2]);
                return hourAdjustment + progressAdjustment + secondAdjustment;
            }
        } else {
            //The offset is in seconds
            return Integer.parseInt(subOffset);
        }
        // Reached when the percent part is empty, as in "%5", or a colon form has more than three
        // parts; both give 0.
        return 0;
    }

    public String getMediaFileUrl() {
        // Only the first collected URL is considered; if it is empty the result is null even when
        // later entries are set.
        return firstNonEmpty(mediaFileUrls);
    }

    public void addMediaFile(String mediaUrl){
        mediaFileUrls.add(mediaUrl);
    }

    /**
     * Matches by Tracking.getEventIndex, returning URLs in parse order; a fresh empty list comes
     * back when nothing matches.
     */
    public List<String> getTrackingUrlsByEvent(final int event){
        List<String> trackingUrlsByEvent = new ArrayList<String>(4);
        if(trackings.size() == 0){
            return  trackingUrlsByEvent;
        }
        for(Tracking tracking : trackings){
            if(tracking.getEventIndex() == event){
                trackingUrlsByEvent.add(tracking.getUrl());
            }
        }
        return trackingUrlsByEvent;
    }

    public final String firstNonEmpty(List<String> urls) {
        // Null for a null list, an empty list or an empty first entry; otherwise the first entry
        // as stored.
        return urls == null || urls.size() == 0 || TextUtils.isEmpty(urls.get(0)) ? null : urls.get(0);
    }

    public boolean isWrapper() {
        return wrapper;
    }
}
