/*
 * Keeps the learn columns in a volatile array that starts empty and is replaced whenever a
 * discover or set-short-address job ends in success; makeColumns returns whatever array is
 * current. On completion the job's ColumnInfo list becomes NanoPropColumns, then the job's
 * BDiscoveredNanoObject children become the table roots. Any failure while reading the job is
 * logged as a warning rather than thrown.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoSetShortAddressJob;
import com.prirara.nE2Link.jobs.ColumnInfo;

import java.util.List;
import java.util.logging.Logger;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BLearnTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrLearn;

/**
 * The learn of a discovering manager: when its discover or set-short-address job has succeeded,
 * its BNanoLearnTable shows the job's columns and discovered objects, in the controller's order.
 */
abstract class NanoLearn extends MgrLearn
{
  /**
   * Set by the manager when it saw the job succeed.
   */
  public boolean jobComplete;

  NanoLearn(BAbstractManager manager)
  {
    super(manager);
  }

  @Override
  protected BLearnTable makeTable()
  {
    return new BNanoLearnTable(this);
  }

  @Override
  protected MgrColumn[] makeColumns()
  {
    return columns;
  }

  /**
   * Called by the manager and by the base learn once the job is complete; loading twice gives the
   * same rows.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void jobComplete(BJob job)
  {
    // Any state other than success changes nothing, so the last successful result stays in the
    // table.
    if (!BJobState.success.equals(job.getJobState())) return;
    try
    {
      List<ColumnInfo> infos;
      BDiscoveredNanoObjects objects;
      if (job instanceof BNanoDiscoverJob)
      {
        infos = (List<ColumnInfo>) ((BNanoDiscoverJob) job).getColumns(null);
        objects = ((BNanoDiscoverJob) job).getDiscoveredObjects();
      }
      else
      {
        // Every job that is not a discover job is cast as a set-short-address job; another job
        // type throws ClassCastException, which the catch logs.
        infos = (List<ColumnInfo>) ((BNanoSetShortAddressJob) job).getColumns(null);
        objects = ((BNanoSetShortAddressJob) job).getDiscoveredObjects();
      }
      // One column per ColumnInfo in the job's order, each built from caption, slot name and flags
      // with null as the third argument.
      MgrColumn[] cols = new MgrColumn[infos.size()];
      for (int i = 0; i < cols.length; i++)
        cols[i] = new BSharedManager.NanoPropColumn(infos.get(i).getCaption(), infos.get(i).getSlotName(), null, infos.get(i).getFlags());
      columns = cols;
      updateRoots(objects.getChildren(BDiscoveredNanoObject.class));
    }
    catch (Exception e)
    {
      LOGGER.warning("No discovered objects from " + job.getName() + ": " + e);
    }
  }

  /**
   * Volatile so an array assigned in jobComplete is seen by any thread that later calls
   * makeColumns; it starts empty, so a table made before any job has no columns.
   */
  private volatile MgrColumn[] columns = new MgrColumn[0];
  private static final Logger LOGGER = Logger.getLogger("nE2Link");
}
