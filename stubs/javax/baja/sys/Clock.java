// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Time and a timer thread that invokes actions later. */
public final class Clock
{
  private Clock() {}

  public static long millis() { return System.currentTimeMillis(); }

  /** Invokes {@code action} on {@code target} with {@code arg} after {@code delay}, on the timer thread. */
  public static Ticket schedule(BComponent target, BRelTime delay, Action action, BValue arg)
  {
    return new Ticket(TIMER.schedule(() -> {
      try { target.invoke(action, arg, null); }
      catch (RuntimeException e) { BComplex.warn("Scheduled action " + action + " failed", e); }
    }, delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  public static final class Ticket
  {
    Ticket(ScheduledFuture<?> f) { this.f = f; }

    public void cancel() { f.cancel(false); }

    private final ScheduledFuture<?> f;
  }

  private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });
}
