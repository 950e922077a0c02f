package ads.banner;

public class AdSessionConfig {
	
	/**
	 * Static, so one value is shared by every reader in the process.
	 */
	public static boolean enabled = true;
	
	//States of an ad session;
	public enum AdSessionState {
		
		//ad session on;
		ad_session_in_progress,
		//ad session not yet started.
		ad_session_not_started,
		//an exceptional case has occured
		error,
		//ad session has been completed as expected
		completed,
		//ad session has been cancelled
		cancelled
	};
}
