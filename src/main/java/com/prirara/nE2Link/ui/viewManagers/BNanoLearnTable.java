package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BIdentifyingValues;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoRecipe;
import com.prirara.nE2Link.jobs.BNanoRecipeAction;
import com.prirara.nE2Link.jobs.BNanoRecipes;
import com.prirara.nE2Link.jobs.BNanoSetShortAddressJob;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.treetable.TreeTableCellRenderer;
import javax.baja.ui.treetable.TreeTableNode;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BLearnTable;
import javax.baja.workbench.mgr.MgrLearn;

/**
 * BNanoLearnTable extends.
 * Allows for modifications to be made to the existing LearnTable widget.
 */
@NiagaraType
public class BNanoLearnTable
    extends BLearnTable
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoLearnTable.class);

  BAbstractManager  manager;
  MgrLearn          learn;

  public BNanoLearnTable(MgrLearn learn) {
    super(learn);
    manager = learn.getManager();    
    this.learn = learn;
    // The renderer casts the manager to BSharedManager, so this table only works under a
    // BSharedManager.
    setCellRenderer(new Renderer((BSharedManager)manager));
  }

  /**
   * Sorting is disabled for the DALI device learn table.
   */
  public void sortByColumn(int col, boolean ascending) {
    // The DALI device learn keeps rows in the order they were supplied. The sort request is
    // dropped, not passed on.
    if (learn instanceof NanoDaliDeviceLearn) { return; }
    super.sortByColumn(col, ascending);
  }

  /**
   * Renderer controls the graying out of items in the LearnTable.  It looks at
   * the Identifying Values and if there are any matching items in the database
   * for that device.
   */
  public class Renderer
    extends TreeTableCellRenderer
  {      
    Renderer(BSharedManager manager) { this.manager = manager; }
    /**
     * Returns the color for a specified discovered component.
     */
    public BBrush getForeground(TableCellRenderer.Cell cell) {
      // Group rows carry no discovered component, so they return here before the subject cast
      // below, with the table's text colour on their group background.
      if (getTreeTableModel().rowToNode(cell.row).isGroup()) {
        return Theme.table().getSelectionForeground(getTable());
      }
      TreeTableNode ttn = getTreeTableModel().rowToNode(cell.row);
      BComponent discoveredComponent = (BComponent) ttn.getSubject();
      // The controller must be a PointController. The job is compared by identity to decide
      // whether the recipes need re-reading.
      BSimpleJob current = ((BSharedManager.PointController)manager.getController()).getJob();
      // Recipes are read at most once per job. If columns are not loaded at that moment, the
      // previous recipes (or null) stay in use for this job, because oldJob still advances.
      if (oldJob != current) {
        if (current instanceof BNanoDiscoverJob) {
          BNanoDiscoverJob job = (BNanoDiscoverJob) current;
          if (job.getColumnsLoaded())
            recipes = job.getRecipes();
        }
        else {
          // Any job that is not a discover job is treated as a short-address job. Another job type
          // throws ClassCastException here.
          BNanoSetShortAddressJob job = (BNanoSetShortAddressJob) current;
          if (job.getColumnsLoaded())
            recipes = job.getRecipes();
        }
        oldJob = current;
      }
      // Until recipes are known, no row is grayed.
      if (recipes == null)
        return Theme.table().getSelectionForeground(getTable());
      BComponent[] databaseComponents = manager.getModel().getTable().getComponentModel().getRows();
      boolean grayOut = isExisting(databaseComponents, discoveredComponent, recipes);
      // A row is grayed if it already matches a database row or if no recipe accepts it.
      grayOut |= isInvalidType(discoveredComponent, recipes);
      return (grayOut) ? BBrush.makeSolid(BColor.dimGray) : Theme.table().getSelectionForeground(getTable());
    }

    /**
     * Renders the cell text through the Nano property column of the learn table.
     */
    public String getCellText(TableCellRenderer.Cell cell)
    {
      try
      { 
        // Any failure here, including a column that is not a NanoPropColumn, falls through to the
        // empty text below.
        Object obj = BNanoLearnTable.this.getObjectAt(cell.row); 
        BSharedManager.NanoPropColumn col = (BSharedManager.NanoPropColumn) BNanoLearnTable.this.columnIndexToMgrColumn(cell.column);
        return col.toDisplayStringLearn(obj, cell.value, BNanoLearnTable.this.manager.getCurrentContext());
      }
      catch (Exception e)
      {
        return "";
      }
    }

    /**
     * Returns bool for invalid typing for the target component.
     * @param toCheck  Component discovered from device
     * @param recipes  Recipes that are being used
     */
    boolean isInvalidType(BComponent toCheck, BNanoRecipes recipes) {
      // Components that are not discovered Nano objects, and any object when recipes is empty,
      // count as invalid.
      if (toCheck instanceof BDiscoveredNanoObject) {
        for (int i=0;i<recipes.length();i++) {
          BNanoRecipe recipe = recipes.getItem(i);
          if (recipe.isValidFor((BDiscoveredNanoObject)toCheck))
            return false;
        }
      }
      return true;
    }

    /**
     * Return bool based on if there are identifying lookups using what values
     * and based on existing values.
     * @param listOfExisting     Components already in the database
     * @param toCheck            Component to check against the existing components
     * @param recipes            Currently selected recipes
     */
    boolean isExisting(BComponent[] listOfExisting, BComponent toCheck, BNanoRecipes recipes) {
      if (!(toCheck instanceof BDiscoveredNanoObject)) { return false; }
      BIdentifyingValues identifyingValues = null;
      // Only the first identifying values found are used: those from the first action that has
      // them in the first valid recipe that has any.
      for (int i=0;i<recipes.length();i++) {
        BNanoRecipe recipe = recipes.getItem(i);
        if (recipe.isValidFor((BDiscoveredNanoObject)toCheck)) {
          BNanoRecipeAction recipeAction;
          for (int j=0;j<recipe.getRecipeActions().length();j++) {
            recipeAction = recipe.getRecipeActions().getItem(j);
            identifyingValues = recipeAction.getIdentifyingValues();
            if (identifyingValues != null)
              break;
          }
        }
        if (identifyingValues != null)
          break;
      }
      // Without identifying values a component is never reported as existing.
      if (identifyingValues == null) { return false; }
      return identifyingValues.exists(listOfExisting, toCheck);
    }

    BNanoRecipes recipes = null;
    BSharedManager manager;
    BSimpleJob oldJob = null;
  }
}
