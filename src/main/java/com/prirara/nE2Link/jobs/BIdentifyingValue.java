/*
 * Describes one test for whether a component already stands for a discovered object: a slot name,
 * literal or scripted, and an expected value, literal or scripted. matches resolves both against
 * the candidate through ScriptHelper and compares them with its sameValue rules.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One identifying value: the slot of a component ("propName", or a script giving it) must hold
 * the literal "value", or the result of "script" for the discovered object when there is one.
 */
@NiagaraType
@NiagaraProperties({
  // Plain slot names and scripts both work here; a script is evaluated against the candidate and
  // its text becomes the slot name.
  @NiagaraProperty(name = "propName", type = "String", defaultValue = "\"\""),
  @NiagaraProperty(name = "script", type = "String", defaultValue = "\"\"")
})
public class BIdentifyingValue
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property propName = newProperty(0, "", null);
  public String getPropName() { return getString(propName); }
  public void setPropName(String v) { setString(propName, v, null); }

  public static final Property script = newProperty(0, "", null);
  public String getScript() { return getString(script); }
  public void setScript(String v) { setString(script, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIdentifyingValue.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BIdentifyingValue()
  {
  }

  /**
   * @param value the literal to compare with, held as the dynamic property "value"; null with a
   *              script.
   */
  public BIdentifyingValue(String propName, String script, BValue value)
  {
    setPropName(propName);
    setScript(script);
    // Without a value and with an empty script, get("value") later returns null, and this
    // identifying value then never matches.
    if (value != null) add("value", value);
  }

  /**
   * @return whether the component holds this value for the candidate.
   */
  public boolean matches(BComponent component, BComponent candidate)
  {
    String name = getPropName();
    // Example: "={DiscoveredType}_{ShortAddress}" with keys ControlGear and 5 gives the slot name
    // "ControlGear_5".
    if (ScriptHelper.isScript(name)) name = ScriptHelper.evaluate(name, candidate).toString();
    // A non-empty script wins over the literal; a script that is a single reference keeps the
    // key's own type, so numbers compare numerically.
    BValue expected = getScript().isEmpty() ? get("value") : ScriptHelper.evaluate(getScript(), candidate);
    // The name is escaped because slot names are stored escaped; a missing slot gives null, which
    // never matches.
    return ScriptHelper.sameValue(component.get(SlotPath.escape(name)), expected);
  }
}
