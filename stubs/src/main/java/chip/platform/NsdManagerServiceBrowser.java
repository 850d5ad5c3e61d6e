// Stand-in for the Matter SDK's NsdManagerServiceBrowser: the stand-in has no radio, so it only keeps its context.
package chip.platform;

import android.content.Context;

public class NsdManagerServiceBrowser {
  final Context context;

  public NsdManagerServiceBrowser(Context context) {
    this.context = context;
  }
}
