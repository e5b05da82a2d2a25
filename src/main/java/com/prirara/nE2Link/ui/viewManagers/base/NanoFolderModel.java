package com.prirara.nE2Link.ui.viewManagers.base;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.interfaces.BINanoManagerViewComponent;
import com.prirara.nE2Link.interfaces.BINanoManagerViewContainer;
import com.prirara.nE2Link.ui.viewManagers.BDataPointManager;

import java.util.ArrayList;
import java.util.Arrays;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.folder.BFolderManager;
import javax.baja.workbench.mgr.folder.FolderModel;

//something like a folder model but we will load it recursively since sometimes components are laid in folders under help folders
public class NanoFolderModel extends FolderModel {

    /**
     * Parents of components already accepted. Children of these pass shouldBeDisplayed without
     * walking up the tree. A full table reload (a new target) starts the list anew.
     */
    private final ArrayList<BComplex> registeredParents = new ArrayList<>();
    private final MgrColumn[] columns;

    public NanoFolderModel(BFolderManager folderManager, MgrColumn[] columns) {
        super(folderManager);
        this.columns = columns;
    }

    //we might need to show only selected nano types in view
    protected ArrayList<String> getNanoTypesForDisplay() {
        // Data points are limited to these three library types. An override that returns null
        // turns the filter off.
        return new ArrayList<>(Arrays.asList(
                "Library.Core.BinaryDataPoint",
                "Library.Core.AnalogDataPoint",
                "Library.Core.MultistateDataPoint"));
    }

    //columns are provided by the particular nano manager.
    //FolderManager cannot work without columns defined since we will need to get value when constructing results
    protected MgrColumn[] makeColumns() {
        // Columns come from the owning manager's getColumnsForView().
        return columns;
    }

    public Type getFolderType() {
        return BINanoManagerViewContainer.TYPE;
    }

    @Override
    public Type[] getIncludeTypes() {
        // These types form the BQL query in BNanoMgrTable_New.resolveDeep.
        return new Type[]{BINanoManagerViewComponent.TYPE};
    }

    protected String makeTableTitle() {
        return getManager().getType().getDisplayName(null);
    }

    protected BMgrTable makeTable() {
        return new BNanoMgrTable_New(this);
    }
    //how many levels to track

    @Override
    public int getSubscribeDepth() {
        // Used as the registration depth for the target and for each row's parent.
        return 2;
    }

    @Override
    public boolean accept(BComponent component) {
        //component should be instance of BNanoBaseComponent to be accepted
        if (!(component instanceof BNanoBaseComponent)) return false;
        //applications are always accepted
        if (component instanceof BNanoApplication) return true;
        //equipment's and folder's of app paralell to selected one should be accepted
        if (component instanceof BNanoEquipment && shouldShowEquipment((BNanoEquipment) component)) return true;
        if (component instanceof BNanoFolder && shouldShowFolder((BNanoFolder) component)) return true;

        // The type filter applies only to components not already accepted by the checks above.
        String nanoType = ((BNanoBaseComponent) component).getOriginNameFromLibrary();
        if (getNanoTypesForDisplay() != null && !getNanoTypesForDisplay().contains(nanoType)) return false;

        //we should accept also subfolders - we need a model of recursivly loaded points. To achieve this we need
        //to search the tree and find if components forms a path to this node
        boolean shouldBeDisplayed = shouldBeDisplayed(component);
        // Registering the parent lets later siblings be accepted on the first check.
        if (shouldBeDisplayed && !registeredParents.contains(component.getParent()))
            registeredParents.add(component.getParent());
        return shouldBeDisplayed;
    }

    //we can show equipment if its parent, or the application holding it, is selected
    private boolean shouldShowEquipment(BNanoEquipment equipment) {
        // Shown when it is a direct child of the target, or a child of an application that is a
        // direct child of the target.
        if (equipment.getParent().equals(getTarget())) return true;
        return equipment.getParent() instanceof BNanoApplication
                && equipment.getParent().getParent().equals(getTarget());

    }

    //we can show folder if it's parent is selected
    private boolean shouldShowFolder(BNanoFolder folder) {
        // Folders directly under the target are shown only in BDataPointManager.
        if (folder.getParent().equals(getTarget()) && getManager() instanceof BDataPointManager) return true;
        return folder.getParent() instanceof BNanoApplication
                && folder.getParent().getParent().equals(getTarget());
    }

    //we need to traverse whole tree to find if selected object is somewhere in parents list
    //registeredParents are automatically checked and storage for checked components is not needed
    private boolean shouldBeDisplayed(BComponent component) {
        BComplex parent = component.getParent();
        if (parent == null) return false;
        if (registeredParents.contains(parent) || parent.equals(getTarget())) return true;

        // Walks up through at most 11 nano ancestors and stops at the first ancestor that is not a
        // nano component.
        int i = 0;
        while (parent instanceof BNanoBaseComponent) {
            if (i > 10) return false; else i++;
            if (parent.equals(getTarget())) return true;
            if (parent instanceof BNanoEquipment) return false;// data points should not be loaded from folders if equipment exists in branch
            // A folder that is itself shown as a row keeps its contents out of this flattened
            // list.
            if (parent instanceof BNanoFolder && shouldShowFolder((BNanoFolder) parent)) return false;
            parent = parent.getParent();
        }
        return false;
    }

    public void doFullTableReload() {
        // The parents registered under an earlier target accept nothing under this one.
        registeredParents.clear();
        // Only the custom table supports a full reload. Other tables are left alone.
        if (!(getTable() instanceof BNanoMgrTable_New)) return;
        ((BNanoMgrTable_New) getTable()).doFullReload();
    }
}
