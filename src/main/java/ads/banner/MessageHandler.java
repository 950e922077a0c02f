package ads.banner;

/** Receives the final result of a NetworkJobThread, once. */
public interface MessageHandler {

    void onResult(JobResult result);
}
