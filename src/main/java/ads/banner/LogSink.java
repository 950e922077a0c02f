package ads.banner;

/** The sink each Amazon ads logger that LoggerFactory makes is given; a new one per logger. */
public class LogSink {
}
