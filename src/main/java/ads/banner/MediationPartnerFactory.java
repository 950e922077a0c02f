/*
 * Builds a Mediator for a Partner. The CHOCOLATE partner gets a VastMediator directly, and any
 * other partner gets an instance created reflectively from a class in com.elmelia.ads.lw. The
 * simple class name comes from the partner or, if it has none, from a built-in name table, and the
 * looked-up constructor is cached per class name. Failures during creation are logged and yield
 * null rather than an exception.
 */
package ads.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps partner names to mediation adapters
 */
public class MediationPartnerFactory {
	/**
	 * Constructor cache keyed by simple class name. Entries are stored even when the constructor
	 * lookup failed, so a missing class is looked up only once and later calls for it return null.
	 */
	public static Map<String, Map.Entry<String, Constructor<?>>> mediatorEntries = new HashMap<String, Map.Entry<String, Constructor<?>>>(20);
	/**
	 * Keys are lowercase and are matched exactly, so a partner named Vungle finds no entry here.
	 */
	public static Map<String, String> mediatorClassNames = new HashMap<String, String>(20);

	static {
		mediatorClassNames.put("mopub", "MoPubMediator");
		mediatorClassNames.put("vungle", "VungleMediator");
		mediatorClassNames.put("google", "GoogleMediator");
		mediatorClassNames.put("googleadmob", "GoogleMediator");
		mediatorClassNames.put("facebook", "FacebookMediator");
		mediatorClassNames.put("adcolony", "AdColonyMediator");
		mediatorClassNames.put("yahoo", "YahooMediator");
		mediatorClassNames.put("applovin", "AppLovinMediator");
		mediatorClassNames.put("unity", "UnityAdsMediator");
		mediatorClassNames.put("tapjoy", "TapjoyMediator");
		mediatorClassNames.put("amazon", "AmazonMediator");
		mediatorClassNames.put("criteo", "CriteoMediator");
		mediatorClassNames.put("verizon", "VerizonMediator");
	}
	/**
	 * Instantiate the {@link Mediator} for the {@link Partner} provided.  A new
	 * mediator is created per call to this method.
	 *
	 * @param partner
	 *            The partner attributes for which to create a mediator
	 * @param appContext
	 *            The context passed to the mediator
	 * @return the mediator, or null if none could be created
	 */
	public static Mediator createMediator(Partner partner, Context appContext) {
		Mediator mediator = null;

		String partnerName = partner.getPartnerName();

		if (TextUtils.isEmpty(partnerName)) {
			return null;
		}

		try {
			// Compared case-insensitively, unlike the table lookup below.
			if (partnerName.equalsIgnoreCase(LVDOConstants.PARTNER.CHOCOLATE.toString())) {
				mediator = new VastMediator(partner, appContext);
			} else {
				// Fall back to the built-in adapter name for this partner
				if(TextUtils.isEmpty(partner.getPartnerMediatorClassName())){
					// The concatenation turns a missing table entry into the text null, which is
					// not empty. For vungle the class name becomes VungleMediator. The name is
					// written back to the partner.
					partner.setPartnerMediatorClassName(""+mediatorClassNames.get(partner.getPartnerName()));
				}

				Map.Entry<String, Constructor<?>> constructorEntry = mediatorEntries.get(partner.getPartnerMediatorClassName());
				if (constructorEntry == null) {
					Constructor<?> constructor = getMediatorConstructor(partner.getPartnerMediatorClassName());
					constructorEntry = createEntry(partner.getPartnerMediatorClassName(), constructor);
					mediatorEntries.put(constructorEntry.getKey(), constructorEntry);
				}

				// A cached null constructor means the class could not be loaded, so no mediator is
				// created.
				if (constructorEntry.getValue() != null) {
					mediator = (Mediator) constructorEntry.getValue().newInstance(partner, appContext);
				}
			}

		} catch (Throwable e) {
			// Catching Throwable also covers a wrong cast, a constructor that throws, and linkage
			// errors, so these failures reach the caller as null.
			ChocolateLogger.w("MediationPartnerFactoryUtil", "getMediationPartner() failed to instantiate mediator.  " + "Partner name: " + partnerName + " error: " + e);
		}

		if (mediator != null) {
			ChocolateLogger.w("MediationPartnerFactoryUtil", "Mediator Name : "+partner.getPartnerMediatorClassName()+" "+ MediationUtils.getPartnerName(mediator));
		}

		return mediator;
	}

	/**
	 * Looks up a declared constructor taking exactly (Partner, Context), and setAccessible lets a
	 * non-public one be used. An empty name, a missing class or a missing constructor is logged
	 * and gives null.
	 */
	@SuppressLint("LongLogTag")
	public static Constructor<?> getMediatorConstructor(final String partnerMediationClassName) {
		Class<?> mediatorClass = null;

		try {
			ChocolateLogger.v("MediationPartnerFactoryUtil", "partnerMediationClassName in get constructor.."+partnerMediationClassName);
			if(TextUtils.isEmpty(partnerMediationClassName)) {
				return null;
			}
			// The given name is a simple class name. It resolves only inside the com.elmelia.ads.lw
			// package.
			String fullClassName = "com.elmelia.ads.lw." + partnerMediationClassName;
			mediatorClass = Class.forName(fullClassName);
			final Constructor<?> constructor = mediatorClass.getDeclaredConstructor(
					new Class[] { Partner.class, Context.class });
			constructor.setAccessible(true);
			return constructor;
		} catch (Exception e) {
			ChocolateLogger.e("MediationPartnerFactoryUtil", "Exception : "+partnerMediationClassName+" not found : " + e);
		}

		return null;
	}
	/**
	 * Wraps a name and constructor in a read-only entry: setValue changes nothing and returns
	 * null.
	 */
	public static Map.Entry<String, Constructor<?>> createEntry(final String name,
			final Constructor<?> constructor) {
		return new Map.Entry<String, Constructor<?>>() {
			public String keyName() {
				return name;
			}

			public Constructor<?> valueConstructor() {
				return constructor;
			}

			public String getKey() {
				return keyName();
			}

			public Constructor<?> getValue() {
				return valueConstructor();
			}

			public Constructor<?> setValue(Constructor<?> v) {
				return replaceConstructor(v);
			}

			public Constructor<?> replaceConstructor(Constructor<?> v) {
				return null;
			}
		};

	}

}
