// Stand-in for the Matter SDK's path id: one endpoint, cluster, attribute or event id, or a wildcard.
package chip.devicecontroller.model;

public final class ChipPathId {
  private final long id;
  private final boolean wildcard;

  private ChipPathId(long id, boolean wildcard) {
    this.id = id;
    this.wildcard = wildcard;
  }

  public static ChipPathId forId(long id) {
    return new ChipPathId(id, false);
  }

  public static ChipPathId forWildcard() {
    return new ChipPathId(0, true);
  }

  public boolean matches(long other) {
    return wildcard || id == other;
  }

  @Override
  public String toString() {
    return wildcard ? "*" : Long.toString(id);
  }
}
