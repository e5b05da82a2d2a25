/*
 * Shows a folder-style manager of NANO equipment and of components that list IConfigurationData
 * among their interfaces, with columns for name, shortened library type, out value and whether
 * configuration data exists. Three toolbar commands, load, save and clear, each call a handler
 * that invokes the dynamic action of the matching name on the component currently loaded in the
 * manager, and failures are reported in an error dialog. Double-clicking an equipment row reloads
 * the manager onto that equipment, while any other row opens its nav ord in the Workbench shell.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.ui.viewManagers.base.BNanoFolderManager;
import com.prirara.nE2Link.ui.viewManagers.base.ColumnFormat;
import com.prirara.nE2Link.ui.viewManagers.base.NanoFolderController;
import com.prirara.nE2Link.ui.viewManagers.base.NanoFolderModel;
import com.prirara.nE2Link.ui.viewManagers.base.NanoFormattedStringColumn;

import java.util.ArrayList;
import java.util.Arrays;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(
        agent = @AgentOn(
                types = {"nE2Link:NanoComponent"},
                defaultAgent = AgentOn.Preference.PREFERRED
        )
)
/**
 * 
 * Manager for configuration data service.
 */
public class BConfigurationDataServiceManager extends BNanoFolderManager {
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BConfigurationDataServiceManager.class);

    @Override
    protected MgrController.IMgrCommand[] getCommands() {
        return new MgrController.IMgrCommand[]{
                new LoadConfiguration(this),
                new SaveConfiguration(this),
                new ClearConfiguration(this)
        };
    }

    @Override
    protected MgrModel makeModel() {
        return new NanoFolderModel(this, getColumnsForView()) {
            @Override
            protected ArrayList<String> getNanoTypesForDisplay() {
                return null;
            }

            @Override
            public boolean accept(BComponent component) {
                // Non-NANO components are rejected; equipment only needs to pass the base filter,
                // so it stays visible as a row the user can double-click to drill into.
                if (!(component instanceof BNanoBaseComponent)) {
                    return false;
                }
                if (component instanceof BNanoEquipment)
                    return super.accept(component);

                BNanoBaseComponent nanoComponent = (BNanoBaseComponent) component;
                // Other components need an interfaces slot whose string form contains
                // IConfigurationData; a component without that slot is rejected before
                // super.accept runs.
                BValue interfaces = nanoComponent.get("interfaces");
                if (interfaces == null) {
                    return false;
                }

                return super.accept(component)
                        && String.valueOf(interfaces).contains("IConfigurationData");
            }
        };
    }

    @Override
    protected MgrController makeController() {
        return new NanoFolderController(this, getCommands()) {
            @Override
            public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {
                BComponent component = table.getComponentAt(row);
                BWbShell shell = table.getManager().getWbShell();
                // With no Workbench shell, a double-click does nothing.
                if (shell != null) {
                    if (component instanceof BNanoEquipment) {
                        // Equipment is loaded into this same manager instead of navigating away,
                        // so the view drills down one level.
                        getManager().doLoadValue(component, getManager().getCurrentContext());
                    } else {
                        // If no component is found at the row, no hyperlink is made.
                        BComponent comp = getTable().getComponentAt(row);
                        if (comp != null)
                            shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
                    }
                }
            }
        };
    }

    @Override
    protected MgrColumn[] getColumnsForView() {
        // TypeColumnFormat shortens the library origin name in the Type column, for example
        // Library.Core.PointFolder is shown as PointFolder.
        return new MgrColumn[]{
                new MgrColumn.Name(),
                new NanoFormattedStringColumn("Type", "originNameFromLibrary", new TypeColumnFormat(), 4),
                new BSharedManager.NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4),
                new NanoConfigurationDataColumn("Configuration Data", 4)
        };
    }

    private static final Lexicon LEX = Lexicon.make(BConfigurationDataServiceManager.class);

    /**
     * MgrCommand class for load configuration data
     */
    class LoadConfiguration extends MgrController.MgrCommand {
        LoadConfiguration(BWidget owner) {
            // The owner has to be this manager with a BNanoBaseComponent target, because the
            // command's lexicon comes from that target's Ne2 device extension; ConfigurationLoad
            // selects the entries in it.
            super(owner, ((BNanoBaseComponent) ((BConfigurationDataServiceManager) owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationLoad");
            setFlags(15);
        }

        @Override
        public CommandArtifact doInvoke() throws Exception {
            return doLoadConfiguration();
        }

        public Command doMerge(Command command) {
            return this;
        }

    }

    /**
     * MgrCommand class for save configuration data
     */
    class SaveConfiguration extends MgrController.MgrCommand {
        SaveConfiguration(BWidget owner) {
            super(owner, ((BNanoBaseComponent) ((BConfigurationDataServiceManager) owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationSave");
            setFlags(15);
        }

        @Override
        public CommandArtifact doInvoke() throws Exception {
            return doSaveConfiguration();
        }

        public Command doMerge(Command command) {
            return this;
        }

    }

    /**
     * MgrCommand class for clear configuration data
     */
    class ClearConfiguration extends MgrController.MgrCommand {
        ClearConfiguration(BWidget owner) {
            super(owner, ((BNanoBaseComponent) ((BConfigurationDataServiceManager) owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationClear");
            setFlags(15);
        }

        @Override
        public CommandArtifact doInvoke() throws Exception {
            return doClearConfiguration();
        }
    }

    /**
     * Handler function for clear configuration data
     */
    public CommandArtifact doClearConfiguration() {
        // Each handler returns null, so none of the three commands leaves an artifact for undo.
        invokeDynamicActions("ClearConfigurationData");
        return null;
    }

    /**
     * Handler function for save configuration data
     */
    public CommandArtifact doSaveConfiguration() {
        invokeDynamicActions("SaveConfigurationData");
        return null;
    }

    /**
     * Handler function for load configuration data
     */
    public CommandArtifact doLoadConfiguration() {
        invokeDynamicActions("LoadConfigurationData");
        return null;
    }

    /**
     * Help function for invoke dynamic actions (Save, Load, Clear ...) on the current component
     *
     * @param actionsName dynamic action name
     */
    private void invokeDynamicActions(String actionsName) {
        try {
            // Only a BNanoComponent as current value gets the action; any other value makes the
            // command do nothing.
            if (getCurrentValue() instanceof BNanoComponent) {
                // The action is looked up by name on each call and invoked with a null argument.
                Action dynamicAction = ((BNanoComponent) getCurrentValue()).getAction(actionsName);
                ((BNanoComponent) getCurrentValue()).invoke(dynamicAction, null);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the invoke is printed to standard error and shown
            // in an error dialog titled with the action name.
            System.err.println("Error invoking action: " + e.getMessage());
            e.printStackTrace();
            // the user sees that the command failed
            BDialog.error(this, actionsName, e.toString(), e);
        }
    }

    /**
     * Shows only the last dot-separated segment of the column value.
     */
    private static class TypeColumnFormat extends ColumnFormat {
        @Override
        public String format(String value) {
            // An empty value is returned unchanged; a value without a dot is also returned whole,
            // since split then yields one element.
            if (value.isEmpty())
                return value;
            String[] splitValue = value.split("\\.");
            // For Library.BACnet.AnalogPoint the split gives three parts and the last one,
            // AnalogPoint, is kept.
            value = splitValue[splitValue.length - 1];
            return value;
        }
    }

    private static class NanoConfigurationDataColumn extends MgrColumn.PropString {
        public Object toSortKey(Object obj) {
            // Sorting uses the displayed text, so rows order by the available and not-available
            // strings as shown.
            return this.toDisplayString(obj, null, null);
        }

        public NanoConfigurationDataColumn(String displayName, int flags) {
            super(displayName, flags);
        }

        @Override
        public String toDisplayString(Object obj, Object value, Context cx) {
            String displayString = "";
            // Rows that are not components show an empty string.
            if (!(obj instanceof BComponent)) return displayString;

            BNanoExtension[] children = ((BComponent)obj).getChildren(BNanoExtension.class);
            if (children == null || children.length == 0) {
                // A component with no NANO extension children shows the not-available text, N/A
                // when the lexicon has no entry for the key.
                return LEX.get("ConfigurationData.NotAvailable", "N/A");
            }

            // One extension whose library origin name contains ConfigurationData is enough to show
            // the available text.
            boolean exists = Arrays.stream(children).anyMatch(e -> e.getOriginNameFromLibrary().contains("ConfigurationData"));
            displayString = exists ? LEX.get("ConfigurationData.Available", "Yes") :  LEX.get("ConfigurationData.NotAvailable", "N/A");
            return displayString;
        }
    }

}
