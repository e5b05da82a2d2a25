/*
 * Runs as a job over the copied discovered objects and recipes held in its params. For each object
 * it picks the first recipe of the object's type, turns every recipe action into a JSON string
 * with argument, invokes the target's nano action of the same name with it, and then reports
 * progress. Objects without a recipe are logged and skipped, while a missing nano action ends the
 * whole job.
 */
package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BNanoAction;
import com.tridium.json.JSONObject;

import javax.baja.job.BSimpleJob;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Adds discovered objects: for each one, runs the device actions of the recipe of its type on the
 * discovery target, so that the device creates the component (which then reaches the tree).
 * <br><br>
 * A recipe action runs as the target's nano action of that name, with one argument: a JSON
 * object of the action's values, scripts evaluated for the object, e.g.
 * {"Type":"Library.DALI.ControlGear","Name":"ControlGear_5","ShortAddress":5}.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "params", type = "BNanoRecipeExecutorJobParam", defaultValue = "new BNanoRecipeExecutorJobParam()")
})
public class BNanoRecipeExecutorJob
  extends BSimpleJob
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property params = newProperty(0, new BNanoRecipeExecutorJobParam(), null);
  public BNanoRecipeExecutorJobParam getParams() { return (BNanoRecipeExecutorJobParam)get(params); }
  public void setParams(BNanoRecipeExecutorJobParam v) { set(params, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipeExecutorJob.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoRecipeExecutorJob()
  {
  }

  public BNanoRecipeExecutorJob(BNanoRecipeExecutorJobParam params)
  {
    setParams(params);
  }

  // Uses one target for all objects, taken from the recipes, and handles the objects in slot
  // order.
  @Override
  public void run(Context cx) throws Exception
  {
    BNanoRecipes recipes = getParams().getRecipes();
    // The cast requires the ORD to resolve to a BNanoBaseComponent, otherwise run fails with
    // ClassCastException.
    BNanoBaseComponent target = (BNanoBaseComponent) recipes.getTargetOrd().get(Sys.getStation());
    BDiscoveredNanoObject[] objects = getParams().getDiscoveredObjects().getChildren(BDiscoveredNanoObject.class);
    log().start(LEX.getText("NanoRecipe.start", new Object[] {objects.length, target.getSlotPath()}));
    // isAlive is checked before each object, so a cancelled job stops between objects, never
    // partway through one object's actions.
    for (int i = 0; i < objects.length && isAlive(); i++)
    {
      BNanoRecipe recipe = null;
      // The first recipe in slot order whose type matches wins; later recipes of the same type are
      // never used.
      for (int r = 0; r < recipes.length() && recipe == null; r++)
      {
        if (recipes.getItem(r).isValidFor(objects[i])) recipe = recipes.getItem(r);
      }
      // an object of a type without recipe cannot be added; the others still are
      if (recipe == null)
      {
        log().message(LEX.getText("NanoRecipe.noRecipe", new Object[] {objects[i].get(BNanoRecipe.TYPE_KEY)}));
        continue;
      }
      BNanoRecipeActions actions = recipe.getRecipeActions();
      for (int a = 0; a < actions.length(); a++)
      {
        BNanoRecipeAction action = actions.getItem(a);
        // The action name must be a key of the target's nanoActionsByName map; the lookup is by
        // exact name.
        Property actionProp = target.nanoActionsByName.get(action.getActionName());
        if (actionProp == null)
        {
          // Throwing here ends the job; actions already invoked for this object and earlier ones
          // stay done.
          throw new LocalizableRuntimeException(MODULE, "NanoRecipe.noAction", new Object[] {action.getActionName()});
        }
        ((BNanoAction) target.get(actionProp)).invoke(target, BString.make(argument(action, objects[i])));
      }
      // Integer progress: with 3 objects the steps are 33, 66 and 100; skipped objects do not
      // advance it.
      progress((i + 1) * 100 / objects.length);
    }
  }

  /**
   * @return the argument of a recipe action for a discovered object: the JSON object of the
   * action's values (its identifying values left out), scripts evaluated for the object.
   */
  static String argument(BNanoRecipeAction action, BDiscoveredNanoObject object)
  {
    // Each call builds a new JSON object, so one action gives different arguments for different
    // objects.
    JSONObject argument = new JSONObject();
    for (Property p : action.getDynamicPropertiesArray())
    {
      BValue value = action.get(p);
      // Identifying values serve only the existence check, so they never reach the device.
      if (value instanceof BIdentifyingValues) continue;
      // A script is evaluated with the discovered object as source; a single-reference script
      // keeps the key's type, e.g. a BInteger 5 becomes the JSON number 5.
      if (ScriptHelper.isScript(value.toString())) value = ScriptHelper.evaluate(value.toString(), object);
      // Slot names are escaped, so unescaping restores the original key, e.g. "Short$20Address"
      // back to "Short Address".
      argument.put(SlotPath.unescape(p.getName()), toJson(value));
    }
    return argument.toString();
  }

  private static Object toJson(BValue value)
  {
    // Integer types are tested before BNumber because BInteger and BLong are BNumbers too; this
    // keeps 5 from becoming 5.0.
    if (value instanceof BBoolean) return ((BBoolean) value).getBoolean();
    if (value instanceof BInteger || value instanceof BLong) return ((BNumber) value).getLong();
    if (value instanceof BNumber) return ((BNumber) value).getDouble();
    // Any other value, including BString and enums, is sent as its text.
    return value.toString();
  }

  // Text for the log messages and the exception comes from this module's lexicon.
  private static final Lexicon LEX = Lexicon.make(BNanoRecipeExecutorJob.class);
  private static final String MODULE = LEX.module.getModuleName();
}
