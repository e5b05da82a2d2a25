/*
 * Carries two job inputs as component slots: a target ord that defaults to BOrd.NULL and a
 * free-text parameter string that defaults to empty. The constructors fill both slots, and the
 * component keeps itself out of the nav tree.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
	@NiagaraProperty(name = "targetOrd", type = "BOrd", defaultValue = "BOrd.NULL"),
	@NiagaraProperty(name = "params", type = "String", defaultValue = "")
})
public class BNanoSetShortAddressJobParam extends BComponent
{
//region /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ */
//@formatter:off

	public static final Property targetOrd = newProperty(0, BOrd.NULL, null);
	public BOrd getTargetOrd() { return (BOrd)get(targetOrd); }
	public void setTargetOrd(BOrd v) { set(targetOrd, v, null); }

	public static final Property params = newProperty(0, "", null);
	public String getParams() { return getString(params); }
	public void setParams(String v) { setString(params, v, null); }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoSetShortAddressJobParam.class);
  
  /**
   * Is this BComponent a node in the Nav tree view.
   */
  @Override
  public boolean isNavChild(){ return false; }

//@formatter:on
//endregion /*+ ------------ END BAJA AUTO GENERATED CODE ------------ */

	public BNanoSetShortAddressJobParam()
	{
	}

	public BNanoSetShortAddressJobParam(BOrd targetOrd)
	{
		// Delegates with an empty string, so the params slot ends up holding its default value.
		this(targetOrd, "");
	}

	public BNanoSetShortAddressJobParam(BOrd targetOrd, String text)
	{
		// A null ord is skipped, which leaves targetOrd at its BOrd.NULL default rather than
		// writing null into the slot.
		if (targetOrd != null) setTargetOrd(targetOrd);
		setParams(text);
	}
}
