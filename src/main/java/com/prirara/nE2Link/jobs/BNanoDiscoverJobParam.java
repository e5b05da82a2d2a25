/*
 * Carries a discover job's settings as properties, so they are kept and copied with the job; it
 * hides itself from the navigation tree.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Parameters of a discover job: the component to discover on, how long the device may take to
 * start its discovery and how long to finish it.
 */
@NiagaraType
@NiagaraProperties({
  // BOrd.NULL by default, so a param built with the no-argument or a null-ORD constructor has no
  // target until one is set.
  @NiagaraProperty(name = "targetOrd", type = "BOrd", defaultValue = "BOrd.NULL"),
  @NiagaraProperty(name = "discoveryStartTimeout", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(30)"),
  @NiagaraProperty(name = "discoveryFinishTimeout", type = "BRelTime", defaultValue = "BRelTime.makeMinutes(15)")
})
public class BNanoDiscoverJobParam
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property targetOrd = newProperty(0, BOrd.NULL, null);
  public BOrd getTargetOrd() { return (BOrd)get(targetOrd); }
  public void setTargetOrd(BOrd v) { set(targetOrd, v, null); }

  public static final Property discoveryStartTimeout = newProperty(0, BRelTime.makeSeconds(30), null);
  public BRelTime getDiscoveryStartTimeout() { return (BRelTime)get(discoveryStartTimeout); }
  public void setDiscoveryStartTimeout(BRelTime v) { set(discoveryStartTimeout, v, null); }

  public static final Property discoveryFinishTimeout = newProperty(0, BRelTime.makeMinutes(15), null);
  public BRelTime getDiscoveryFinishTimeout() { return (BRelTime)get(discoveryFinishTimeout); }
  public void setDiscoveryFinishTimeout(BRelTime v) { set(discoveryFinishTimeout, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoDiscoverJobParam.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public boolean isNavChild() { return false; }

  // Gives every property its default, as when the type system creates an instance.
  public BNanoDiscoverJobParam()
  {
  }

  public BNanoDiscoverJobParam(BOrd targetOrd)
  {
    // A null ORD leaves the default BOrd.NULL in place, so the property always holds an ORD.
    if (targetOrd != null) setTargetOrd(targetOrd);
  }
}
