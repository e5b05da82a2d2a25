package com.prirara.nE2Link.jobs.restore;

import com.prirara.nE2Link.BConnectionDataArg;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.services.BNe2UsbDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Job used to restore multiple Nanos in parallel.
 */
@NiagaraType
@NiagaraProperty(
        name = "config",
        type = "BNanoRestoreParam",
        defaultValue = "new BNanoRestoreParam()"
)
@NiagaraAction(
        name = "execute",
        parameterType = "BNanoRestoreParam",
        defaultValue = "new BNanoRestoreParam()",
        flags = Flags.HIDDEN | Flags.ASYNC
)
public class BNanoRestoreJob extends BSimpleJob implements IStatusJob {
    /*
    ----------------------------------------------------------------
    Global
    ----------------------------------------------------------------
     */

    protected final Object connectionLock = new Object();
    /**
     * Serializes updateProgress, so restore tasks running on pool threads do not lose increments
     * to current and do not race on the reported progress.
     */
    protected final Object progressLock = new Object();

    //
    // The job progress is calculated by watching the various items processed in order, bounded by
    // a min and a max value. The progress is changed as events happen when processing a device.
    //      min: the lower bound for the progress counter
    //      max: the upper bound for the progress counter
    //      current: the current progress value
    //
    protected int min;
    protected int max;
    /**
     * Changed only inside updateProgress under progressLock, and reset to 0 at the start of each
     * run.
     */
    protected int current;
    //
    // These define the various step that incrementally increase the progress of the processed
    // device. When calculating the global progress, the min and max values define a range that is
    // the fraction of 100.
    //
    public final int PREPARE_PROGRESS_DELTA = 1;
    /**
     * The sum of all increments in a run should equal max. updateProgress clamps anything above
     * max to 100, and a run whose increments fall short ends below 100.
     */
    public final int CONNECT_PROGRESS_DELTA = 2;
    public final int SAVE_CONF_PROGRESS_DELTA = 2;
    public final int RESTORE_PROGRESS_DELTA = 10;
    public final int LOAD_CONF_PROGRESS_DELTA = 2;
    public final int FINALIZE_PROGRESS_DELTA = 3;

    //
    // The executor that will run the restore jobs
    //
    private ExecutorService dispatcher;

    /*
    ----------------------------------------------------------------
    Constructor
    ----------------------------------------------------------------
    */

    /**
     * Job constructor.
     */
    public BNanoRestoreJob() {
    }

    /*
    ----------------------------------------------------------------
    Configuration methods
    ----------------------------------------------------------------
    */

    public Object getConnectionLock() {
        return connectionLock;
    }

    /**
     * Job constructor with initial parameters.
     *
     * @param config the restore configuration that will be used by the job
     */
    public BNanoRestoreJob(BNanoRestoreParam config) {
        this.setConfig(config);
    }

    /*
    ----------------------------------------------------------------
    Job execute methods
    ----------------------------------------------------------------
    */

    /**
     * Execute a job configuration
     *
     * @param config the restore configuration that will be used by the job
     */
    public void doExecute(BNanoRestoreParam config, Context cx) {
        // Cancel first, then replace the config, then submit. run() reads the config when it
        // starts, so a running restore must be stopped before its parameters are swapped.
        this.doCancel(cx);
        this.setConfig(config);
        this.doSubmit(cx);
    }


