// Stand-in for the Niagara host API (javax.baja.job): plain, single-VM, called members only.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A task run by BJobService on its own thread: doRun(cx), then state success, failed (exception)
 * or canceled (after cancel()), with endTime set.
 */
public abstract class BJob extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY | Flags.TRANSIENT, BJobState.unknown, null);
  public static final Property progress = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);
  public static final Property startTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Action cancel = newAction(0, null);
  public static final Type TYPE = Sys.loadType(BJob.class);

  public BJobState getJobState() { return (BJobState) get(jobState); }
  public int getProgress() { return getInt(progress); }

  public void progress(int percent) { setInt(progress, percent, null); }

  /** True while running and not asked to cancel. */
  public boolean isAlive() { return getJobState() == BJobState.running; }

  public JobLog log() { return log; }

  public void cancel() { invoke(cancel, null, null); }

  /** Asks a running job to stop: state canceling, its thread interrupted. */
  public void doCancel(Context cx)
  {
    if (!isAlive()) return;
    set(jobState, BJobState.canceling, cx);
    Thread t = thread;
    if (t != null) t.interrupt();
  }

  /** Runs the job: submits it to the job service, or runs it again if it is already there. */
  public BOrd doSubmit(Context cx)
  {
    if (getParent() == null) return ((BJobService) Sys.getService(BJobService.TYPE)).submit(this, cx);
    start(cx);
    return ord();
  }

  /** The work, called on the job's thread. */
  public void doRun(Context cx) throws Exception {}

  BOrd ord() { return isMounted() ? getNavOrd() : getSlotPathOrd(); }

  synchronized void start(Context cx)
  {
    Thread prev = thread;
    if (prev != null && prev != Thread.currentThread())
    {
      try { prev.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
    set(startTime, BAbsTime.now(), cx);
    set(endTime, BAbsTime.NULL, cx);
    progress(0);
    set(jobState, BJobState.running, cx);
    thread = new Thread(() -> {
      BJobState end;
      try
      {
        doRun(cx);
        end = getJobState() == BJobState.canceling ? BJobState.canceled : BJobState.success;
      }
      catch (Throwable e)
      {
        end = getJobState() == BJobState.canceling ? BJobState.canceled : BJobState.failed;
        if (end == BJobState.failed) log.failed("Job failed", e);
      }
      if (end == BJobState.success) progress(100);
      set(endTime, BAbsTime.now(), null);
      set(jobState, end, null);
    }, "Job " + getName());
    thread.setDaemon(true);
    thread.start();
  }

  private final JobLog log = new JobLog();
  private volatile Thread thread;
}
