/*
 * Runs discovery on a nano device reached over the Ne2Link protocol and loads the JSON result file
 * the device produces. run resolves the target component and its discover extension, starts the
 * device's Discover action, and polls the extension's progress until it reaches 100, the job
 * stops, a timeout passes or a file task fails. A property subscriber mirrors progress into the
 * job and queues each new result-file path on a single-thread executor. Those tasks parse the file
 * into columns, recipes and discovered objects under jobUpdateLock. The getColumns RPC and the
 * getRecipes and getDiscoveredObjects actions then serve those results.
 */
package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.utils.FileUtil;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONTokener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BComponentEventMask;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Interacts with a nano attached via Ne2Link protocol
 * and runs its discovery actions.
 * <br><br>
 * Relies on:
 * <ul>
 *     <li>BNanoDiscoverExtension to be installed
 *     <li> properties 'filePath' and 'progress' of the discover extension on target nano.
 * </ul>
 */
@NiagaraType
@NiagaraProperties
(
    {
        // Job inputs: the target ORD plus the start and finish timeouts read by run and
        // startDiscovery.
        @NiagaraProperty(name = "params",
            type = "BNanoDiscoverJobParam",
            defaultValue = "new BNanoDiscoverJobParam()"
        ),
        @NiagaraProperty(name = "columnsLoaded",
            type = "boolean",
            defaultValue = "false"
        ),
        @NiagaraProperty(name = "discoveredObjectsCount",
            type = "int",
            defaultValue = "-1"
        )
    }
)
@NiagaraActions
(
    {
        // Both actions are hidden. Callers use them to fetch parse results once
        // doDiscoveryFileChanged has filled them.
        @NiagaraAction(name = "getDiscoveredObjects",
            returnType = "BDiscoveredNanoObjects",
            flags = Flags.HIDDEN
        ),
        @NiagaraAction(name = "getRecipes",
            returnType = "BNanoRecipes",
            flags = Flags.HIDDEN
        )
    }
)
public class BNanoDiscoverJob extends BSimpleJob
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "params"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code params} property.
 * Discover job run parameters.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#getParams
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#setParams
 */
public static final Property params = newProperty(0, new BNanoDiscoverJobParam(), null);

/**
 * Get the {@code params} property.
 * Discover job run parameters.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#params
 */
public BNanoDiscoverJobParam getParams() { return (BNanoDiscoverJobParam)get(params); }

/**
 * Set the {@code params} property.
 * Discover job run parameters.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#params
 */
public void setParams(BNanoDiscoverJobParam v) { set(params, v, null); }

////////////////////////////////////////////////////////////////
// Property "columnsLoaded"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code columnsLoaded} property.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#getColumnsLoaded
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#setColumnsLoaded
 */
public static final Property columnsLoaded = newProperty(0, false, null);

/**
 * Get the {@code columnsLoaded} property.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#columnsLoaded
 */
public boolean getColumnsLoaded() { return getBoolean(columnsLoaded); }

/**
 * Set the {@code columnsLoaded} property.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#columnsLoaded
 */
public void setColumnsLoaded(boolean v) { setBoolean(columnsLoaded, v, null); }

////////////////////////////////////////////////////////////////
// Property "discoveredObjectsCount"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code discoveredObjectsCount} property.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#getDiscoveredObjectsCount
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#setDiscoveredObjectsCount
 */
public static final Property discoveredObjectsCount = newProperty(0, -1, null);

/**
 * Get the {@code discoveredObjectsCount} property.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#discoveredObjectsCount
 */
public int getDiscoveredObjectsCount() { return getInt(discoveredObjectsCount); }

/**
 * Set the {@code discoveredObjectsCount} property.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#discoveredObjectsCount
 */
public void setDiscoveredObjectsCount(int v) { setInt(discoveredObjectsCount, v, null); }

////////////////////////////////////////////////////////////////
// Action "getDiscoveredObjects"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code getDiscoveredObjects} action.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#getDiscoveredObjects()
 */
public static final Action getDiscoveredObjects = newAction(Flags.HIDDEN, null);

/**
 * Invoke the {@code getDiscoveredObjects} action.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#getDiscoveredObjects
 */
public BDiscoveredNanoObjects getDiscoveredObjects() { return (BDiscoveredNanoObjects)invoke(getDiscoveredObjects, null, null); }

////////////////////////////////////////////////////////////////
// Action "getRecipes"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code getRecipes} action.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#getRecipes()
 */
public static final Action getRecipes = newAction(Flags.HIDDEN, null);

