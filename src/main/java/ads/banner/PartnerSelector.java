/*
 * Registers one manager on a mediator for each listener interface it implements. The four checks
 * are independent, so a manager implementing several, as MediationManager does with rewarded video
 * and preroll, is set as all of them. An object implementing none leaves the mediator unchanged.
 */
package ads.banner;

import com.elmelia.ads.lw.MediationBannerListener;
import com.elmelia.ads.lw.MediationInterstitialListener;
import com.elmelia.ads.lw.MediationPrerollVideoListener;
import com.elmelia.ads.lw.MediationRewardVideoListener;
import com.elmelia.ads.lw.Mediator;

/** Attaches a mediation manager to a mediator as each listener kind the manager implements. */
public class PartnerSelector {

    public static void attachListener(Mediator mediator, Object manager) {
        if (manager instanceof MediationInterstitialListener) {
            mediator.setInterstitialListener((MediationInterstitialListener) manager);
        }
        if (manager instanceof MediationRewardVideoListener) {
            mediator.setRewardVideoListener((MediationRewardVideoListener) manager);
        }
        if (manager instanceof MediationPrerollVideoListener) {
            mediator.setPrerollVideoListener((MediationPrerollVideoListener) manager);
        }
        if (manager instanceof MediationBannerListener) {
            mediator.setBannerAdListener((MediationBannerListener) manager);
        }
    }
}
