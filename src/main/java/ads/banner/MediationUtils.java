package ads.banner;

import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Mediator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Reads a mediator's partner details, ranks the mediators of an auction and picks its winner. */
public class MediationUtils {

    private static final Comparator<Mediator> BY_PARTNER = new Comparator<Mediator>() {
        @Override
        public int compare(Mediator a, Mediator b) {
            return Mediator.partnerComparator.compare(a.mPartner, b.mPartner);
        }
    };

    /** Null for a null mediator or one without a partner. */
    public static String getPartnerName(Mediator mediator) {
        return mediator == null || mediator.mPartner == null ? null : mediator.mPartner.getPartnerName();
    }

    /** The key the in-progress flags use: the partner name, as MediationState sets them. */
    public static String adRequestKey(Mediator mediator) {
        return getPartnerName(mediator);
    }

    public static int getPriority(Mediator mediator) {
        return mediator.mPartner.getPriority();
    }

    public static float getYield(Mediator mediator) {
        return mediator.mPartner.getYield();
    }

    public static String getType(Mediator mediator) {
        return mediator.mPartner.getType();
    }

    public static String getStatusName(Mediator mediator) {
        LVDOConstants.AdStatus status = mediator.getLVDOAdStatus();
        return status == null ? "NONE" : status.name();
    }

    /** Orders the mediators as the partners rank: explicit order, then yield, then network id. */
    public static void applyYieldOptimization(List<Mediator> mediators) {
        Collections.sort(mediators, BY_PARTNER);
    }

    /** The best-ranked mediator that filled during the auction, or null when none did. */
    public static Mediator selectWinner(List<Mediator> mediators) {
        Mediator winner = null;
        for (Mediator mediator : mediators) {
            if (mediator.hasAd() && mediator.getLVDOAdStatus() == LVDOConstants.AdStatus.AD_AVAILABLE
                    && (winner == null || BY_PARTNER.compare(mediator, winner) < 0)) {
                winner = mediator;
            }
        }
        return winner;
    }
}
