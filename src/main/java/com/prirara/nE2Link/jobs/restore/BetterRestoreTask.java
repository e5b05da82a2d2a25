package com.prirara.nE2Link.jobs.restore;

import com.prirara.nE2Link.BConnectionDataArg;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.parser.binary.BConnectionResult;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * Runnable that restores a backup on one device: connect, optionally save the configuration,
 * restore, optionally reload the configuration, then finish. Progress and status are reported
 * through the parent job and the device's status property.
 */
public class BetterRestoreTask implements Runnable {

    BNe2DeviceExt device;
    Context context;
    String backupName;
    boolean ipSettings;
    boolean saveConfiguration;
    boolean loadConfiguration;
    boolean wasConnected;
    BNanoRestoreJob parent;
    boolean connectViaUSB;

    private static final int RUNNING_STATUS = 4;


    public BetterRestoreTask(BNe2DeviceExt device, String backupName, boolean ipSettings, boolean saveConfiguration, boolean loadConfiguration, BNanoRestoreJob _parent, boolean _connectViaUSB, Context _cx) {
        this.device = device;
        this.backupName = backupName;
        this.ipSettings = ipSettings;
        this.saveConfiguration = saveConfiguration;
        this.loadConfiguration = loadConfiguration;
        this.parent = _parent;
        this.context = _cx;
        this.wasConnected = false;
        this.connectViaUSB = _connectViaUSB;
    }

    /**
     * Connects to the device.
     *
     * @return True on success, false on error.
     */
    public static Mono<Boolean> ConnectToDevice(BNanoRestoreJob parent, BNe2DeviceExt device, AtomicBoolean wasConnected, final boolean connectViaUSB, Context cx) {

        //Save connection state of the device.
        wasConnected.set(device.isConnected().getBoolean());

        //Get the statusProperty.
        String statusPropName = parent.getStatusPropName();

        try {
            //Update status.
            if (!wasConnected.get()) device.set(statusPropName, BRestoreStatusEnum.Waiting_for_connection);

            //Wait till the device is connected.
            BConnectionResult connectionResult = waitUntilConnected(device, parent, connectViaUSB, cx);

            //Check the connection result.
            switch (connectionResult.getOrdinal()) {
                case BConnectionResult.CONNECTED:
                    //Update status.
                    device.set(statusPropName, BRestoreStatusEnum.Connecting);

                    //Check if the device is ready.
                    if (!device.getActivity().equals("Ready")) throw new Exception("Device not ready");

                    //All is good.
                    return Mono.just(true);


                // Java matches cases by value, not by position, so ordinal 2 still reaches its own
                // case below; every other non-zero result ends up here.
                default:
                    //Update status.
                    device.set(statusPropName, BRestoreStatusEnum.Failed_Connecting);

                    //Error.
                    return Mono.just(false);

                case BConnectionResult.WRONG_CREDENTIALS:
                    //Update status.
                    device.set(statusPropName, BRestoreStatusEnum.Failed_Authenticating);

                    //Error.
                    return Mono.just(false);
            }
        } catch (Exception ex) {
            // Status ordinals of 7 and above are treated as canceled or failed. They are never
            // overwritten here, so a more specific failure status set earlier is kept.
            BRestoreStatusEnum currentStatus = (BRestoreStatusEnum) device.get(statusPropName);
            if (currentStatus.getOrdinal() < 7)
                device.set(statusPropName, BRestoreStatusEnum.Failed);

            return Mono.error(ex);
        } finally {
            // Connecting accounts for 2 progress units, counted once whatever the result. Save,
            // restore and load add 2, 10 and 2.
            parent.incrementProgress(parent.CONNECT_PROGRESS_DELTA);
        }
    }

