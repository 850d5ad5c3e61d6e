// Stand-in for the Matter SDK's ChipMdnsCallbackImpl: the stand-in has no radio, so nothing goes through it.
package chip.platform;

public class ChipMdnsCallbackImpl {
  public ChipMdnsCallbackImpl() {}
}
