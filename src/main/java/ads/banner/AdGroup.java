/*
 * Keeps a group name and a list of bv objects, each built from one input entry, the adapter and
 * that name. The two overridden accessors return the name and that same list.
 */
package ads.banner;

import com.flurry.sdk.be;
import com.flurry.sdk.bv;
import com.flurry.sdk.me;
import com.flurry.sdk.x;

import java.util.ArrayList;
import java.util.List;

public final class AdGroup implements me {

	public String name;
	public List<bv> adUnits;
	
	public AdGroup(String name, List<be> adUnits, x fetchAdServiceAdapter) {
		this.name = name;
		this.adUnits = new ArrayList<bv>();
		
		loadAdUnits(adUnits, fetchAdServiceAdapter);
	}
	
	
	public final void loadAdUnits(List<be> bAdUnitList, x fetchAdServiceAdapter) {
		// Clearing first means a repeat call replaces the list rather than appending to it. An
		// empty input leaves the list empty.
		this.adUnits.clear();
		
		for (be bAdUnit : bAdUnitList) {
			bv adUnit = new bv(bAdUnit, fetchAdServiceAdapter, this.name);
			adUnits.add(adUnit);
		}
	}
	
	@Override
	public final List<bv> b() {
		return adUnits;
	}
	
	@Override
	public final String a() {
		return name;
	}
}
