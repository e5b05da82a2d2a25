/*
 * Lists trend-related components found under a Nano equipment, or under the application chosen
 * through the manager's current value. TrendsModel.load picks that base component, stores it in
 * realTarget, deep-resolves it through the shared PointModel, and keeps the rows the operator may
 * read. It then subscribes those rows and replaces the table contents. The table is a
 * BNanoMgrTable, whose own reload also reads realTarget, so load must set it first. The controller
 * clears the inherited New command's flags and adds a Clear Data Trends command.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoFolder;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BTrendsManager extends.
 * Brings in to view the Niagara Trends objects for a specific Nano component.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }, defaultAgent = AgentOn.Preference.PREFERRED))

public class BTrendsManager
  extends BSharedManager
{
  // Both inherited lists start empty.
  public BTrendsManager() {
    typeIdsList = new ArrayList<>();
    typeNanoNameForAdd = new String[0];
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrendsManager.class);
  
  // Clears every flag on the inherited New command and declares one extra manager command.
  class TrendController
      extends PointController
  {
    public final MgrController.MgrCommand clearTrendsData;

    public TrendController(BPointManager manager) {
      super(manager);
      newCommand.setFlags(0);
      clearTrendsData = new MgrController.MgrCommand(manager, "Clear Data Trends");
    }
  }
  
  protected BObject reloadComponent;
  
  /**
   * Makes the model for the trends point manager.
   */
  protected MgrModel makeModel()
  {
    return new TrendsModel(this);
  }
  
  /**
   * Makes the controller for the trends point manager.
   */
  protected MgrController makeController()
  {
    return new TrendController(this);
  }

  /**
   * Loads and registers the manager for events.
   */
  public void doLoadValue(BObject obj, Context cx) {
    // The loaded value is cast to BComponent, so it must be a component. Event registration runs
    // only after the base load has finished.
    super.doLoadValue(obj, cx);
    registerForComponentEvents((BComponent)obj);
    CloseDialog();
  }

  class TrendsModel
      extends BSharedManager.PointModel
  {
    protected BMgrTable makeTable()
    {
      return new BNanoMgrTable(this);
    }

    public TrendsModel(BTrendsManager manager) {
      super(manager);
    }

    /**
     * The title is the manager type's display name, looked up with a null context.
     */
    protected String makeTableTitle() { return BTrendsManager.TYPE.getDisplayName(null); }

    /**
     * Every component passes this check, so in load the operator-read permission is the only
     * filter on resolved rows.
     */
    public boolean accept(BComponent component) { 
      return true;
    }

    /**
     * Every column except Name has a fourth argument: a regular-expression string with escaped
     * dots, such as Library\.Trends\.Trend. The BACnet columns use the BacnetTrendLog path
     * instead.
     */
    protected MgrColumn[] makeColumns() {
      return new MgrColumn[] { 
          new NanoPropColumn("Name", "nanoName", "valueValueToString, valueToString, toString", 1, true),
          new NanoPropColumn("Trend Name", "trendName", "valueToString", "Library\\.Trends\\.Trend", 4),
          new NanoPropColumn("Status", "trendStatus", "valueValueToString, valueToString", "Library\\.Trends\\.Trend", 4),
          new NanoPropColumn("Enabled", "enabled", "valueToString", "Library\\.Trends\\.Trend", 1),
          new NanoPropColumn("Sampling Mode", "samplingMode", "valueValueToString, valueToString, toString", "Library\\.Trends\\.Trend", 1),
          new NanoPropColumn("Expose on Bacnet", "expose", "valueToString", "Library\\.BACnet\\.BacnetTrendLog", 1),
          new NanoPropColumn("Bacnet Object id", "objectId", "valueToString", "Library\\.BACnet\\.BacnetTrendLog", 4),
          new NanoPropColumn("Stop When Full", "stopWhenFull", "valueToString", "Library\\.Trends\\.Trend", 1),
          new NanoPropColumn("Sampling Interval", "samplingInterval", "valueToString", "Library\\.Trends\\.Trend", 3),
          new NanoPropColumn("Deadband", "deadband", "valueToString", "Library\\.Trends\\.Trend", 3)
      };
    }
    public Type[] getIncludeTypes()
    {
      return new Type[]{ BNanoComponent.TYPE, BNanoApplication.TYPE, BNanoExtension.TYPE, BNanoFolder.TYPE };
    }

    /**
     * Loads the trend-bearing components under the selected equipment or its application.
     * @param target BComponent to resolve and display trends for
     */
    public void load(BComponent target) {
      // Rows that pass the permission check collect here before they replace the table contents.
      Array<BComponent> accepted = new Array(BComponent.class);
      ComponentTableModel table = getTable().getComponentModel();
      
      BNanoBaseComponent baseComponent;

      // Any target that is not equipment is cast to BNanoBaseComponent, so a different component
      // type fails here with a ClassCastException.
      if (target instanceof BNanoEquipment)
        baseComponent = ((BNanoBaseComponent)target);
      else {
        // Finds the device's Applications component, then resolves its ord against the manager's
        // current value; the result becomes the base.
        baseComponent = (BNanoBaseComponent) ((BNanoBaseComponent)target).getNe2DeviceExt().getNanoComponentByName(BString.make("Applications"));
        baseComponent = (BNanoBaseComponent) baseComponent.getOrdInSpace().get(getManager().getCurrentValue());
      }
      // Stored before resolving because BNanoMgrTable reads realTarget when it reloads or resolves
      // deep.
      realTarget = baseComponent;

      BComponent[] rowsTable = resolveDeep(baseComponent);

      // If resolution returns null, the table keeps the rows it already had.
      if (rowsTable == null) return;
      for (int i=0; i<rowsTable.length; ++i) {
        if (accept(rowsTable[i]) &&
                rowsTable[i].getPermissions(getManager().getCurrentContext()).hasOperatorRead())
          accepted.add(rowsTable[i]);
      }
      rowsTable = accepted.trim();
      // The filtered rows are subscribed against the base component before the table shows them.
      subscribe(rowsTable, baseComponent);
      
      // The selection is cleared before new rows are set, so old selected indices do not land on
      // different rows.
      getTable().getSelection().deselectAll();
      table.setRows(rowsTable);
    }

    /**
     * Tests if the chosen component has any trend objects in its component space.
     * @param comp  BNanoBaseComponent to test for trend objects
     */
    protected boolean isGoodComponent(BNanoBaseComponent comp) {
      // Applications and equipment always qualify. A plain Nano component qualifies only if a
      // child's name contains "Trend", which is case-sensitive: "TrendLog1" matches, "trendlog"
      // does not. Any other type is passed to the base check.
      if (comp instanceof BNanoApplication) return true;
      if (comp instanceof BNanoEquipment) return true;
      if (comp instanceof BNanoComponent) {
        BComponent[] extensions = comp.getChildComponents();
        for (int i=0;i<extensions.length;i++) {
          if (extensions[i].getName().contains("Trend")) {
            return true;
          }
        }
      } else {
        return super.isGoodComponent(comp);
      }
      return false;
    }
  }
}
