// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import java.util.concurrent.atomic.AtomicBoolean;
import javax.baja.job.BJob;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Subscriber;

/**
 * The discovered objects of a manager: a learn table whose rows are set with updateRoots and whose
 * columns come from makeColumns. setJob follows a job and calls jobComplete(job) once it is complete.
 */
public class MgrLearn
{
  public MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  public BLearnTable getTable()
  {
    if (table == null) table = makeTable();
    return table;
  }

  protected BLearnTable makeTable() { return new BLearnTable(this); }

  public MgrColumn[] getColumns()
  {
    if (columns == null) columns = makeColumns();
    return columns;
  }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  /** Shows these discovered objects; the columns are made again. */
  public void updateRoots(Object[] roots)
  {
    columns = makeColumns();
    getTable().setRows(roots);
  }

  public void setJob(BJob job)
  {
    AtomicBoolean done = new AtomicBoolean();
    Subscriber s = new Subscriber()
    {
      @Override
      public void event(BComponentEvent e)
      {
        if (job.getJobState().isComplete() && !done.getAndSet(true))
        {
          unsubscribeAll();
          jobComplete(job);
        }
      }
    };
    s.subscribe(job);
    s.event(null);
  }

  /** Called when the job set with setJob is complete. */
  public void jobComplete(BJob job) {}

  private final BAbstractManager manager;
  private BLearnTable table;
  private volatile MgrColumn[] columns;
}
