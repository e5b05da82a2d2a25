/*
 * Carries a refresh request as a struct holding a target mask, a source component and a reason,
 * built only through the make factories. Calling raise writes one fine-level line to the shared
 * "nE2Link" logger. The targets and source stay readable through the getters for code that
 * receives the notification. The three values are plain Java fields, not slots.
 */
package com.prirara.nE2Link.notifications;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Asks the open views of a component (nav tree, wire sheet, property sheet) to refresh. Raising
 * it fires the "refresh" notice to the views that listen on this module's logger.
 */
@NiagaraType
public class BRefreshNotification
  extends BStruct
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRefreshNotification.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static BRefreshNotification make(BRefreshTargets targets, BComponent source)
  {
    // The two-argument form passes an empty reason, so the logged line simply ends after the
    // source path.
    return make(targets, source, "");
  }

  public static BRefreshNotification make(BRefreshTargets targets, BComponent source, String reason)
  {
    BRefreshNotification notification = new BRefreshNotification();
    notification.targets = targets;
    notification.source = source;
    notification.reason = reason;
    return notification;
  }

  public void raise(Context cx)
  {
    // The supplier builds the text only when fine logging is enabled. A null source is printed as
    // "null" rather than dereferenced.
    LOGGER.fine(() -> "refresh " + targets + " of " + (source == null ? null : source.getSlotPath()) + " " + reason);
  }

  public BRefreshTargets getTargets()
  {
    return targets;
  }

  public BComponent getSource()
  {
    return source;
  }

  private static final Logger LOGGER = Logger.getLogger("nE2Link");
  private BRefreshTargets targets;
  private BComponent source;
  private String reason;
}
