/*
 * A manager view that shows, for each DALI component below the target, which of sixteen groups it
 * belongs to. Every group column reads the same "groups" slot of a row and shows one bit of its
 * numeric value, and a last column shows the whole value. The model limits which component types
 * are listed and leaves out components whose library origin is the device folder; the controller
 * hides the new command. Adding is limited to three DALI library names.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.BNanoStatusNumeric;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BImage;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(agent=@AgentOn(types="nE2Link:NanoComponent"))
public class BDaliGroupsManager extends BSharedManager {
  @Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDaliGroupsManager.class);
  
  public BDaliGroupsManager() {
    typeIdsList = new ArrayList<>();
    // Library names this view offers for adding components.
    typeNanoNameForAdd = new String[] {"Library.DALI.ControlGear", "Library.DALI.DT8_CCT", "Library.DALI.DT8_RGBW"};
  }
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  public void doLoadValue(BObject obj, Context cx) {
    // After the base load, the table's container is pointed at the target component.
    super.doLoadValue(obj, cx);
    {
      getModel().getTable().setContainer(getTarget());
    }
  }

  protected MgrModel makeModel()
  {
    return new DataPointModel(this);
  }
  
  protected MgrController makeController()
  {
    return new DataPointController(this);
  }

  class DataPointController extends BSharedManager.PointController
  {
    public DataPointController(BPointManager manager)
    {
      super(manager);

      // Flags 0 hide the new command in this view.
      newCommand.setFlags(0);

      createLibraryIdsList();
    }
  }

  class DataPointModel extends BSharedManager.PointModel
  {
    public DataPointModel(BDaliGroupsManager manager)
    {
      super(manager);
    }

    protected String makeTableTitle()
    {
      return BDaliGroupsManager.TYPE.getDisplayName(null);
    }

    public Type getBaseNewType()
    {
      return BNanoApplication.TYPE;
    }

    public Type[] getIncludeTypes()
    {
      return new Type[] { BNanoFolder.TYPE, BNanoComponent.TYPE, BNanoApplication.TYPE };
    }

    /**
     * A BNanoComponent from the device-folder library is excluded; every other component is judged
     * by the base model.
     */
    protected boolean isGoodComponent(BNanoBaseComponent comp) {
      if ((comp instanceof BNanoComponent) && (comp.getOriginNameFromLibrary().equals("Library.Core.DeviceFolder"))) {
        return false;
      }
      return super.isGoodComponent(comp);
    }

    /**
     * Sixteen bit columns read the same "groups" slot, column n showing bit n, followed by one
     * column with the full value.
     */
    protected MgrColumn[] makeColumns()
    {
      return new MgrColumn[] {
    		  new MgrColumn.Name(), 
    		  new NanoBitPropColumn("Group 0", "groups", "valueValueToString, valueToString, toString", 4, 0), 
    		  new NanoBitPropColumn("Group 1", "groups", "valueValueToString, valueToString, toString", 4, 1), 
    		  new NanoBitPropColumn("Group 2", "groups", "valueValueToString, valueToString, toString", 4, 2), 
    		  new NanoBitPropColumn("Group 3", "groups", "valueValueToString, valueToString, toString", 4, 3), 
    		  new NanoBitPropColumn("Group 4", "groups", "valueValueToString, valueToString, toString", 4, 4), 
    		  new NanoBitPropColumn("Group 5", "groups", "valueValueToString, valueToString, toString", 4, 5), 
    		  new NanoBitPropColumn("Group 6", "groups", "valueValueToString, valueToString, toString", 4, 6), 
    		  new NanoBitPropColumn("Group 7", "groups", "valueValueToString, valueToString, toString", 4, 7), 
    		  new NanoBitPropColumn("Group 8", "groups", "valueValueToString, valueToString, toString", 4, 8), 
    		  new NanoBitPropColumn("Group 9", "groups", "valueValueToString, valueToString, toString", 4, 9), 
    		  new NanoBitPropColumn("Group 10", "groups", "valueValueToString, valueToString, toString", 4, 10), 
    		  new NanoBitPropColumn("Group 11", "groups", "valueValueToString, valueToString, toString", 4, 11), 
    		  new NanoBitPropColumn("Group 12", "groups", "valueValueToString, valueToString, toString", 4, 12), 
    		  new NanoBitPropColumn("Group 13", "groups", "valueValueToString, valueToString, toString", 4, 13), 
    		  new NanoBitPropColumn("Group 14", "groups", "valueValueToString, valueToString, toString", 4, 14), 
    		  new NanoBitPropColumn("Group 15", "groups", "valueValueToString, valueToString, toString", 4, 15),    
    		  new NanoPropColumn("Groups", "groups", "valueValueToString, valueToString, toString", 3), 
      };
    }
  }

  /**
   * Table column that reads one slot from each row and shows a single bit of its numeric value as
   * "true" or "--". The editor it offers is null.
   */
  static class NanoBitPropColumn
  extends MgrColumn
{
	/**
	 * Lexicon key pattern: the first %s is the view name and the second the column caption, both
	 * escaped with SlotPath.escape.
	 */
	private static String SLOT_CAPTION_FORMAT_LEX_KEY = "CustomTableView.%s.slotCaption%s";

private static Lexicon LEX = Lexicon.make(BSharedManager.class);

private static String DEFAULT_ICON = "module://nE2Link/rc/icons/mgr/object.png";

String slotName;
BFormat[] slotValueFormats;
String extTypeRegEx;
Integer bitNo;

NanoBitPropColumn(String slotCaption, String slotName, String slotInfo, int flags, int number)
{
  // Delegates with no extension type pattern and the default icon.
  this(slotCaption, slotName, slotInfo, null, flags, BImage.make(DEFAULT_ICON), number);
}

NanoBitPropColumn(String slotCaption, String slotName, String slotInfo, String extTypeRegEx, int flags, BImage colIcon, int number) {
  super(slotCaption, flags, colIcon);
  this.slotName = slotName;
  this.extTypeRegEx = extTypeRegEx;
  this.bitNo = number;

  // One format is built per comma-separated entry, trimmed. For slot "groups" and
  // "valueValueToString, valueToString, toString" this gives "%groups.valueValueToString%",
  // "%groups.valueToString%" and "%groups.toString%"; null or empty slotInfo gives just
  // "%groups%".
  if ((slotInfo == null) || (slotInfo.isEmpty())) {
    this.slotValueFormats = new BFormat[] { BFormat.make("%" + slotName + "%") };
  }
  else {
    String[] slotPaths = slotInfo.split(",");
    this.slotValueFormats = new BFormat[slotPaths.length];
    for (int i = 0; i < slotPaths.length; i++)
      this.slotValueFormats[i] = BFormat.make("%" + slotName + "." + slotPaths[i].trim() + "%");
  }
}
    
  public String getDisplayName()
  {
    String slotCaption = super.getDisplayName();
    // Looks the caption up in the BSharedManager lexicon and falls back to the raw caption when no
    // entry exists.
    return LEX.get(String.format(SLOT_CAPTION_FORMAT_LEX_KEY, new Object[] { SlotPath.escape("SharedManagerView"), SlotPath.escape(slotCaption) }), slotCaption);
  }

  public Object get(Object rowObject)
  {
    String effectiveSlotNameOnHost = getEffectiveSlotName(rowObject);
    // Reads the slot by its effective name from the row; a null name gives a null value.
    return (effectiveSlotNameOnHost != null) ? ((BComplex)rowObject).get(effectiveSlotNameOnHost) : null;
  }

  public String toDisplayString(Object rowObject, Object value, Context cx)
  {
    if(value instanceof BNanoStatusNumeric){
    	// The numeric value is cast to int, dropping any fraction. For value 10 (binary 1010), bit
    	// 1 gives (10 >> 1) & 1 = 1, shown as "true", while bit 2 gives 0, shown as "--".
    	Integer val = (int)((BNanoStatusNumeric)value).getValue();
    	return (((val >> this.bitNo)&1) == 1)?"true":"--";
    }
    // Values that are not BNanoStatusNumeric are shown with toString.
    return value.toString();
  }

  /**
   * With no extension pattern the slot name is used as is; otherwise the row, if it is a
   * BNanoBaseComponent, resolves which host slot holds that name, and any other row gives null.
   */
  protected String getEffectiveSlotName(Object rowObject)
  {
    if ((extTypeRegEx == null) || (extTypeRegEx.isEmpty())) {
      return slotName;
    }
    if ((rowObject instanceof BNanoBaseComponent)) {
      return ((BNanoBaseComponent)rowObject).getHostNameForExtensionSlot(extTypeRegEx, slotName);
    }
    return null;
  }
  /**
   * Returns null, so this column supplies no editor.
   */
  public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor)
  throws Exception
{
  return null;
}
}
}