/**
 * Invoke the {@code getRecipes} action.
 * @see com.prirara.nE2Link.jobs.BNanoDiscoverJob#getRecipes
 */
public BNanoRecipes getRecipes() { return (BNanoRecipes)invoke(getRecipes, null, null); }

//region Type

@Override
public Type getType() { return TYPE; }
// Type registration that makes the job's slots and actions visible to the Niagara type system.
public static final Type TYPE = Sys.loadType(BNanoDiscoverJob.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    
    /**
     * Default constructor.
     */
    public BNanoDiscoverJob()
    {
    }
    
    /**
     * @param params A {@link BNanoDiscoverJobParam} instance to set
     *               to the parameters.
     */
    public BNanoDiscoverJob(BNanoDiscoverJobParam params)
    {
        // Stores the run parameters through the property setter, so they are part of the job's
        // slot tree before run reads them.
        this.setParams(params);
    }

//region Run

    @Override
    public void run(Context context) throws Exception
    {
        // The finally block below always undoes the subscriptions and shuts down the executor,
        // whichever check in this block throws. Java discards a try-block exception if the finally
        // block throws lastDiscoveryException instead.
        try
        {
            // BOrd.NULL means no target was chosen. An ORD that resolves to a component not of
            // BNanoBaseComponent type fails the cast with a ClassCastException.
            final BOrd targetOrd = getParams().getTargetOrd();
            target = targetOrd != BOrd.NULL ? (BNanoBaseComponent)
                targetOrd.get(Sys.getStation()) : null;
            
            // A missing target is reported with its own lexicon key, separate from a target that
            // lacks the discover extension.
            if (target == null)
            {
                throw new LocalizableRuntimeException(MODULE,
                    "NanoDiscover.undefinedViewTarget");
            }
            // Reset so that getColumns and doGetRecipes wait for this run's file, not for a value
            // left over from an earlier run.
            setColumnsLoaded(false);
            discoverExt = getDiscoverExt(target);
            if (discoverExt == null)
            {
                throw new LocalizableRuntimeException(MODULE,
                    "NanoDiscover.invalidViewTarget");
            }
            // Discovery is refused unless the ordinal read from the target's 'status' property
            // equals OK_VALUE. The same check is repeated on every poll of the wait loop.
            if (target  == null ||
                ((BStatusEnum) target.getProperty("status")
                    .getDefaultValue())
                    .getValue().getOrdinal() != OK_VALUE)
            {
                throw new LocalizableRuntimeException(MODULE,
                    "NanoDiscover.error");
            }

            // The extension's 'filePath' and 'progress' live on the target under host-side slot
            // names. Those names are built from the extension's origin name, and both properties
            // must be resolved before getDiscoverFilePath or getDiscoverProgress can be called.
            discoverFileProp =  target.getProperty(target.getHostNameForExtensionSlot(
                        discoverExt.getOriginNameFromLibrary(), "filePath"));

            discoverProgressProp = target.getProperty(target.getHostNameForExtensionSlot(
                        discoverExt.getOriginNameFromLibrary(), "progress"));
            
            // Snapshot of the path before discovery starts. Only later changes queue a parse, and
            // the finally block compares against the latest recorded value.
            discoveryFilePath = getDiscoverFilePath();

            // Asks the target's Ne2 device extension for a permanent subscription of the target.
            // The finally block sends the matching unsubscription with the same context.
            BNanoPermanentSubscriptionArg subscribeToNano = new BNanoPermanentSubscriptionArg(context);
            subscribeToNano.addComponent(target);
            target.getNe2DeviceExt().doRequestNanoPermanentSubscription(subscribeToNano);

            // The subscriber is attached before startDiscovery, so the first property change from
            // the device sets isDiscoveryRunning while startDiscovery is still waiting.
            discoverExtSubscriber = new DiscoverExtSubscriber();
            discoverExtSubscriber.subscribe(target);

            // Throws if the device is already mid-discovery (progress below 100) or has no
            // Discover action. Either way the finally block still runs.
            startDiscovery();
            
            boolean finished = false;
            final BAbsTime startTime = BAbsTime.now();
            // Deadline for the whole discovery. For example, with a start at 10:00:00 and a 60 s
            // finish timeout, the loop gives up after 10:01:00.
            final BAbsTime endTime = startTime.add(getParams().getDiscoveryFinishTimeout());

            while (!finished)
            {
                if (((BStatusEnum) target.getProperty("status")
                    .getDefaultValue())
                    .getValue().getOrdinal() != BNanoDiscoverJob.OK_VALUE)
                {
                    throw new LocalizableRuntimeException(MODULE,
                        "NanoDiscover.error");
                }

                // A timeout does not throw here. It records the exception, which ends the loop
                // through the finished check and is rethrown at the end of the finally block.
                if (BAbsTime.now().isAfter(endTime))
                {
                    lastDiscoveryException = new LocalizableRuntimeException(MODULE,
                        "NanoDiscover.discoverTimeout",
                        new Object[]{getParams().getDiscoveryFinishTimeout().getSeconds()});
                }

                final double currentProgress = getDiscoverProgress();
                // The loop exits on any of three conditions: progress 100, the job no longer alive
                // (for example after cancelling), or a recorded exception from the timeout or from
                // a file task on the executor.
                finished = currentProgress == 100.0 || !isAlive() || lastDiscoveryException != null;
                
                // A device progress of -1 means no usable value yet.
                if (currentProgress == -1.0)
                {
                    // For example, a bar at 90 goes to (90 + 10) % 100 = 0 and starts over.
                    progress((getProgress() + 10) % 100); // run the progress bar in circles until the device will provide something usable
                }
                // Poll interval of 500 ms, so the deadline and cancellation are noticed within
                // about half a second.
                Thread.sleep(500);
            }
        }
        finally
        {
            // When the job stopped being alive, the device is told to cancel its discovery through
            // its CancelDiscover action, if it has one. The job's progress is then set to 100.
            if (!isAlive() && target != null)
            {
                final Property cancelDiscoverActionProp = target.nanoActionsByName.get("CancelDiscover");
                if (cancelDiscoverActionProp != null)
                {
                    final BNanoAction cancelDiscoverAction = (BNanoAction) target.get(cancelDiscoverActionProp);
                    cancelDiscoverAction.invoke(target, null);
                    doDiscoveryProgressChanged(100.0);
                }
            }
            
            // Subscriber events stop before the executor is shut down, so no new file tasks are
            // queued after it; a path published from here on is caught by the check below.
            if (discoverExtSubscriber != null)
            {
                // Unsubscribes from every component this subscriber watched, so progress and file
                // events stop reaching the job.
                discoverExtSubscriber.unsubscribeAll();
            }
            // The device may publish a final path after the subscriber has stopped. If the current
            // path differs from the last one recorded, one more parse is queued before the
            // executor shuts down.
            if (target != null && discoverFileProp != null && !getDiscoverFilePath().equals(discoveryFilePath))
            {
                // This task runs on the same single thread as any queued subscriber tasks, so it
                // parses after them in submission order.
                fileProcessingExecutor.execute(() ->
                {
                    try {
                        doDiscoveryFileChanged(discoveryFilePath, getDiscoverFilePath());
                    }
                    catch (Exception e) {
                        lastDiscoveryException = e;
                    }
                });
            }
            // The field is initialised at construction, so this check only guards a subclass that
            // replaces it with null.
            if (fileProcessingExecutor != null)
            {
                fileProcessingExecutor.shutdown();
                // Up to 15 s are allowed for queued parses to finish. After that, shutdownNow
                // interrupts the running task and drops any pending ones.
                fileProcessingExecutor.awaitTermination(15, TimeUnit.SECONDS);
                if (!fileProcessingExecutor.isTerminated())
                {
                    fileProcessingExecutor.shutdownNow();
                }
            }
            // Matches the permanent subscription requested at the start of run.
            if (target != null)
            {
                BNanoPermanentUnsubscriptionArg unsubscribeFromNano = new BNanoPermanentUnsubscriptionArg(context);
                unsubscribeFromNano.addComponent(target);
                target.getNe2DeviceExt().doRequestNanoPermanentUnsubscription(unsubscribeFromNano);
            }
            // Covers a timeout from the loop and a failure from a file-parsing task. If several
            // occurred, the last value assigned is the one thrown.
            if (lastDiscoveryException != null)
            {
                throw lastDiscoveryException;
            }
        }
    }

    // Precondition: the device's progress must be 100, which is its idle value. Progress below 100
    // means another discovery is in progress and the job refuses to start a second one.
    protected void startDiscovery() throws Exception
    {
        if (getDiscoverProgress() < 100.0)
        {
            throw new LocalizableRuntimeException(MODULE,
                "NanoDiscover.cannotStartDiscovery");
        }

        // Clears any progress value left from a previous run before the device starts reporting.
        progress(0);

        // Device actions are looked up by name in the target's nanoActionsByName map. A device
        // without a "Discover" entry cannot run this job.
        final Property discoverActionProp = target.nanoActionsByName.get("Discover");
        if (discoverActionProp == null)
        {
            throw new LocalizableRuntimeException(MODULE,
                "NanoDiscover.noDiscoverAction");
        }

        final BNanoAction action = (BNanoAction) target.get(discoverActionProp);
        // Invokes the device action on the target with no argument.
        action.invoke(target, null);

        final BAbsTime startTime = BAbsTime.now();
        final BAbsTime timeOut = startTime.add(getParams().getDiscoveryStartTimeout());

        // Waits until the device shows life: any property change on the target sets
        // isDiscoveryRunning, or progress drops below 100. The wait also ends when the start
        // timeout passes. Ending on the timeout does not throw; run's loop then deals with the
        // state.
        while (!isDiscoveryRunning &&
            BAbsTime.now().isBefore(timeOut) &&
            getDiscoverProgress() == 100.0)
        {
            try
            {
                // Checks every 100 ms.
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                // An interrupt ends the wait silently, and run continues into its polling loop.
                break;
            }
        }
    }

//endregion Run

//region RPC

    /**
     * Get list of columns supported by the device.
     * This method supports both ENGINE and UI side calling.
     *
     * @param cx the context
     * @return the column array
     * @throws Exception on error
     */
    @NiagaraRpc
    (
        permissions = "unrestricted",
        transports = {
            @Transport(type = TransportType.web),
            @Transport(type = TransportType.box),
            @Transport(type = TransportType.fox)
        }
    )
    public Object getColumns(Context cx) throws Exception
    {
        // On the client side the job is a proxy. The call is forwarded to the station over Fox,
        // and the JSON reply is turned back into objects.
        final BComponentSpace space = getComponentSpace();
        if (space != null && space.isProxyComponentSpace())
        {
            final Optional rpcResult = FoxRpcUtil.doRpc(this, "getColumns", new Object[0]);
            if (rpcResult.isPresent())
            {
                return Serializer.fromJson(rpcResult.get());
            }
            else
            {
                // An empty RPC result gives null instead of an exception.
                return null;
            }
        }
        
        // Holds the lock so the columns cannot be replaced by a file task while they are returned
        // or serialised.
        synchronized(jobUpdateLock)
        {
            // Columns exist only after the first result file has been parsed. Unlike doGetRecipes,
            // this method does not wait for them.
            if (!getColumnsLoaded())
            {
                throw new IllegalStateException("Attempted to access " +
                    "columns before loading has finished");
            }
            
            // A transportType facet on the context marks a call arriving through an RPC transport,
            // so the columns are sent as JSON. Direct engine-side calls get the list object
            // itself.
            if (cx != null && cx.getFacets().get("transportType") != null)
            {
                return Serializer.toJson(columns, false);
            }
            else
            {
                return columns;
            }
        }
    }
    
    // Polls up to 20 times at 500 ms, which allows about 10 s for the first result file to be
    // parsed. Only after that does it give up with an exception.
    public BNanoRecipes doGetRecipes(Context context) throws InterruptedException
    {
        // Give it a few tries to load the columns,
        // they are loaded asynchronously from the device.
        for (int retry = 0; !getColumnsLoaded() && retry < 20; retry++)
        {
            Thread.sleep(500);
        }
        if (!getColumnsLoaded())
        {
            throw new IllegalStateException("Attempted to access " +
                "recipes before loading has finished");
        }
        // Recipes are assigned once per run under jobUpdateLock, before columnsLoaded becomes
        // true, so a true flag means they are already set.
        return recipes;
    }
    
    public BDiscoveredNanoObjects doGetDiscoveredObjects(Context context)
    {
        // A count of -1 is the property default, so -1 means no result file has been parsed yet.
        if (getDiscoveredObjectsCount() == -1)
        {
            throw new IllegalStateException("Attempted to access " +
                "columns before loading has finished");
        }
        
        synchronized (jobUpdateLock)
        {
            // Returns the object set by the latest file task. A later file replaces the reference
            // but does not modify this one.
            return discoveredNanoObjects;
        }
    }

//endregion RPC

//region Helpers

    protected void doDiscoveryFileChanged(String previousFile, String newFile) throws Exception
    {
        // read new file
        byte[] jsonBytes = FileUtil.readNanoFile(target.getNe2DeviceExt(), newFile);
            
        // The file bytes are decoded as UTF-8 before tokenising.
        InputStream is = new ByteArrayInputStream(jsonBytes);
        InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        JSONTokener tokener = new JSONTokener(reader);
        
        // find root node
        JSONObject root = null;
        // Values before the first JSON object are skipped. The first object found is used as the
        // root, and any content after it is ignored.
        while (tokener.more() && root == null)
        {
            final Object o = tokener.nextValue();
            if (o instanceof JSONObject)
            {
                root = (JSONObject) o;
            }
        }
        // A file with no JSON object at all fails the parse, and the executing task records the
        // exception for run.
        if (root == null)
        {
            throw new LocalizableRuntimeException(MODULE,
                "NanoDiscover.noJSONRoot");
        }
        
        // Every parser below handles only format version 1. Any other value makes parseColumns
        // throw before anything is stored.
        final int jsonFormatVersion = getFormatVersion(root);
        
        // Columns and recipes are taken from the first successfully parsed file of the run only.
        // Later files refresh just the discovered objects.
        if (!getColumnsLoaded())
        {
            synchronized (jobUpdateLock)
            {
                columns = parseColumns(root, jsonFormatVersion);
                
                recipes = parseRecipes(root, jsonFormatVersion);
            }
            
            // Set after the lock is released. A reader that sees true therefore finds both columns
            // and recipes already assigned.
            setColumnsLoaded(true);
        }
        
        synchronized (jobUpdateLock)
        {
            // NOTE: all discovered objects are parsed into memory at once,
            // there is no streaming mechanism.
            discoveredNanoObjects = parseDiscoveredObjects(root, jsonFormatVersion);
            // The count equals the number of objects added by parseDiscoveredObjects. For example,
            // a file with three convertible entries gives 3. It is set inside the lock so the
            // count and the object list change together.
            setDiscoveredObjectsCount(discoveredNanoObjects.getDynamicPropertiesArray().length);
        }
    }

    // Receives raw device percentages from the subscriber, and 100.0 from run after a cancel.
    protected void doDiscoveryProgressChanged(double progressPercent)
    {
        // The cast truncates, so 99.7 shows as 99.
        progress((int) progressPercent);
    }

    // Returns null when the target has no BNanoDiscoverExtension child, which run turns into an
    // invalid-target error.
    protected BNanoExtension getDiscoverExt(BNanoBaseComponent target)
    {
        final BNanoDiscoverExtension[] extensions = target.getChildren(BNanoDiscoverExtension.class);
        // With several discover extensions, the first child returned is used.
        return extensions.length > 0 ? extensions[0] : null;
    }

    // Requires run to have set target and resolved discoverFileProp first.
    protected String getDiscoverFilePath()
    {
        return ((BStatusString) target.get(discoverFileProp)).getValue();
    }

    // Like getDiscoverFilePath, this is valid only after run has resolved discoverProgressProp on
    // the target.
    protected double getDiscoverProgress()
    {
        return ((BNanoStatusNumeric) target.get(discoverProgressProp)).getValue();
    }
    
    // The root object must carry an integer "FormatVersion". It selects the branch in each parser.
    protected int getFormatVersion(JSONObject jsonRoot)
    {
        return jsonRoot.getInt("FormatVersion");
    }
    
    // Each entry of "DisplayedColumns" becomes one column. The entry keeps its caption, and its
    // slot name is built by the same ScriptHelper call that parseDiscoveredObject uses for
    // property names, so columns line up with object slots.
    protected ArrayList<ColumnInfo> parseColumns(JSONObject jsonRoot, int jsonFormatVersion)
    {
        final ArrayList<ColumnInfo> columns = new ArrayList<>();
        
        switch (jsonFormatVersion)
        {
            case 1:
                final JSONArray displayCols = jsonRoot.optJSONArray("DisplayedColumns");
                // Unlike missing recipes or objects, a file without displayed columns is rejected.
                if (displayCols == null)
                {
                    throw new LocalizableRuntimeException(MODULE,
                        "NanoDiscover.noColumns");
                }
                for (int i = 0; i < displayCols.length(); i++)
                {
                    final String colCaption = displayCols.getString(i);
                    final String slotName = ScriptHelper.makeValidSlotNameForDiscoveredObject(colCaption, jsonFormatVersion);
                    columns.add(new ColumnInfo(colCaption, slotName, 4));
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE,
                    "NanoDiscover.unknownFormatVersion",
                    new Object[] {jsonFormatVersion});
        }
        
        return columns;
    }
    
    /**
     * Parses the recipes of the discovery file.
     *
     * @param jsonRoot {JSONObject} - json root node
     * @param jsonFormatVersion {int} - the file format version to determine
     *    how to parse
     * @return the parsed recipes
     */
    protected BNanoRecipes parseRecipes(JSONObject jsonRoot, int jsonFormatVersion)
    {
        // Recipes are bound to the target component they were discovered on.
        final BNanoRecipes recipes = new BNanoRecipes(target);
        
        switch (jsonFormatVersion)
        {
            case 1:
                final JSONArray jsonRecipes = jsonRoot.optJSONArray("Recipes");
                // A missing "Recipes" array gives an empty recipe set, not an error.
                if (jsonRecipes != null)
                {
                    for (int i = 0; i < jsonRecipes.length(); i++)
                    {
                        final JSONObject jsonRecipe = jsonRecipes.getJSONObject(i);
                        final String discoveredType = jsonRecipe.optString("DiscoveredType", null);
                        // Entries without a "DiscoveredType" are skipped silently.
                        if (discoveredType != null)
                        {
                            final BNanoRecipeActions actions = parseActions(jsonRecipe, jsonFormatVersion);
                            recipes.add(new BNanoRecipe(discoveredType, actions));
                        }
                    }
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE,
                    "NanoDiscover.unknownFormatVersion",
                    new Object[] {jsonFormatVersion});
        }
        
        return recipes;
    }

    /**
     * Parse a recipe array and add the actions to the {@code BNanoRecipeActions} object
     * that is returned.
     *
     * @param jsonRecipe {JSONObject} - the json object with the key-value pair of the actions
     * @param jsonFormatVersion {int} - the file format version
     * @return the parsed recipe actions
     */
    protected BNanoRecipeActions parseActions(JSONObject jsonRecipe, int jsonFormatVersion)
    {
        // Each action entry needs a non-empty "ActionName". Its other keys become named values on
        // the action.
        final BNanoRecipeActions recipeActions = new BNanoRecipeActions();
        
        switch (jsonFormatVersion)
        {
            case 1:
                final JSONArray jsonActions = jsonRecipe.optJSONArray("Actions");
                // A recipe with no "Actions" array yields an empty action set.
                if (jsonActions == null)
                {
                    break;
                }
                
                for (int i = 0; i < jsonActions.length(); i++)
                {
                    final JSONObject jsonAction = jsonActions.optJSONObject(i);
                    final String actionName = jsonAction.optString("ActionName", null);
                    // The error carries the index of the offending action, for example 2 for the
                    // third entry.
                    if (actionName == null || actionName.isEmpty())
                    {
                        throw new LocalizableRuntimeException(MODULE,
                            "missingActionName", new Object[] {i});
                    }
                    
                    final BNanoRecipeAction recipeAction = new BNanoRecipeAction(actionName);
                    
                    final Iterator keys = jsonAction.keys();
                    while (keys.hasNext())
                    {
                        final Object jsonKey = keys.next();
                        // A key that is not a String is rejected with its class name and the
                        // action for context.
                        if (!(jsonKey instanceof String))
                        {
                            throw new LocalizableRuntimeException(MODULE,
                                "NanoDiscover.invalidPropertyName",
                                new Object[] {jsonKey == null ?
                                    "null" : jsonKey.getClass().getSimpleName(), jsonAction});
                        }
                        final String jsonPropName = (String) jsonKey;
                        if (jsonPropName.equals("ActionName"))
                        {
                            // not interested in the actionName here
                            continue;
                        }

                        // property value
                        Object jsonPropValue = jsonAction.opt(jsonPropName);
                        // Nested structures are allowed only as an "IdentifyingValues" array. Any
                        // JSON object value and any other array are rejected.
                        if ((jsonPropValue instanceof JSONObject) || (jsonPropValue instanceof JSONArray))
                        {
                            if (!(jsonPropValue instanceof JSONArray))
                            {
                                throw new LocalizableRuntimeException(MODULE,
                                    "NanoDiscover.invalidPropertyValue",
                                    new Object[] {jsonPropValue.getClass().getSimpleName(), jsonAction});
                            }
                            else //jsonPropValue instanceof JSONArray
                            {
                                if (jsonPropName.equals("IdentifyingValues"))
                                {
                                    final JSONArray jsonIdentifyingValues = (JSONArray) jsonPropValue;
                                    final BIdentifyingValues identifyingValues = new BIdentifyingValues();
                                    // Each entry needs both "Name" and "Value". For example,
                                    // {"Name":"Model","Value":"X1"} with no script becomes an
                                    // identifying value with an empty script string and a
                                    // comparison value converted from "X1".
                                    for (int identityCount = 0; identityCount < jsonIdentifyingValues.length(); identityCount++)
                                    {
                                        final JSONObject jsonIdentifyingValue = jsonIdentifyingValues.getJSONObject(identityCount);
                                        String identityName = jsonIdentifyingValue.optString("Name", null);
                                        Object identityValue = jsonIdentifyingValue.opt("Value");

                                        if (identityName == null || identityValue == null)
                                        {
                                            throw new LocalizableRuntimeException(MODULE,
                                                "NanoDiscover.invalidIdentifyingValue",
                                                new Object[] {identityCount, actionName});
                                        }

                                        // A script used as the name has its references rewritten
                                        // for the format version before it is stored.
                                        if (ScriptHelper.isScript(identityName))
                                        {
                                            identityName = (String) ScriptHelper.fixScriptReferences(identityName, jsonFormatVersion);
                                        }

                                        // If Value is a script, it becomes the identifying value's
                                        // script and the comparison value is null. Otherwise
                                        // scriptValue is empty and the literal Value is compared.
                                        final String scriptValue = ScriptHelper.isScript(identityValue) ?
                                            (String) ScriptHelper.fixScriptReferences(identityValue, jsonFormatVersion) : "";
                                        // Exactly one of scriptValue and comparisonValue is in use
                                        // for each identifying value.
                                        final BValue comparisonValue =
                                            scriptValue.isEmpty() ? ScriptHelper.niagaraValueFromObject(identityValue) : null;

                                        identifyingValues.add(new BIdentifyingValue(identityName, scriptValue, comparisonValue));
                                    }
                                    recipeAction.add(jsonPropName, identifyingValues);
                                }
                                else
                                {
                                    throw new LocalizableRuntimeException(MODULE,
                                        "NanoDiscover.invalidPropertyValueArray",
                                        new Object[] {jsonKey, jsonAction});
                                }
                            }
                        }
                        else
                        {
                            // Plain values have script references rewritten first and are then
                            // converted to a Niagara value. A value that cannot be converted fails
                            // the parse, unlike in parseDiscoveredObject.
                            jsonPropValue = ScriptHelper.fixScriptReferences(jsonPropValue, jsonFormatVersion);
                            final BValue niagaraValue = ScriptHelper.niagaraValueFromObject(jsonPropValue);
                            if (niagaraValue != null)
                            {
                                recipeAction.add(jsonPropName, niagaraValue);
                            }
                            else
                            {
                                throw new LocalizableRuntimeException(MODULE,
                                    "NanoDiscover.invalidPropertyValue",
                                    new Object[] {jsonPropValue.getClass().getSimpleName(), jsonAction});
                            }
                        }
                    }
                    // The action is added only after all its keys have parsed without error.
                    recipeActions.add(recipeAction);
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE,
                    "NanoDiscover.unknownFormatVersion",
                    new Object[] {jsonFormatVersion});
        }
        
        return recipeActions;
    }

    /**
     * @param jsonObject    {JSONObject} a discovered object to parse
     * @param jsonFormatVersion    format version. Currently 1 supported
     * @return a filled {@link BDiscoveredNanoObject}
     */
    protected BDiscoveredNanoObject parseDiscoveredObject(JSONObject jsonObject, int jsonFormatVersion)
    {
        // Turns one discovered JSON entry into a component with one slot per convertible property.
        final BDiscoveredNanoObject discoveredNanoObject = new BDiscoveredNanoObject();
        
        switch (jsonFormatVersion)
        {
            case 1:
                final Iterator keys = jsonObject.keys();
                while (keys.hasNext())
                {
                    final Object jsonKey = keys.next();
                    // Non-string keys are skipped here, while parseActions rejects them.
                    if (jsonKey instanceof String)
                    {
                        final String propName = (String) jsonKey;
                        final Object value = jsonObject.get(propName);
                        final BValue niagaraValue =
                            ScriptHelper.niagaraValueFromObject(value);
                        // Values that ScriptHelper cannot convert are dropped silently, so an
                        // object may hold fewer slots than its JSON has keys.
                        if (niagaraValue != null)
                        {
                            discoveredNanoObject.add(
                                ScriptHelper.makeValidSlotNameForDiscoveredObject(propName, jsonFormatVersion),
                                niagaraValue
                            );
                        }
                    }
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE,
                    "NanoDiscover.unknownFormatVersion",
                    new Object[] {jsonFormatVersion});
        }
        
        return discoveredNanoObject;
    }

    /**
     * @param jsonRoot {JSONObject} - json root object
     * @param jsonFormatVersion {int} - the file format version to determine
     *    how to parse
     * @return a parsed {@code BDiscoveredNanoObjects} object
     */
    protected BDiscoveredNanoObjects
    parseDiscoveredObjects(JSONObject jsonRoot, int jsonFormatVersion)
    {
        // Collects every entry of the "Discovered" array into a new container, so the previous
        // result is replaced rather than merged into.
        final BDiscoveredNanoObjects discoveredObjects = new BDiscoveredNanoObjects();
        
        switch (jsonFormatVersion)
        {
            case 1:
                final JSONArray discoveredJsonObjects = jsonRoot.optJSONArray("Discovered");
                // A missing "Discovered" array gives an empty container, and the count becomes 0.
                if (discoveredJsonObjects == null) { break; }
                
                for (int i = 0; i < discoveredJsonObjects.length(); i++)
                {
                    // Each array element must be a JSON object; getJSONObject is used here rather
                    // than an opt variant.
                    final JSONObject discoveredJsonObject =
                        discoveredJsonObjects.getJSONObject(i);
                    final BDiscoveredNanoObject discoveredObject =
                        parseDiscoveredObject(
                            discoveredJsonObject, jsonFormatVersion
                        );
                    if (discoveredObject != null)
                    {
                        discoveredObjects.add(discoveredObject);
                    }
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE,
                    "NanoDiscover.unknownFormatVersion",
                    new Object[] {jsonFormatVersion});
        }
        
        return discoveredObjects;
    }

//endregion Helpers
    
//region Fields
    
    protected ExecutorService fileProcessingExecutor =
        Executors.newSingleThreadExecutor();
    // Guards columns, recipes and discoveredNanoObjects between the executor thread and RPC or
    // action callers.
    protected Object jobUpdateLock = new Object();
    
    // Set by run. The subscriber, the helpers and the parsers all read it.
    private BNanoBaseComponent target;
    private BNanoExtension discoverExt;
    // The target's slots for the extension's progress and filePath, resolved in run. The
    // subscriber compares event slots against them.
    private Property discoverProgressProp;
    private Property discoverFileProp;
    // Last result path seen, written in run and by the subscriber on each path change.
    private String discoveryFilePath;
    // Set by the subscriber on the target's first property change. startDiscovery reads it to stop
    // waiting.
    private boolean isDiscoveryRunning;
    // Written by the timeout check and by failing file tasks. run's polling loop ends when it is
    // set, and the finally block rethrows it.
    private Exception lastDiscoveryException;
    private ArrayList<ColumnInfo> columns;
    private BNanoRecipes recipes;
    private BDiscoveredNanoObjects discoveredNanoObjects;
    // Created in run and unsubscribed in its finally block.
    DiscoverExtSubscriber discoverExtSubscriber;

//endregion Fields
    
//region Subscriber
    
    class DiscoverExtSubscriber extends Subscriber
    {
        /**
         * Only property events are delivered, and event() further filters them to changes.
         */
        public DiscoverExtSubscriber()
        {
            setMask(BComponentEventMask.PROPERTY_EVENTS);
        }

        /**
         * Runs on the event thread, so the file parse is handed to the executor instead of being
         * done here.
         */
        @Override
        public void event(BComponentEvent componentEvent)
        {
            if (componentEvent.getId() == BComponentEvent.PROPERTY_CHANGED)
            {
                // Any property change on the target counts as a sign the device has started
                // discovery, not only progress or file changes.
                isDiscoveryRunning = true;

                if (componentEvent.getSlot().equals(discoverProgressProp))
                {
                    final double percent =
                        ((BNanoStatusNumeric) componentEvent.getValue()).getValue();
                    // Negative percentages, such as the -1 meaning "not yet known", are ignored
                    // here. run handles them by cycling the bar.
                    if (percent >= 0.0)
                    {
                        doDiscoveryProgressChanged(percent);
                    }
                }
                else if (componentEvent.getSlot().equals(discoverFileProp))
                {
                    final String oldFilePath = discoveryFilePath;
                    final String newFilePath = discoveryFilePath = ((BStatusString) componentEvent.getValue()).getValue();
                    // An empty path is recorded but not parsed. The finally block in run compares
                    // against this recorded value.
                    if (newFilePath.isEmpty()) return;

                    fileProcessingExecutor.execute(() ->
                    {
                        try {
                            // The task parses the path of its own event, even when later events
                            // have changed the field since.
                            doDiscoveryFileChanged(oldFilePath, newFilePath);
                        }
                        catch (Exception e) {
                            // Recorded for run, which stops polling and rethrows it.
                            lastDiscoveryException = e;
                        }
                    });
                }
            }
        }
    }
    
//endregion Subscriber
    
//region Constants
    
    protected static Lexicon LEX =
        Lexicon.make(BNanoDiscoverJob.class);
    // Module name used with the lexicon keys of every LocalizableRuntimeException thrown by this
    // job.
    protected static String MODULE =
        LEX.module.getModuleName();
    
    // Ordinal of the device 'status' value that means OK.
    private static int OK_VALUE = 8;
    
//endregion Constants
}
