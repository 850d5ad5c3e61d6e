// Stand-in for the Matter SDK's DiagnosticDataProviderImpl: the stand-in has no radio, so it only keeps its context.
package chip.platform;

import android.content.Context;

public class DiagnosticDataProviderImpl {
  final Context context;

  public DiagnosticDataProviderImpl(Context context) {
    this.context = context;
  }
}
