// Stand-in for the Niagara host API (javax.baja.job): plain, single-VM, called members only.
package javax.baja.job;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A job whose work is run(cx). */
public abstract class BSimpleJob extends BJob
{
  public static final Type TYPE = Sys.loadType(BSimpleJob.class);

  public abstract void run(Context cx) throws Exception;

  @Override
  public void doRun(Context cx) throws Exception { run(cx); }
}
