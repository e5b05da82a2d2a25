/*
 * Workbench folder-manager base for the nano component tree. Subclasses supply the table columns
 * and optional commands, which makeModel and makeController hand to NanoFolderModel and
 * NanoFolderController. On load, doLoadValue remembers the object actually given as view target.
 * If that object is not an application, equipment or folder, it is swapped for the component found
 * by resolving the ord of the device extension's "Applications" component against the current
 * value. The base class then loads it and the model does a full table reload. Later component
 * events go to the BNanoMgrTable_New table, which adds or removes single rows instead of
 * rebuilding.
 */
package com.prirara.nE2Link.ui.viewManagers.base;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoFolder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.BFolderManager;

@NiagaraType
public abstract class BNanoFolderManager extends BFolderManager {

    @Override public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BNanoFolderManager.class);
    /**
     * The object passed to doLoadValue before any substitution; NanoFolderController builds the
     * empty-selection popup menu from it.
     */
    private BComponent actualViewTarget;

    protected abstract MgrColumn[] getColumnsForView();

    /**
     * Returning null makes NanoFolderController fall back to a single edit command.
     */
    protected MgrController.IMgrCommand[] getCommands() {return null;}

    protected BComponent getActualViewTarget(){
        return actualViewTarget;
    }

    @Override
    public void stopped() throws Exception {
        super.stopped();
        // Drops the event registrations that BNanoMgrTable_New made through
        // registerForComponentEvents, so no events reach the table once the view stops.
        unregisterForAllComponentEvents();
    }

    protected MgrModel makeModel() {
        return new NanoFolderModel(this, getColumnsForView());
    }

    protected MgrController makeController() {
        return new NanoFolderController(this, getCommands());
    }

    @Override
    public void doLoadValue(BObject obj, Context cx) {
        // Objects that are not nano components are ignored entirely: neither the remembered target
        // nor the model changes.
        if (!(obj instanceof BNanoBaseComponent)) return;
        actualViewTarget = (BComponent) obj;

        //if obj (view target) is not an application, equipment or folder it is replaced with the ne2device applications
        //component, otherwise the super method would set the provided object as root of the model (for subscription)
        //and as the model target - the whole tree is loaded recursively
        if (!(obj instanceof BNanoApplication) && !(obj instanceof BNanoEquipment) && !(obj instanceof BNanoFolder))
            obj = ((BNanoBaseComponent) obj).getNe2DeviceExt().getNanoComponentByName(BString.make("Applications")).getOrdInSpace().get(getCurrentValue());
        super.doLoadValue(obj, cx);

        // Runs after the base load so the table is rebuilt against the new target; the model also
        // forgets the parents it registered under the old one.
        if (getModel() instanceof NanoFolderModel)
            ((NanoFolderModel) getModel()).doFullTableReload();
    }

    @Override
    public void handleComponentEvent(BComponentEvent event) {
        super.handleComponentEvent(event);

        //Use custom updating only for nano folder view for our tables.

        if (getModel() instanceof NanoFolderModel && (getModel()).getTable() instanceof BNanoMgrTable_New) {
            // Events with no slot, or on an action or topic slot, stop here; only property slots
            // can carry a child component.
            if (event.getSlot() == null || !event.getSlot().isProperty()) return;
            Property changedProp = event.getSlot().asProperty();

            // Properties whose type is not a nano component, such as plain values, never change
            // the table rows.
            if (!changedProp.getType().is(BNanoBaseComponent.TYPE)) return;

            NanoFolderModel nanoFolderModel = (NanoFolderModel) getModel();
            BNanoMgrTable_New nanoMgrTable = (BNanoMgrTable_New) nanoFolderModel.getTable();
            // The event id decides in updateComponents whether the row is added or removed; any
            // other id does nothing there.
            nanoMgrTable.updateComponents((BNanoBaseComponent) event.get(changedProp), event.getId());
        }
    }
}
