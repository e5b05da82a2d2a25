/*
 * Controller for the nano folder managers. It supplies the manager's commands, opens equipment and
 * folders in place on double-click, and builds popup menus. A null command array gives only the
 * edit command, and the tag and template command lists are empty. With nothing selected, the popup
 * is built for the manager's actual view target rather than the substituted load target, so
 * makePopup needs the manager to be a BNanoFolderManager.
 */
package com.prirara.nE2Link.ui.viewManagers.base;

import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoFolder;

import javax.baja.sys.BComponent;
import javax.baja.ui.BMenu;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.folder.BFolderManager;
import javax.baja.workbench.mgr.folder.FolderController;
import javax.baja.workbench.nav.menu.NavMenuUtil;

public class NanoFolderController extends FolderController {

    private final MgrController.IMgrCommand[] commands;

    public NanoFolderController(BFolderManager manager, MgrController.IMgrCommand[] commands) {
        super(manager);
        this.commands = commands;
    }

    @Override
    protected MgrController.IMgrCommand[] makeCommands() {
        if (commands == null)
            return new MgrController.IMgrCommand[]{edit};
        return commands;
    }

    protected MgrController.IMgrCommand[] makeTagCommands() {
        return new MgrController.IMgrCommand[0];
    }

    protected MgrController.IMgrCommand[] makeTemplateCommands() {
        return new MgrController.IMgrCommand[0];
    }

    @Override
    public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {
        BComponent component = table.getComponentModel().getComponentAt(row);
        //equipment and folders are opened in this view, anything else uses the standard behaviour
        if (component instanceof BNanoEquipment || component instanceof BNanoFolder) {
            // Loading the clicked component through doLoadValue makes it the new view target and
            // triggers a full table reload.
            getManager().doLoadValue(component, getManager().getCurrentContext());
        } else {
            super.cellDoubleClicked(table, event, row, col);
        }
    }

    public BMenu makePopup(BMgrTable table, ComponentTableSubject subject, BMenu menu) {
        if (subject.get().length > 0) {
            // The menu passed in is replaced, not extended.
            menu = NavMenuUtil.makeMenu(table, subject);
        } else {
            //with nothing selected the menu is built for the actual view target
            menu = NavMenuUtil.makeMenu(table, ((BNanoFolderManager) getManager()).getActualViewTarget());
        }
        return menu;

    }
}
