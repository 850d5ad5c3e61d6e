// Stand-in for the Matter SDK's subscription-established callback.
package chip.devicecontroller;

public interface SubscriptionEstablishedCallback {
  void onSubscriptionEstablished(long subscriptionId);
}
