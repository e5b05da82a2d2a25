/*
 * Exposes two actions that each build a job from the action parameter, hand it to the station's
 * job service and return the ord the job service gives back for it. Calling submitBackupJob or
 * submitRestoreJob invokes the action, and the framework routes it to the matching do method
 * below.
 */
package com.prirara.nE2Link.services;

import com.prirara.nE2Link.jobs.backup.BNanoBackupJob;
import com.prirara.nE2Link.jobs.backup.BNanoBackupParam;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreJob;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreParam;

import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The station service of the module: it submits the module's jobs on the nE2 devices to the job
 * service and returns the ord of each job. Its Workbench view is BNe2LinkServiceView.
 */
@NiagaraType
@NiagaraActions({
  @NiagaraAction(name = "submitBackupJob", parameterType = "BNanoBackupParam", defaultValue = "new BNanoBackupParam()", returnType = "BOrd"),
  @NiagaraAction(name = "submitRestoreJob", parameterType = "BNanoRestoreParam", defaultValue = "new BNanoRestoreParam()", returnType = "BOrd")
})
public class BNe2LinkService
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Action submitBackupJob = newAction(0, new BNanoBackupParam(), null);
  // Returns the ord produced by doSubmitBackupJob, cast from the action's result.
  public BOrd submitBackupJob(BNanoBackupParam parameter) { return (BOrd)invoke(submitBackupJob, parameter, null); }

  public static final Action submitRestoreJob = newAction(0, new BNanoRestoreParam(), null);
  public BOrd submitRestoreJob(BNanoRestoreParam parameter) { return (BOrd)invoke(submitRestoreJob, parameter, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNe2LinkService.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BOrd doSubmitBackupJob(BNanoBackupParam param, Context cx)
  {
    // The job service is looked up on every call rather than cached.
    BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
    // A new job is built from the parameter for each submission, and the returned ord identifies
    // that one job.
    return jobService.submit(new BNanoBackupJob(param), cx);
  }

  public BOrd doSubmitRestoreJob(BNanoRestoreParam param, Context cx)
  {
    BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
    // Follows the same steps as the backup action, but with a restore job.
    return jobService.submit(new BNanoRestoreJob(param), cx);
  }
}