    /**
     * Saves the device configuration.
     *
     * @return True on success, an error otherwise.
     */
    public static Mono<Boolean> SaveDeviceConfiguration(BNanoRestoreJob parent, BNe2DeviceExt device, boolean save, AtomicBoolean configurationSaved) {
        try {
            parent.incrementProgress(parent.SAVE_CONF_PROGRESS_DELTA);

            //If the restore task was canceled or has failed, abort.
            BRestoreStatusEnum currentStatus = (BRestoreStatusEnum) device.get(parent.getStatusPropName());
            // Throws with no message only to reach the catch, which marks the status Failed unless
            // it is already terminal.
            if (currentStatus.getOrdinal() >= 7) throw new Exception();

            //Get the configuration service.
            BNanoComponent configurationService = (BNanoComponent) device.doGetNanoComponentByName(BString.make("Configuration Data Service"));

            // If the configuration service is absent, configurationSaved stays false and the later
            // load step is skipped.
            if (save && configurationService != null) {
                //Update status.
                device.set(parent.getStatusPropName(), BRestoreStatusEnum.Saving_Configuration);

                //Check for save action.
                Property saveConfiguration = configurationService.nanoActionsByName.get("SaveConfigurationData");

                //If the action exists, invoke it.
                if (saveConfiguration != null) {
                    BNanoAction saveConfigurationAction = (BNanoAction) configurationService.get(saveConfiguration);
                    saveConfigurationAction.invoke(configurationService, null);

                    //Set configurationSaved to true, so we know that we can load it later.
                    configurationSaved.set(true);
                }

            } else if (!save && configurationService != null) { //If the configuration shouldn't be saved, check if the action exists.
                // When not saving, a load is still allowed if the device offers the load action,
                // so a configuration already on the device can be reloaded.
                Property existingConfig = configurationService.nanoActionsByName.get("LoadConfigurationData");
                configurationSaved.set(existingConfig != null);
            }

            return Mono.just(true);
        } catch (Exception ex) {
            //Update status.
            BRestoreStatusEnum currentStatus = (BRestoreStatusEnum) device.get(parent.getStatusPropName());
            if (currentStatus.getOrdinal() < 7)
                device.set(parent.getStatusPropName(), BRestoreStatusEnum.Failed);

            return Mono.error(ex);
        }
    }

    /**
     * Restore a backup on the device.
     *
     * @return True on success, an error otherwise.
     */
    public static Mono<Boolean> RestoreBackup(BNe2DeviceExt device, String backupName, BNanoRestoreJob parent, boolean ipSettings, Context context) {
        try {
            parent.incrementProgress(parent.RESTORE_PROGRESS_DELTA);

            //If the restore task was canceled or has failed, abort.
            BRestoreStatusEnum currentStatus = (BRestoreStatusEnum) device.get(parent.getStatusPropName());
            if (currentStatus.getOrdinal() >= 7) throw new Exception();

            //Update status.
            device.set(parent.getStatusPropName(), BRestoreStatusEnum.Restoring);

            //Restore the backup.
            if (!backupName.equals("") && parent.isAlive()) {
                try {
                    // The argument is the backup name and the IP flag joined by a colon, e.g.
                    // "site1:true".
                    device.doRestoreBackup(new BBackupRestoreArgs(backupName + ":" + ipSettings, false, false, context));
                } catch (Exception ex) {
                    // An error without a message matches none of the texts below.
                    String message = String.valueOf(ex.getMessage());
                    //Check if the restore failed, because the version is too old and we cannot restore the backup.
                    if (message.contains(BNanoRestoreJob.LEX.getText("RESTORE_NOT_ALLOWED_MIN_VERSION")))
                        device.set(parent.getStatusPropName(), BRestoreStatusEnum.Failed_Minimum_Version);
                    else if (message.contains(BNanoRestoreJob.LEX.get("RESTORE_NOT_ALLOWED", "Cannot restore backup without configuration because it is on an incompatible OS version. Please try again and select \\\"Configuration\\\" in restore options.")))
                        device.set(parent.getStatusPropName(), BRestoreStatusEnum.Failed_Not_allowed);
                    else if (message.contains(BNanoRestoreJob.LEX.get("RESTORE_OS_UPDATE_FAILED", "Preparation of update.bin file for restore failed.")))
                        device.set(parent.getStatusPropName(), BRestoreStatusEnum.Failed_OS_Update);
                    else if (message.contains(BNanoRestoreJob.LEX.get("RESTORE_FILE_TRANSFER_FAILED", "Transferring files into device failed.")))
                        device.set(parent.getStatusPropName(), BRestoreStatusEnum.Failed_File_Transfer);

                        //Otherwise the configuration could not be removed.
                    else
                        device.set(parent.getStatusPropName(), BRestoreStatusEnum.Failed_Remove_Configuration);
                    // Rethrown so the outer catch returns the error. The specific status set above
                    // is not replaced by Failed, because the outer catch skips statuses that are
                    // already terminal.
                    throw ex;
                }

            }

            return Mono.just(true);
        } catch (Exception ex) {
            //Update status.
            BRestoreStatusEnum currentStatus = (BRestoreStatusEnum) device.get(parent.getStatusPropName());
            if (currentStatus.getOrdinal() < 7)
                device.set(parent.getStatusPropName(), BRestoreStatusEnum.Failed);

            return Mono.error(ex);
        }
    }

