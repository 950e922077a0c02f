/*
 * Callback contract that receives an SDK event together with the controller it concerns.
 */
package ads.banner;

import com.amazon.device.ads.SDKEvent;

public interface SdkEventListener {
	void onSdkEvent(SDKEvent event, AdController adController);
}
