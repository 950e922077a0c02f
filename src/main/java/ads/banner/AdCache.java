/*
 * Keeps a process-wide table of VastFetcher tasks keyed by ad space, so a fetch started under one
 * ad space can be looked up or taken back later by that key. Removal happens only for a mediator
 * whose partner name equals the CHOCOLATE constant.
 */
package ads.banner;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Mediator;

import java.util.Hashtable;
import java.util.Map;

public final class AdCache {
	/**
	 * Hashtable synchronizes each single call and rejects null keys and values with a
	 * NullPointerException.
	 */
	public static Map<String, VastFetcher> fetcherTasks = new Hashtable<String, VastFetcher>(10);

	public static void putTask(String adSpace, VastFetcher fetcher) {
		VastFetcher entry = fetcherTasks.put(adSpace, fetcher); // override
                                                                    // the
                                                                    // existing
                                                                    // entry
		ChocolateLogger.i("ChocolateAdCache", "put: " + adSpace + " ChocolateAdFetcherTask: " + fetcher + " previous entry: " + entry);
	}

	/**
	 * Returns null and leaves the table unchanged for any other partner.
	 */
	public static VastFetcher removeTask(Mediator mediator, String adSpace) {
		if (!MediationUtils.getPartnerName(mediator).equals(LVDOConstants.PARTNER.CHOCOLATE.toString())) {
			return null;
		}
		VastFetcher entry = fetcherTasks.remove(adSpace);
		ChocolateLogger.i("ChocolateAdCache", "remove: " + adSpace + " removed entry: " + entry);
		return entry;
	}

	public static VastFetcher getTask(String adSpace) {
		VastFetcher entry = fetcherTasks.get(adSpace);
		ChocolateLogger.i("ChocolateAdCache", "get: " + adSpace + " entry: " + entry);
		return entry;
	}
}