    /**
     * Load the device configuration.
     *
     * @return True on success, an error otherwise.
     */
    public static Mono<Boolean> LoadDeviceConfiguration(final int waitingTime, BNe2DeviceExt device, BNanoRestoreJob parent, boolean load, boolean configurationExists, boolean connectViaUSB, Context context) {
        try {
            parent.incrementProgress(parent.LOAD_CONF_PROGRESS_DELTA);

            //If the restore task was canceled or has failed, abort.
            BRestoreStatusEnum currentStatus = (BRestoreStatusEnum) device.get(parent.getStatusPropName());
            if (currentStatus.getOrdinal() >= 7) throw new Exception();

            //Save the status property name.
            String statusPropName = parent.getStatusPropName();

            //Only load the configuration, if the configuration should be restored.
            boolean shouldLoad = load && configurationExists && currentStatus.getOrdinal() < 7 && parent.isAlive();

            if (shouldLoad) {
                //Wait before reconnecting to the device.
                device.set(statusPropName, BRestoreStatusEnum.Waiting_for_connection);
                // waitingTime is in seconds; the call from run passes 60, giving a 60000 ms pause
                // before reconnecting.
                Thread.sleep(waitingTime * 1000);

                //Update status.
                device.set(statusPropName, BRestoreStatusEnum.Connecting);

                //Connect to the device.
                BConnectionResult connectionResult = waitUntilConnectedWithTimeout(device, parent, connectViaUSB, context);

                switch (connectionResult.getOrdinal()) {
                    case BConnectionResult.CONNECTED:
                        //Get the device status.
                        int deviceStatus = device.getDeviceStatus();

                        //Wait till the device reaches the running state, at most 120 checks of 5
                        //seconds (10 minutes).
                        int timer = 120;
                        while (deviceStatus < RUNNING_STATUS && timer-- > 0) {
                            Thread.sleep(5000);
                            deviceStatus = device.getDeviceStatus();
                        }

                        // Status values above RUNNING_STATUS are rejected instead of waited out, and
                        // so is a device still below it after the wait.
                        if (deviceStatus != RUNNING_STATUS)
                            throw new IllegalStateException("Device status is not the running state: " + deviceStatus);

                        //Update status.
                        device.set(statusPropName, BRestoreStatusEnum.Loading_Configuration);

                        //Load the configuration.
                        BNanoComponent configurationService = (BNanoComponent) device.doGetNanoComponentByName(BString.make("Configuration Data Service"));

                        if (configurationService != null) {
                            //Get the LoadConfigurationData action.
                            Property loadConfiguration = configurationService.nanoActionsByName.get("LoadConfigurationData");

                            if (loadConfiguration != null) {
                                //Invoke the action.
                                BNanoAction loadConfigurationAction = (BNanoAction) configurationService.get(loadConfiguration);
                                loadConfigurationAction.invoke(configurationService, null);

                            }

                        }
                        break;
                    // Connection failures here only set the status; the step still returns true.
                    case BConnectionResult.WRONG_CREDENTIALS:
                        //Update status.
                        device.set(statusPropName, BRestoreStatusEnum.Failed_Authenticating);
                        break;
                    default:
                        //Update status.
                        device.set(statusPropName, BRestoreStatusEnum.Failed_Connecting);
                        break;
                }
            }

            return Mono.just(true);
        } catch (Exception ex) {
            //Update status.
            BRestoreStatusEnum currentStatus = (BRestoreStatusEnum) device.get(parent.getStatusPropName());
            if (currentStatus.getOrdinal() < 7)
                device.set(parent.getStatusPropName(), BRestoreStatusEnum.Failed);

            return Mono.error(ex);
        }
    }

