// Stand-in for the Niagara host API (javax.baja.job): plain, single-VM, called members only.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Holds submitted jobs as children ("job1", "job2"...) and runs each on its own thread. */
public class BJobService extends BComponent
{
  public static final Type TYPE = Sys.loadType(BJobService.class);

  /** Adds the job, starts it and returns its ord (station:|slot:... when mounted). */
  public BOrd submit(BJob job, Context cx)
  {
    synchronized (this)
    {
      String name = "job" + (++count);
      while (getSlot(name) != null) name = "job" + (++count);
      add(name, job, 0, cx);
    }
    job.start(cx);
    return job.ord();
  }

  @Override
  public Type getType() { return TYPE; }

  private int count;
}
