// Stand-in for the Matter SDK's NsdManagerServiceResolver: the stand-in has no radio, so it only keeps its context.
package chip.platform;

import android.content.Context;

public class NsdManagerServiceResolver {
  final Context context;

  public NsdManagerServiceResolver(Context context) {
    this.context = context;
  }
}
