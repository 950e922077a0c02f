package ads.banner;

import com.amazon.device.ads.MobileAdsLogger;

public class LoggerFactory {

	/**
	 * Creates a mobile ads logger with the given log tag.
	 *
	 * @param tag
	 *            the log tag for the logger.
	 * @return the new logger
	 */
	public static MobileAdsLogger createLogger(final String tag) {
		// Each call builds a new logger with its own new sink. Nothing is cached, so two calls
		// never share a logger.
		final MobileAdsLogger logger = new MobileAdsLogger(new LogSink());
		logger.c_4(tag);

		return logger;
	}

	/**
	 * Creates a mobile ads logger with the given log tag.
	 *
	 */
	public MobileAdsLogger newLogger(final String tag) {
		final MobileAdsLogger logger = new MobileAdsLogger(new LogSink());
		logger.c_4(tag);

		return logger;
	}
}
