/*
 * Loads a BDynamicChoice into a drop-down whose list holds the tags of the choice's range. On
 * save, the text is first looked up as a tag of that range, then parsed as a numeric key. Either
 * way the result keeps the range taken at load time.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.InvalidEnumException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextDropDown;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Field editor of a BDynamicChoice: a drop-down of the tags of its range, whose text may also be
 * a key typed in. Saving gives the choice of that tag, else of that key, bound to the range.
 */
@NiagaraType
public class BDynamicChoiceFE
  extends BWbFieldEditor
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicChoiceFE.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BDynamicChoiceFE()
  {
    setContent(dropDown);
  }

  public BTextDropDown getFEWidget()
  {
    return dropDown;
  }

  @Override
  protected void doLoadValue(BObject value, Context cx)
  {
    BDynamicChoice choice = (BDynamicChoice) value;
    // Stored for doSaveValue, which needs the range to resolve the text.
    range = choice.getRange();
    dropDown.getList().removeAllItems();
    // A choice without a range gives an empty list, and only a typed number can then be saved.
    BSimple[] keys = range == null ? new BSimple[0] : range.getKeys();
    int selected = -1;
    for (int i = 0; i < keys.length; i++)
    {
      dropDown.getList().addItem(range.getTag(keys[i]));
      // Marks the entry whose key equals the choice's key; with no match the index stays -1, so
      // nothing is selected.
      if (keys[i].equals(choice.getKey())) selected = i;
    }
    dropDown.setSelectedIndex(selected);
    // The editor text is set after the selection, so it ends up as the choice's display tag.
    dropDown.getEditor().setText(choice.getDisplayTag(cx));
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx) throws Exception
  {
    String text = dropDown.getEditor().getText().trim();
    try
    {
      // Tags are held escaped, so the typed text is escaped before lookup; a text that is a tag
      // wins even if it is also a number.
      if (range != null) return range.getChoiceForTag(SlotPath.escape(text));
    }
    catch (InvalidEnumException e)
    {
      // not a tag of the range: a key
    }
    try
    {
      // A text that is not a tag is read as a key, e.g. "3" gives key 3.0 in the same range.
      return BDynamicChoice.make(BDouble.make(Double.parseDouble(text)), range);
    }
    catch (NumberFormatException e)
    {
      // Text that is neither a tag nor a number, such as "abc", cannot be saved.
      throw new CannotSaveException("Not a choice: " + text);
    }
  }

  @Override
  public void setReadonly(boolean readonly)
  {
    super.setReadonly(readonly);
    // Both the list and typing are turned off, so a read-only editor cannot change the text.
    dropDown.setDropDownEnabled(!readonly);
    dropDown.getEditor().setEditable(!readonly);
  }

  private final BTextDropDown dropDown = new BTextDropDown();
  private BDynamicChoiceRange range;
}
