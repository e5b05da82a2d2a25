/*
 * Exposes three actions that each wrap their parameter in a job (discovery, recipe execution,
 * short address setting) and hand that job to the station's job service. Calling an action method
 * goes through invoke, which dispatches to the matching do method. That method looks up
 * BJobService, builds the job from the parameter and returns the ord that submit yields. If the
 * service lookup gives null, the method returns null and creates no job.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJob;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;
import com.prirara.nE2Link.jobs.BNanoSetShortAddressJob;
import com.prirara.nE2Link.jobs.BNanoSetShortAddressJobParam;

import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraActions({
  // Each action defaults to a fresh parameter object and returns a BOrd, which is the ord of the
  // submitted job so the caller can follow it.
  @NiagaraAction(
    name = "submitDiscoverJob",
    parameterType = "BNanoDiscoverJobParam",
    defaultValue = "new BNanoDiscoverJobParam()",
    returnType = "BOrd"
  ),
  @NiagaraAction(
    name = "submitRecipeExecutorJob",
    parameterType = "BNanoRecipeExecutorJobParam",
    defaultValue = "new BNanoRecipeExecutorJobParam()",
    returnType = "BOrd"
  ),
  @NiagaraAction(
    name = "submitSetShortAddressJob",
    parameterType = "BNanoSetShortAddressJobParam",
    defaultValue = "new BNanoSetShortAddressJobParam()",
    returnType = "BOrd"
  )
})
public class BNanoDiscoverExtension
  extends BNanoExtension
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Action "submitDiscoverJob"

  /**
   * Slot for the {@code submitDiscoverJob} action.
   * @see #submitDiscoverJob(BNanoDiscoverJobParam parameter)
   */
  public static final Action submitDiscoverJob = newAction(0, new BNanoDiscoverJobParam(), null);

  /**
   * Invoke the {@code submitDiscoverJob} action.
   * @see #submitDiscoverJob
   */
  public BOrd submitDiscoverJob(BNanoDiscoverJobParam parameter) { return (BOrd)invoke(submitDiscoverJob, parameter, null); }

  //endregion Action "submitDiscoverJob"

  //region Action "submitRecipeExecutorJob"

  /**
   * Slot for the {@code submitRecipeExecutorJob} action.
   * @see #submitRecipeExecutorJob(BNanoRecipeExecutorJobParam parameter)
   */
  public static final Action submitRecipeExecutorJob = newAction(0, new BNanoRecipeExecutorJobParam(), null);

  /**
   * Invoke the {@code submitRecipeExecutorJob} action.
   * @see #submitRecipeExecutorJob
   */
  public BOrd submitRecipeExecutorJob(BNanoRecipeExecutorJobParam parameter) { return (BOrd)invoke(submitRecipeExecutorJob, parameter, null); }

  //endregion Action "submitRecipeExecutorJob"

  //region Action "submitSetShortAddressJob"

  /**
   * Slot for the {@code submitSetShortAddressJob} action.
   * @see #submitSetShortAddressJob(BNanoSetShortAddressJobParam parameter)
   */
  public static final Action submitSetShortAddressJob = newAction(0, new BNanoSetShortAddressJobParam(), null);

  /**
   * Invoke the {@code submitSetShortAddressJob} action.
   * @see #submitSetShortAddressJob
   */
  public BOrd submitSetShortAddressJob(BNanoSetShortAddressJobParam parameter) { return (BOrd)invoke(submitSetShortAddressJob, parameter, null); }

  //endregion Action "submitSetShortAddressJob"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // Type registration; every slot above is resolved against this type.
  public static final Type TYPE = Sys.loadType(BNanoDiscoverExtension.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BOrd doSubmitDiscoverJob(BNanoDiscoverJobParam param, Context context)
  {
    // The service is looked up again on every call rather than cached, so a job service added or
    // removed later is picked up.
    BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
    if (jobService == null)
    {
      return null;
    }

    // The job is built from the caller's parameter as given; this method does not check it before
    // submitting.
    BNanoDiscoverJob nanoDiscoverJob = new BNanoDiscoverJob(param);
    return jobService.submit(nanoDiscoverJob, context);
  }

  public BOrd doSubmitSetShortAddressJob(BNanoSetShortAddressJobParam param, Context context)
  {
    // Same lookup and null guard as the discover action; a null service yields a null ord.
    BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
    if (jobService == null)
    {
      return null;
    }

    // The short address job gets the parameter unchanged; submit returns the ord under which the
    // job service tracks it.
    BNanoSetShortAddressJob nanoSetShortAddressJob = new BNanoSetShortAddressJob(param);
    return jobService.submit(nanoSetShortAddressJob, context);
  }

  public BOrd doSubmitRecipeExecutorJob(BNanoRecipeExecutorJobParam param, Context context)
  {
    // Same lookup and null guard as the other two actions, so all three behave alike when no
    // service is present.
    BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
    if (jobService == null)
    {
      return null;
    }

    // The recipe executor job is submitted with the caller's context, and its ord is passed back
    // through the action's return value.
    BNanoRecipeExecutorJob nanoRecipeExecutorJob = new BNanoRecipeExecutorJob(param);
    return jobService.submit(nanoRecipeExecutorJob, context);
  }
}
