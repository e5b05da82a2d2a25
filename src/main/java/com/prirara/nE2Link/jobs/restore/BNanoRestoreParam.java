package com.prirara.nE2Link.jobs.restore;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.BConnectionStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Parameters for the nano restore job. Allows specifying which devices must be restored and some
 * additional attributes that will be used regardless if the devices are or not selected at the
 * time.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "ordsForRestore",
                type = "BOrdList",
                defaultValue = "BOrdList.NULL"
        ),
        @NiagaraProperty(
                name = "BackupName",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "ipSettings",
                type = "boolean",
                defaultValue = "false"
        ),
        @NiagaraProperty(
                name = "saveConfiguration",
                type = "boolean",
                defaultValue = "false"
        ),
        @NiagaraProperty(
                name = "loadConfiguration",
                type = "boolean",
                defaultValue = "false"
        )
})
public class BNanoRestoreParam extends BComponent {
    /*
    ----------------------------------------------------------------
    Constructor
    ----------------------------------------------------------------
    */

    /**
     * Blank constructor required for (de)serialization.
     */
    public BNanoRestoreParam() {
    }

    /**
     * Create the config object. The devices to restore are specified by passing the collection of
     * components referring to them; their handle ORDs are stored in the ordsForRestore property.
     *
     * @param devicesToRestore  the array of items that will be restored by this job.
     * @param backupName        the name of the backup to be restored
     * @param ipSettings        whether the IP settings are restored too
     * @param saveConfiguration whether the save configuration command is launched
     * @param loadConfiguration whether the load configuration command is launched
     */
    public BNanoRestoreParam(BComponent[] devicesToRestore, String backupName, boolean ipSettings, boolean saveConfiguration, boolean loadConfiguration) {
        // Generate the array of ORDs and assign it to the ordsForRestore property
        List<BOrd> ordListForRestore = new ArrayList<>();
        // Handle ORDs are stored rather than components, so the property can be serialized and
        // resolved back station-side by getDevicesToRestore. An empty array yields an empty list,
        // and the job then does nothing.
        for (BComponent deviceToRestore : devicesToRestore) {
            ordListForRestore.add(deviceToRestore.getHandleOrd());
        }
        BOrd[] deviceOrdsForRestore = ordListForRestore.toArray(new BOrd[0]);
        setOrdsForRestore(BOrdList.make(deviceOrdsForRestore));

        // Store other settings
        setBackupName(backupName);
        setIpSettings(ipSettings);
        setSaveConfiguration(saveConfiguration);
        setLoadConfiguration(loadConfiguration);
    }

    /*
    ----------------------------------------------------------------
    Properties
    ----------------------------------------------------------------
    */

    //region Properties

    /**
     * Slot for the {@code ordsForRestore} property.
     */
    public static final Property ordsForRestore = newProperty(0, BOrdList.NULL, null);

    public BOrdList getOrdsForRestore() {
        return (BOrdList) get(ordsForRestore);
    }

    public void setOrdsForRestore(BOrdList v) {
        set(ordsForRestore, v, null);
    }

    public static final Property BackupName = newProperty(0, "", null);

    public String getBackupName() {
        return getString(BackupName);
    }

    public void setBackupName(String v) {
        setString(BackupName, v, null);
    }

    public static final Property ipSettings = newProperty(0, false, null);

    public boolean getIpSettings() {
        return getBoolean(ipSettings);
    }

    public void setIpSettings(boolean v) {
        setBoolean(ipSettings, v, null);
    }

    public static final Property saveConfiguration = newProperty(0, false, null);

    public boolean getSaveConfiguration() {
        return getBoolean(saveConfiguration);
    }

    public void setSaveConfiguration(boolean v) {
        setBoolean(saveConfiguration, v, null);
    }

    public static final Property loadConfiguration = newProperty(0, false, null);

    public boolean getLoadConfiguration() {
        return getBoolean(loadConfiguration);
    }

    public void setLoadConfiguration(boolean v) {
        setBoolean(loadConfiguration, v, null);
    }
    //endregion Properties

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoRestoreParam.class);
    //endregion Type

    /*
    ----------------------------------------------------------------
    Parsed property methods
    ----------------------------------------------------------------
    */

    protected BComponent[] componentsForRestore;
    // Both arrays are filled lazily on the first station-side call and reused by every later call
    // on this object. Building a new param object gives a fresh resolve.
    protected BNe2DeviceExt[] ne2DeviceExtsForRestore;

    /**
     * Get all the components that were resolved from the ordsForRestore property ORD list. This
     * method can only be called station-side. The batch resolve is performed only once and its
     * result is cached.
     *
     * @return an array of the components resolved by the resolver
     */
    public BComponent[] getDevicesToRestore() {
        if (Sys.isStation()) {
            if (componentsForRestore == null) {
                // All ORDs are resolved in one batch against the running station.
                BatchResolve br = new BatchResolve(getOrdsForRestore().toArray());
                componentsForRestore = br.resolve(Sys.getStation()).getTargetComponents();
            }
            return componentsForRestore;
        }

        // ORD resolution needs the station, so calling this outside a station is rejected.
        throw new IllegalStateException("This method can only be called station-side");
    }

    /**
     * Get the first BNe2DeviceExt child of each resolved component. The list of extensions is
     * cached; the filter is applied to the cached list on each call.
     *
     * @param filter the ExtFilter to be used to filter the devices found, null for all
     * @return the BNe2DeviceExt instances of the resolved components matching the filter
     */
    public BNe2DeviceExt[] getNe2DeviceExtsToRestore(ExtFilter filter) {
        if (Sys.isStation()) {
            if (ne2DeviceExtsForRestore == null) {
                BComponent[] components = getDevicesToRestore();
                // Every resolved component must have at least one BNe2DeviceExt child. Only the
                // first child is used; with none, indexing [0] throws and the cache stays unset.
                ne2DeviceExtsForRestore = Arrays.stream(components).map(component -> component.getChildren(BNe2DeviceExt.class)[0]).toArray(BNe2DeviceExt[]::new);
            }
            if (filter == null) {
                return ne2DeviceExtsForRestore;
            }
            switch (filter) {
                case ALL:
                    return ne2DeviceExtsForRestore;
                case ONLY_CONNECTED:
                    // Status is read on each call, not cached. ONLY_CONNECTED and
                    // ONLY_DISCONNECTED split the devices cleanly only if status does not change
                    // between the two calls.
                    return Arrays.stream(ne2DeviceExtsForRestore).filter(nE2DeviceExt -> nE2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected)).toArray(BNe2DeviceExt[]::new);
                case ONLY_DISCONNECTED:
                    return Arrays.stream(ne2DeviceExtsForRestore).filter(nE2DeviceExt -> !nE2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected)).toArray(BNe2DeviceExt[]::new);
            }
            // Reached only if an ExtFilter value has no case above, and then it behaves like ALL.
            return ne2DeviceExtsForRestore;
        }

        throw new IllegalStateException("This method can only be called station-side");
    }

    // Package-private, so only classes in this package, such as the restore job, can filter by it.
    enum ExtFilter {
        ALL,
        ONLY_CONNECTED,
        ONLY_DISCONNECTED
    }

}
