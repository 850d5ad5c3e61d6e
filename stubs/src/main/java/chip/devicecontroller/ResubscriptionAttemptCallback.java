// Stand-in for the Matter SDK's resubscription callback; callers override either the long or the older int form.
package chip.devicecontroller;

public interface ResubscriptionAttemptCallback {
  default void onResubscriptionAttempt(long terminationCause, long nextResubscribeIntervalMsec) {
    onResubscriptionAttempt((int) terminationCause, (int) nextResubscribeIntervalMsec);
  }

  default void onResubscriptionAttempt(int terminationCause, int nextResubscribeIntervalMsec) {}
}