    /**
     * Finishes the task.
     *
     * @return Always true.
     */
    public static Mono<Boolean> Finish(BNe2DeviceExt device, BNanoRestoreJob parent, boolean wasConnected) {
        //Disconnect from the device, if the device was not connected before or if connection limit is reached.
        if (device.isConnected().getBoolean() && (!wasConnected || device.connectionLimitReached())) device.disconnect();

        //Get the statusProperty.
        String statusPropName = parent.getStatusPropName();

        //Update status.
        if (((BRestoreStatusEnum) device.get(statusPropName)).getOrdinal() < 7)
            device.set(statusPropName, BRestoreStatusEnum.Finished_Successfully);

        return Mono.just(true);
    }

    /**
     * Waits until the device is connected or a timeout of 10 minutes occurs.
     *
     * @param device The device
     * @return The result of the connection status.
     */
    private static BConnectionResult waitUntilConnectedWithTimeout(BNe2DeviceExt device, BNanoRestoreJob parent, boolean connectViaUSB, Context cx) {
        //The final connection result.
        BConnectionResult connectionResult = BConnectionResult.Failed;
        // 120 attempts with a 5-second sleep after each gives about 10 minutes.
        int timer = 120;
        // Any result other than Failed ends the loop, including authentication failure or null.
        // Failed results and exceptions keep retrying until the timer runs out; an interrupt ends
        // it at once.
        while ((connectionResult == BConnectionResult.Failed) && (timer > 0)) {
            try {
                //To prevent simultaneous connect and disconnect calls, only one thread can connect or disconnect at a time.
                synchronized (parent.getConnectionLock()) {
                    // Checked inside the lock so that no other holder of the lock can take the
                    // last connection between this check and the connect call.
                    boolean canConnect = !device.connectionLimitReached();

                    //Only connect if the connection limit isn't reached and the job is still alive.
                    if (canConnect && parent.isAlive()) {
                        //Connect to the device.
                        BConnectionDataArg connectionData = new BConnectionDataArg();
                        connectionData.setIpAddress(device.getConfig().getCommunicationSettings().getIpAddress());
                        connectionData.setPort(device.getConfig().getCommunicationSettings().getPort());
                        connectionData.setUserName(device.getConfig().getAuthenticationSettings().getUser().getNanoName());
                        connectionData.setPassword(device.getConfig().getAuthenticationSettings().getUser().getPassword());
                        connectionData.setNotifyOnConnectionDrop(false);
                        connectionData.setEnforcePasswordChange(false);

                        if (connectViaUSB) {
                            // USB connections replace the configured IP with this fixed link-local
                            // address. Port and credentials still come from the device
                            // configuration.
                            connectionData.setIpAddress(BNanoConfigComms.USB_FIXED_IP);
                            connectionResult = device.doConnectUsb(connectionData, cx);
                        } else connectionResult = device.doConnectIp(connectionData, cx);
                    }
                }
            } catch (Exception e) {
                connectionResult = BConnectionResult.Failed;
            }

            //Check each 5 seconds.
            timer -= 1;
            // The sleep also runs after a successful attempt, so returning takes up to 5
            // seconds longer.
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException interruptedException) {
                // An interrupt (e.g. the job canceled) ends the wait with Failed and stays set.
                Thread.currentThread().interrupt();
                connectionResult = BConnectionResult.Failed;
                break;
            }
        }

        //If the last result was null it's also failed.
        if (connectionResult == null) connectionResult = BConnectionResult.Failed;

