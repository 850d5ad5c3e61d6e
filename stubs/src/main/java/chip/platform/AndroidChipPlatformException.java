// Stand-in for the Matter SDK's platform exception (a value that is not there).
package chip.platform;

public class AndroidChipPlatformException extends Exception {
  public AndroidChipPlatformException() {
    super();
  }
}
