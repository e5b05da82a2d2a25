/*
 * Defines the parameterless action value that hands an invocation of its slot to the owning
 * component's device extension and turns any non-ok controller response into an exception. Typed
 * subclasses change only the parameter type and default and inherit invoke.
 */
package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BAction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Value of a nano action slot without parameter. Invoking it runs the action of that slot on the
 * controller; a refused action throws.
 */
@NiagaraType
public class BNanoAction
  extends BAction
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoAction.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public Type getParameterType()
  {
    // A null parameter type makes the slot parameterless; subclasses override this together with
    // the default.
    return null;
  }

  @Override
  public BValue getParameterDefault()
  {
    return null;
  }

  @Override
  public Type getReturnType()
  {
    // Nothing goes back to the invoker, matching the null that invoke returns.
    return null;
  }

  @Override
  public BValue invoke(BComponent target, BValue arg)
  {
    // The target must be a BNanoBaseComponent; any other component fails here with a
    // ClassCastException.
    BNanoBaseComponent component = (BNanoBaseComponent) target;
    // The slot this action value sits in names what to run, arg is passed on as given (null when
    // parameterless), and no context is carried.
    BResponseResults results = component.getNe2DeviceExt().syncNanoInvocation(new BNanoInvocationArg(component, getPropertyInParent(), arg, null));
    if (results.getResponseCode() != BResponseCode.ok)
    {
      // The results' text becomes the failure message the invoker sees.
      throw new ActionInvokeException(results.toString());
    }
    return null;
  }
}