    /**
     * Run the job, this function is called internally.
     * <p>
     * For each selected device, a restore task is submitted to a fixed thread pool and the job
     * waits for all of them to complete. Afterwards, the devices that were connected before the
     * restore and are no longer connected are connected again. Others will be left untouched.
     *
     * @param context the context to be used for every network activity
     * @throws Exception if waiting for the tasks is interrupted or a task failed
     */
    public void run(Context context) throws Exception {
        // Retrieve the list of devices.
        BNe2DeviceExt[] allDevices = getConfig().getNe2DeviceExtsToRestore(BNanoRestoreParam.ExtFilter.ALL);
        // An empty selection returns before the start log and before min, max and current are
        // touched.
        if (allDevices.length == 0) {
            return; // no devices selected, nothing to do
        }

        // Log start.
        this.log().start(LEX.getText("NanoRestoreJob.start.message", new Object[]{this.getName(), this.getSlotPath()}));

        // Initialize collections.
        BNe2DeviceExt[] initiallyConnectedDevices = getConfig().getNe2DeviceExtsToRestore(BNanoRestoreParam.ExtFilter.ONLY_CONNECTED);
        BNe2DeviceExt[] initiallyDisconnectedDevices = getConfig().getNe2DeviceExtsToRestore(BNanoRestoreParam.ExtFilter.ONLY_DISCONNECTED);
        List<BNe2DeviceExt> completedDevices = new ArrayList<>();

        // Calculate the progress.
        //
        // The progress should always take into account the overall work. For restore jobs this
        // represents restoring each device and leaving them online.
        // Each device step requires to be updated as soon as it happens so that the interface
        // always shows a sensible progress.

        min = 0;
        // Initial preparation of the device
        max = allDevices.length * PREPARE_PROGRESS_DELTA
                // Overall handling of the devices includes both the steps required to the actual restore
                + (allDevices.length * (CONNECT_PROGRESS_DELTA + SAVE_CONF_PROGRESS_DELTA + RESTORE_PROGRESS_DELTA + LOAD_CONF_PROGRESS_DELTA))
                // Add a step to reconnect
                + (initiallyConnectedDevices.length * FINALIZE_PROGRESS_DELTA);
        // With 3 devices of which 2 were connected, max = 3*1 + 3*(2+2+10+2) + 2*3 = 57, so a
        // single restore step of 10 moves the bar by about 17%.
        current = 0;


        // Additional settings:
        // select the backup that must be restored
        String backupName = getConfig().getBackupName();
        // true: restore the IP settings too. If false the IP Address of the device will not changed
        boolean ipSettings = getConfig().getIpSettings();
        // launch the save configuration command
        boolean saveConfiguration = getConfig().getSaveConfiguration();
        // launch the load configuration command
        boolean loadConfiguration = getConfig().getLoadConfiguration();

        // The finally block must run even if waiting is interrupted or a task throws, so that the
        // pool is torn down and previously connected devices are reconnected.
        try {

            // At most 5 devices are restored at once; the rest wait in the executor queue in
            // submission order.
            this.dispatcher = Executors.newFixedThreadPool(5);

            String statusPropName = getStatusPropName();
            // Clear all the status properties for the involved devices
            for (int i = 0; i < allDevices.length; i++) {
                BNe2DeviceExt device = allDevices[i];
                // The status slot is added the first time a device takes part in a restore and
                // reset to Idle on later runs, so every device starts this job from Idle.
                if (device.getProperty(statusPropName) == null) {
                    device.add(statusPropName, BRestoreStatusEnum.Idle);
                } else {
                    device.set(statusPropName, BRestoreStatusEnum.Idle);
                }
                // Device prepared, ready for the workflow
                incrementProgress(PREPARE_PROGRESS_DELTA);
            }

            // Dispatch restore tasks
            List<Future<BNe2DeviceExt>> futures = new ArrayList<>();

            // Devices that were connected before the restore are submitted first.
            for (int i = 0; i < initiallyConnectedDevices.length; i++) {
                BNe2DeviceExt device = initiallyConnectedDevices[i];
                // The device is passed as the Future result, so a done future hands back the
                // device it handled. Connected devices are queued first and get the first free
                // threads.
                Future<BNe2DeviceExt> future = dispatcher.submit(new BetterRestoreTask(device, backupName, ipSettings, saveConfiguration, loadConfiguration, this, device.getParent() instanceof BNe2UsbDevice, context), device);
                futures.add(future);
            }

            for (int i = 0; i < initiallyDisconnectedDevices.length; i++) {
                BNe2DeviceExt device = initiallyDisconnectedDevices[i];
                Future<BNe2DeviceExt> future = dispatcher.submit(new BetterRestoreTask(device, backupName, ipSettings, saveConfiguration, loadConfiguration, this, device.getParent() instanceof BNe2UsbDevice, context), device);
                futures.add(future);
            }

            // No more tasks will be started
            dispatcher.shutdown();

            // Wait for all the tasks to complete
            while (futures.size() > 0 && this.isAlive()) {
                Thread.sleep(5000);
                for (Iterator<Future<BNe2DeviceExt>> iterator = futures.iterator(); iterator.hasNext(); ) {
                    Future<BNe2DeviceExt> future = iterator.next();
                    if (future.isDone()) {
                        // get() on a task that threw raises ExecutionException, which ends the
                        // wait and goes straight to finally.
                        completedDevices.add(future.get());
                        iterator.remove();
                    }
                }
            }

        } finally {
            // clean up the executor
            if (this.dispatcher != null) {
                // shutdownNow interrupts running tasks. awaitTermination waits at most 10 seconds,
                // and reconnection proceeds even if some tasks are still running.
                this.dispatcher.shutdownNow();
                this.dispatcher.awaitTermination(10, TimeUnit.SECONDS);
            }

            for (int i = 0; i < initiallyConnectedDevices.length; i++) {
                BNe2DeviceExt device = initiallyConnectedDevices[i];
                // Only devices connected at job start and disconnected now are reconnected.
                // FINALIZE_PROGRESS_DELTA is added for every initially connected device either
                // way, matching the last term of max.
                if (!device.isConnected().getBoolean()) {
                    // reconnect the device
                    BConnectionDataArg connectionData = (BConnectionDataArg) device.getActionParameterDefault(BNe2DeviceExt.connectIp);
                    connectionData.setNotifyOnConnectionDrop(false);
                    connectionData.setNotifyOnConnectionDrop(false);
                    device.doConnectIp(connectionData, context);
                }
                incrementProgress(FINALIZE_PROGRESS_DELTA);
            }

        }
    }

