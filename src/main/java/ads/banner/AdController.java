package ads.banner;

/** The controller of one Amazon ad, which an SdkEventListener hears an SDK event for. */
public class AdController {
}