        return connectionResult;
    }

    /**
     * Waits until the device is connected.
     *
     * @param device The device
     * @return The result of the connection status.
     */
    private static BConnectionResult waitUntilConnected(BNe2DeviceExt device, BNanoRestoreJob parent, boolean connectViaUSB, Context cx) {
        //If already connected we don't need to wait and connect again.
        if (device.isConnected().getBoolean()) return BConnectionResult.Connected;

        //The final connection result.
        BConnectionResult connectionResult = null;

        // The loop ends after the first connect attempt, whatever its result. While the connection
        // limit is reached or the job is not alive, it keeps waiting in 5-second steps with no
        // upper bound.
        while (connectionResult == null) {
            try {
                //To prevent simultaneous connect and disconnect calls, only one thread can connect or disconnect at a time.
                synchronized (parent.getConnectionLock()) {
                    boolean canConnect = !device.connectionLimitReached();

                    //Only connect if the connection limit isn't reached and the job is still alive.
                    if (canConnect && parent.isAlive()) {
                        //Connect to the device.
                        BConnectionDataArg connectionData = new BConnectionDataArg();
                        connectionData.setIpAddress(device.getConfig().getCommunicationSettings().getIpAddress());
                        connectionData.setPort(device.getConfig().getCommunicationSettings().getPort());
                        connectionData.setUserName(device.getConfig().getAuthenticationSettings().getUser().getNanoName());
                        connectionData.setPassword(device.getConfig().getAuthenticationSettings().getUser().getPassword());
                        connectionData.setNotifyOnConnectionDrop(false);
                        connectionData.setEnforcePasswordChange(false);

                        if (connectViaUSB) {
                            connectionData.setIpAddress(BNanoConfigComms.USB_FIXED_IP);
                            connectionResult = device.doConnectUsb(connectionData, cx);
                        } else connectionResult = device.doConnectIp(connectionData, cx);
                    }
                }

                //Check each 5 seconds.
                Thread.sleep(5 * 1000);
            } catch (InterruptedException interruptedException) {
                // An interrupt or exception ends the wait with Failed, since any non-null result
                // stops the loop.
                connectionResult = BConnectionResult.Failed;
            } catch (Exception e) {
                connectionResult = BConnectionResult.Failed;
            }
        }

        return connectionResult;
    }

    public static Mono<String> task(String name) {
        return Mono.delay(Duration.ofSeconds(1))
                .repeat(4) // Repeat 4 more times to total 5 seconds
                .doOnNext(i -> System.out.println(name + " waiting " + (i+1) + "s..."))
                .then(Mono.just("Result from " + name));
    }

    @Override
    public void run() {
        // Passed by reference so ConnectToDevice can record whether the device was already
        // connected, and Finish can restore that state.
        AtomicBoolean wasConnectedRef = new AtomicBoolean(false);
        AtomicBoolean configSaved = new AtomicBoolean(false);

        // The first three static steps run as soon as their argument expressions are evaluated,
        // so they execute in this order while the chain is being built, before block(). This is
        // why configSaved and wasConnectedRef already hold their values when read below. The load
        // step is deferred to a thread of its own, so that the 20-minute timeout cancels it, and
        // Finish is deferred to run after it; both run whether or not an earlier step failed.
        // Later steps skip their work once the status ordinal has reached 7. A failed step has
        // set the device's status, so its error ends only this device's restore and not the job.
        ConnectToDevice(parent, device, wasConnectedRef, connectViaUSB, context)
                .then(SaveDeviceConfiguration(parent, device, saveConfiguration, configSaved))
                .then(RestoreBackup(device, backupName, parent, ipSettings, context))
                .onErrorReturn(false)
                .then(Mono.defer(() -> LoadDeviceConfiguration(60, device, parent, loadConfiguration, configSaved.get(), connectViaUSB, context)).subscribeOn(Schedulers.boundedElastic()).timeout(Duration.ofMinutes(20)).onErrorReturn(false))
                .then(Mono.defer(() -> Finish(device, parent, wasConnectedRef.get())))
                .onErrorReturn(false)
                // A job cancel interrupts block(), which cancels the load step; Finish still runs.
                .doOnCancel(() -> Finish(device, parent, wasConnectedRef.get()))
                .block();
    }
}