    public void incrementProgress(int delta) {
        // Increments that arrive after the job stops being alive are dropped, so late task events
        // after a cancel leave the progress alone.
        if (isAlive()) {
            updateProgress(delta, min, max, 0, 100);
        }
    }


    /**
     * Maps current from [min, max] onto [minProgress, maxProgress] with integer division. For
     * example, current 20 with max 57 gives 100*20/57 = 35. When min equals max it reports
     * maxProgress, which avoids dividing by zero.
     */
    private void updateProgress(int delta, int min, int max, int minProgress, int maxProgress) {
        synchronized (this.progressLock) {
            // increase the counter and calculate the value considering the range
            this.current += delta;
            int calcProgress = (min != max ? (maxProgress - minProgress) * (current - min) / (max - min) + minProgress : maxProgress);
            calcProgress = Math.min(maxProgress, Math.max(minProgress, calcProgress));
            // Progress only moves forward; a computed value at or below the current one is
            // ignored.
            if (calcProgress > this.getProgress()) {
                progress(calcProgress);
            }
        }
    }

    /*
    ----------------------------------------------------------------
    Properties and actions
    ----------------------------------------------------------------
    */

    //region Property "config"

    /**
     * Slot for the {@code config} property.
     */
    public static final Property config = newProperty(0, new BNanoRestoreParam(), null);

    public BNanoRestoreParam getConfig() {
        return (BNanoRestoreParam) get(config);
    }

    public void setConfig(BNanoRestoreParam v) {
        set(config, v, null);
    }
    //endregion Property "config"

    //region Action "execute"

    /**
     * Slot for the {@code execute} action.
     */
    public static final Action execute = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoRestoreParam(), null);

    /**
     * Invoke the {@code execute} action.
     */
    public void execute(BNanoRestoreParam parameter) {
        invoke(execute, parameter, null);
    }
    //endregion Action "execute"

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoRestoreJob.class);
    //endregion Type

    static protected Lexicon LEX = Lexicon.make(BNanoRestoreJob.class);
    static protected String MODULE = LEX.module.getModuleName();

}
