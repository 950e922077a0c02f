/*
 * Single-method callback that hands a JobResult to its receiver.
 */
package ads.banner;

public interface JobListener {
    void onMessage(JobResult result);
}
