/*
 * Keeps the gRPC current Context in a per-thread slot. doAttach stores the new context and returns
 * the prior one, which callers pass back to detach as toRestore to unwind nested attaches.
 */
package ads.banner;

import io.grpc.Context;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A ThreadLocal based context storage implementation. */
public final class ThreadLocalContextStorage extends io.grpc.Context.Storage {
  public static final Logger LOG = Logger.getLogger(ThreadLocalContextStorage.class.getName());

  public static final ThreadLocal<Context> CURRENT_CONTEXT = new ThreadLocal<Context>();

  @Override
  public Context current() {
    Context current = CURRENT_CONTEXT.get();
    // An empty slot reads as Context.ROOT.
    return current == null ? Context.ROOT : current;
  }

  @Override
  public void detach(Context toDetach, Context toRestore) {
    if (current() != toDetach) {
      LOG.log(
          Level.SEVERE,
          "Context was not attached when detaching",
          new Throwable().fillInStackTrace());
    }
    // ROOT is stored as null, which current() maps back to ROOT; a mismatch above is only logged,
    // and the restore still happens.
    if (toRestore != Context.ROOT) {
      CURRENT_CONTEXT.set(toRestore);
    } else {
      CURRENT_CONTEXT.set(null);
    }
  }

  @Override
  public Context doAttach(Context toAttach) {
    Context current = current();
    CURRENT_CONTEXT.set(toAttach);
    return current;
  }
}
