// Stand-in for the Matter SDK's generated event structs (those the app reads).
package chip.devicecontroller;

/**
 * Holds four Switch cluster event payloads as public Integer fields set by their constructors,
 * each with a one-line toString such as "MultiPressComplete{1, 3}".
 */
public class ChipEventStructs {
  public static class SwitchClusterInitialPressEvent {
    public Integer newPosition;

    public SwitchClusterInitialPressEvent(Integer newPosition) {
      this.newPosition = newPosition;
    }

    @Override
    public String toString() {
      return "InitialPress{" + newPosition + "}";
    }
  }

  public static class SwitchClusterShortReleaseEvent {
    public Integer previousPosition;

    public SwitchClusterShortReleaseEvent(Integer previousPosition) {
      this.previousPosition = previousPosition;
    }

    @Override
    public String toString() {
      return "ShortRelease{" + previousPosition + "}";
    }
  }

  public static class SwitchClusterLongReleaseEvent {
    public Integer previousPosition;

    public SwitchClusterLongReleaseEvent(Integer previousPosition) {
      this.previousPosition = previousPosition;
    }

    @Override
    public String toString() {
      return "LongRelease{" + previousPosition + "}";
    }
  }

  public static class SwitchClusterMultiPressCompleteEvent {
    public Integer previousPosition;
    public Integer totalNumberOfPressesCounted;

    public SwitchClusterMultiPressCompleteEvent(Integer previousPosition, Integer totalNumberOfPressesCounted) {
      this.previousPosition = previousPosition;
      this.totalNumberOfPressesCounted = totalNumberOfPressesCounted;
    }

    @Override
    public String toString() {
      return "MultiPressComplete{" + previousPosition + ", " + totalNumberOfPressesCounted + "}";
    }
  }
}
