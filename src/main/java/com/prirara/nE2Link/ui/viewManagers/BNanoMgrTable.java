package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.ui.agents.BContextMenuAgent;
import com.tridium.workbench.transfer.TransferUtil;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.ui.transfer.UnsupportedFormatException;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;

/**
 * BNanoMgrTable extends.  Loads up the MgrTable's model and allows for overriding
 * of functionality.
 */
@NiagaraType
 public class BNanoMgrTable
     extends BMgrTable
 {
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoMgrTable.class);

  BSharedManager.PointModel model;

  public static final int COPY_ACTION = 0x10;

  public BNanoMgrTable(BSharedManager.PointModel model)
  {
    super(model);
    this.model = model;
    // The container starts as the model's realTarget. reload later resets it to the manager's
    // target.
    setContainer(model.realTarget);
    setCellRenderer(new BSharedManager.ServiceCellRenderer(getManager()));
  }

  /**
   * Ability to block the ability to sort by columns in a table.
   */
  public void sortByColumn(int col, boolean ascending) {
    // Rows under the DALI device manager keep their resolved order.
    if (getManager() instanceof BDaliDeviceManager) { return; }
    super.sortByColumn(col, ascending);
  }

  /**
   * Returns the state of being able to use the Cut option, for items in the tree table
   */
  public boolean isCutEnabled() {
    // Cut is enabled only when the manager's display text is exactly this string.
    return ((getManager().toString().equals("Data Point Manager")) ? true : false);
  }

  /**
   * Returns the state of being able to use the Paste option, for items in the tree table
   */
  public boolean isPasteEnabled() {
    // The hide lists are keyed by the manager's toString text. Renaming a manager changes which
    // commands are hidden.
    if (BContextMenuAgent.hidePaste.contains(getManager().toString())) { return false; }
    return super.isPasteEnabled();
  }

  /**
   * Returns the state of being able to use the Copy option, for items in the tree table
   */
  public boolean isCopyEnabled() {
    if (BContextMenuAgent.hideCopy.contains(getManager().toString())) { return false; }
    return super.isCopyEnabled();
  }

  /**
   * Returns the state of being able to use the Duplicate option, for items in the tree table
   */
  public boolean isDuplicateEnabled() {
    if (BContextMenuAgent.hideDuplicate.contains(getManager().toString())) { return false; }
    return super.isDuplicateEnabled();
  }

  /**
   * Returns the state of being able to use the Paste Special option, for items in the tree table
   */
  public boolean isPasteSpecialEnabled() { return false; }

  /**
   * Carries out the paste command of pasting in a copied object
   */
  public CommandArtifact doPaste()
      throws Exception
  {
    // This is re-checked here so a direct call cannot paste when the command is disabled.
    if (!isPasteEnabled()) { return null; }
    try {
      TransferEnvelope envelope = Clipboard.getDefault().getContents();
      if (envelope == null)
      {
        BDialog.error(this, UiLexicon.bajaui().getText("command.paste.emptyClipboard"));
        return null;
      }
      Mark mark;
      if (envelope.supports(TransferFormat.mark)) {
        mark = (Mark) envelope.getData(TransferFormat.mark);
        // A mark whose first value is the DALI_COLOR_DATA string is dropped silently, with no
        // dialog.
        if (mark.getValue(0) instanceof BString) {
          if (((BString)mark.getValue(0)).getString().equals("DALI_COLOR_DATA")) { return null; }
        }
      }
      // Envelopes without the mark format are still handed on. The UnsupportedFormatException from
      // reading them is reported below.
      return pasteComponent(envelope);
    }
    catch (UnsupportedFormatException e)
    {
      BDialog.error(this, UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
      return null;
    }
  }

  /**
   * Makes a duplicate copy of an item from the current tree table
   */
  public CommandArtifact doDuplicate()
      throws Exception
  {
    if (!isDuplicateEnabled()) { return null; }
    try {
      // Duplicate works from the table's own selection, not the clipboard.
      TransferEnvelope envelope = getTransferData();
      if (envelope == null) { return null; }
      return pasteComponent(envelope);
    } catch (UnsupportedFormatException e) {
      BDialog.error(this, UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
      return null;
    }
  }

  /**
   * Gets the data to be pasted and stores it with the specific transfer information
   * to carry out the copy action.
   */
  private CommandArtifact pasteComponent(TransferEnvelope envelope)
    throws Exception
  {
    Mark pasteData = (Mark)envelope.getData(TransferFormat.mark);
    TransferContext cx = makeTransferContext(null, COPY_ACTION, envelope);
    BComponent pasteTarget = getPasteTarget(pasteData);
    return TransferUtil.insert(this, cx, pasteTarget, null);
  }

  /**
   * Returns the component that the pasted data is inserted into.
   */
  public BComponent getPasteTarget(Mark pasteData) { 
    // The last selected component decides where the paste goes.
    BComponent[] selectedComponents = getSelectedComponents();
    try {
      BComponent lastSelected;
      if (selectedComponents != null && selectedComponents.length >= 1) {
        lastSelected = selectedComponents[selectedComponents.length - 1];
        if (lastSelected != null) {
          if (lastSelected instanceof BNanoBaseComponent) {
            // Pasting onto one of the copied components inserts into its parent, beside the
            // original, not under it.
            if (isPasteTargetSelf(pasteData, (BNanoBaseComponent)lastSelected)) {
              return (BNanoBaseComponent) lastSelected.getParent();
            } else if (isPasteTargetUnderSameParentType(pasteData, (BNanoBaseComponent)lastSelected)) {
              return (BNanoBaseComponent) lastSelected.getParent();
            }
            return lastSelected;
          }
        }
      }
      // With no selection, or a selection that is not a Nano component, the manager's target is
      // used.
      return getManager().getTarget();
    } catch (Exception e) {
      // Any failure while choosing a target falls back to the manager's target.
      return getManager().getTarget();
    }
  }
  private boolean isPasteTargetSelf(Mark pasteData, BNanoBaseComponent selectedComponent) {
    for (BObject value : pasteData.getValues())
        if (value instanceof BNanoBaseComponent)
          if (value.equals(selectedComponent))
            return true;
    return false;
  }
  private boolean isPasteTargetUnderSameParentType(Mark pasteData, BNanoBaseComponent selectedComponent) {
    for (BObject value : pasteData.getValues())
      if (value instanceof BNanoBaseComponent)
        if (((BNanoBaseComponent)value).getParent().getType().equals(selectedComponent.getParent().getType()))
          return true;
    return false;
  }

  /**
   * Rebuilds the rows: resolve flat or deep, subscribe, then keep only rows the model accepts and
   * the user can read as operator.
   */
  public void reload() {
    BAbstractManager mgr = getManager();
    setContainer(mgr.getTarget());
    BComponent[] rows = resolve();
    // A null result leaves the existing rows in place.
    if (rows == null) return;
    // Subscription covers every resolved row, including ones filtered out just below.
    subscribe(rows);
    Array<BComponent> accepted = new Array<>(BComponent.class, rows.length);
    for (int i=0; i<rows.length; ++i) {
      if (model.accept(rows[i]) &&
          rows[i].getPermissions(getManager().getCurrentContext()).hasOperatorRead())
        accepted.add(rows[i]);
    }
    rows = accepted.trim();
    getComponentModel().setRows(rows);
  }
  private BComponent[] resolve() {
    return (shouldResolveDeep() ? resolveDeep() : resolveFlat());
  }
  private boolean shouldResolveDeep() {
    BComponent target = getManager().getTarget();
    // Any target whose Nano name contains "Service" is listed deeply.
    if (target instanceof BNanoComponent && ((BNanoComponent)target).getNanoName().contains("Service"))
      return true;
    // These managers show descendants rather than only direct children.
    if (getManager() instanceof BDataPointManager
        || getManager() instanceof BDaliScenesRgbwManager
        || getManager() instanceof BDaliScenesCctManager
        || getManager() instanceof BDaliScenesManager
        || getManager() instanceof BDaliGroupsManager
        || getManager() instanceof BDaliCommandManager) return true;
    return false;
  }
  private BComponent[] resolveFlat() {
    BComponent target = getManager().getTarget();
    Array<BComponent> acc = new Array<>(BComponent.class);
    // Only direct child components are listed. Hidden properties are skipped.
    for (SlotCursor<Property> c=target.getProperties(); c.nextComponent(); ) {
      Property prop = c.property();
      BComponent comp = (BComponent) c.get();
      if (!Flags.isHidden(target, prop) && model.accept(comp))
        acc.add(comp);
    }
    return acc.trim();
  }
  private BComponent[] resolveDeep() {
    BNanoBaseComponent baseComponent = (BNanoBaseComponent) model.realTarget;
    // Equipment and applications are resolved directly. Any other target is swapped for the
    // component reached from its device's Applications node through the manager's current value.
    if ((baseComponent instanceof BNanoEquipment) || (baseComponent instanceof BNanoApplication)) { /* good */ }
    else {
      baseComponent = (BNanoBaseComponent) ((BNanoBaseComponent) model.getTarget()).getNe2DeviceExt().getNanoComponentByName(BString.make("Applications"));
      baseComponent = (BNanoBaseComponent) baseComponent.getOrdInSpace().get(getManager().getCurrentValue());
    }
    return model.resolveDeep(baseComponent);
  }

  private void subscribe(BComponent[] rows) {
    model.subscribe(rows, model.getTarget());
  }
 }
