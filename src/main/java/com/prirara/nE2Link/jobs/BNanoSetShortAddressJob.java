/*
 * Runs a station job that asks a target nano component to set a short address, then waits for the
 * device to publish a discovery file and parses that file into display columns, recipes and
 * discovered objects. run resolves and checks the target from the job parameters and invokes the
 * SetShortAddress action. It then watches the target's file-path property in two ways: by polling
 * on the job thread, and through a subscriber whose events queue parsing on a single-thread
 * executor. Both routes call doDiscoveryFileChanged, which fills the columns and recipes once,
 * replaces the discovered objects on every file, and holds jobUpdateLock while changing those
 * fields. Clients read the results through the getColumns RPC and the hidden getRecipes and
 * getDiscoveredObjects actions. These refuse to answer until the columnsLoaded flag or the
 * discoveredObjectsCount property shows that a file has been parsed.
 */
package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.utils.FileUtil;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONTokener;
import com.tridium.sys.schema.NProperty;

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
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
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
 * The generated slots below follow the Niagara slot pattern: each property has a static Property
 * with a typed getter and setter, and each action has a static Action whose invoke is dispatched
 * to the matching doX method.
 */
@NiagaraType
@NiagaraProperties({
        // columnsLoaded stays false until the first discovery file has been parsed, and
        // discoveredObjectsCount stays at -1 until then; the read methods use both as readiness
        // markers.
        @NiagaraProperty(
                name = "params",
                type = "BNanoSetShortAddressJobParam",
                defaultValue = "new BNanoSetShortAddressJobParam()"
        ),
        @NiagaraProperty(
                name = "columnsLoaded",
                type = "boolean",
                defaultValue = "false"
        ),
        @NiagaraProperty(
                name = "discoveredObjectsCount",
                type = "int",
                defaultValue = "-1"
        )
})
@NiagaraActions({
        // Both actions are hidden and return results held in job fields; they are answered by
        // doGetDiscoveredObjects and doGetRecipes.
        @NiagaraAction(
                name = "getDiscoveredObjects",
                flags = Flags.HIDDEN,
                returnType = "BDiscoveredNanoObjects"
        ),
        @NiagaraAction(
                name = "getRecipes",
                flags = Flags.HIDDEN,
                returnType = "BNanoRecipes"
        )
        })

public class BNanoSetShortAddressJob extends BSimpleJob {

//region Build-in Methods
    public BNanoSetShortAddressJob() {
    }

    // Used when the job is created with its parameters already known; run reads the target ord and
    // the action argument from them.
    public BNanoSetShortAddressJob(BNanoSetShortAddressJobParam params) {
        setParams(params);
    }

//endregion Build-in Methods

//region Properties

    /*
    -------------------------------------------------------------------
       Properties
    -------------------------------------------------------------------
    */

    public static final Property params = newProperty(0, new BNanoSetShortAddressJobParam(), null);

    public BNanoSetShortAddressJobParam getParams() {
        return (BNanoSetShortAddressJobParam) get(params);
    }

    public void setParams(BNanoSetShortAddressJobParam v) {
        set(params, v, null);
    }

    public static final Property columnsLoaded = newProperty(0, false, null);

    public boolean getColumnsLoaded() {
        return getBoolean(columnsLoaded);
    }

    public void setColumnsLoaded(boolean v) {
        setBoolean(columnsLoaded, v, null);
    }

    public static final Property discoveredObjectsCount = newProperty(0, -1, null);

    public int getDiscoveredObjectsCount() {
        return getInt(discoveredObjectsCount);
    }

    public void setDiscoveredObjectsCount(int v) {
        setInt(discoveredObjectsCount, v, null);
    }

    public static final Action getDiscoveredObjects = newAction(Flags.HIDDEN, null);

    public BDiscoveredNanoObjects getDiscoveredObjects() {
        return (BDiscoveredNanoObjects) invoke(getDiscoveredObjects, null, null);
    }

    public static final Action getRecipes = newAction(Flags.HIDDEN, null);

    public BNanoRecipes getRecipes() {
        return (BNanoRecipes) invoke(getRecipes, null, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoSetShortAddressJob.class);

//endregion Properties

//Region Private Members
    protected static Lexicon LEX = Lexicon.make(BNanoSetShortAddressJob.class);
    // Module name passed to every LocalizableRuntimeException, so the error keys resolve against
    // this class's lexicon.
    protected static String MODULE = LEX.module.getModuleName();
    // run compares the ordinal of the target's status value against this constant and stops with
    // NanoDiscover.error on any other ordinal.
    private static int OK_VALUE = 8;
    // A single thread runs the queued file parses one at a time, in the order the subscriber saw
    // the path changes; run shuts it down at the end, so an instance can serve only one run.
    protected ExecutorService fileProcessingExecutor = Executors.newSingleThreadExecutor();
    // Guards columns, recipes and discoveredNanoObjects between the parsing threads and the RPC
    // and action callers.
    protected Object jobUpdateLock = new Object();
    private BNanoBaseComponent target;
    private BNanoExtension discoverExt;
    // The target's file-path property; the poll and the subscriber both watch it for a new
    // discovery file.
    private Property discoverFileProp;
    // Written by the subscriber thread on each path event and read by run when it takes its
    // starting snapshot.
    private String discoveryFilePath;
    // Set by executor tasks when a parse fails, so that run can rethrow it; a later failure
    // overwrites an earlier one.
    private Exception lastDiscoveryException;
    private ArrayList<ColumnInfo> columns;
    private BNanoRecipes recipes;
    private BDiscoveredNanoObjects discoveredNanoObjects;
    DiscoverExtSubscriber discoverExtSubscriber;
//endregion Private Members

//region Job Methods

    @Override
    public void run(Context context) throws Exception {
        try {
            // Load the target from the Parameters
            BOrd targetOrd = getParams().getTargetOrd();
            // BOrd.NULL gives no target; any other ord is resolved against the station, and the
            // cast fails with ClassCastException if it resolves to some other kind of object.
            target = targetOrd != BOrd.NULL ? (BNanoBaseComponent) targetOrd.get(Sys.getStation()) : null;

            // Confirm that the target is valid
            if (target == null) {
                throw new LocalizableRuntimeException(BNanoSetShortAddressJob.MODULE, "NanoDiscover.undefinedViewTarget");
            }

            log().start(LEX.getText("NanoDiscover.start", new Object[]{target.getSlotPath()}));
            setColumnsLoaded(false);

            discoverExt = getDiscoverExt(target);
            if (discoverExt == null) {
                throw new LocalizableRuntimeException(BNanoSetShortAddressJob.MODULE, "NanoDiscover.invalidViewTarget");
            }

            // The check reads the ordinal from the status property's default value, not from a
            // live read.
            if ((target == null) || (((BStatusEnum) target.getProperty("status").getDefaultValue()).getValue().getOrdinal() != BNanoSetShortAddressJob.OK_VALUE)) {
                throw new LocalizableRuntimeException(BNanoSetShortAddressJob.MODULE, "NanoDiscover.error");
            }

            // The host builds the slot name from the discover extension's origin name and the
            // "filePath" suffix; the property found here is the one watched for new files.
            discoverFileProp = target.getProperty(target.getHostNameForExtensionSlot(discoverExt.getOriginNameFromLibrary() , "filePath"));
            discoveryFilePath = this.getDiscoverFilePath();
            System.out.println("Discover file Path before start: " + discoveryFilePath);
            // The snapshot is taken before the action runs, so only a path that differs from it
            // counts as a new file, and a file left over from an earlier discovery is not parsed
            // again.
            String oldFilePath = discoveryFilePath;
            // Invoke the SetShortAddress action on the target with the job parameters
            Property setShortAddressActionProp = target.nanoActionsByName.get("SetShortAddress");
            BNanoAction setShortAddrAction = (BNanoAction) target.get(setShortAddressActionProp);
            // The argument passed to the device action is the string held in the job parameters.
            setShortAddrAction.invoke(target, BString.make(this.getParams().getParams()));

            BNanoPermanentSubscriptionArg subscribeToNano = new BNanoPermanentSubscriptionArg(context);
            subscribeToNano.addComponent(target);
            // Asks the device extension to keep the target subscribed; the matching unsubscription
            // request is made in the finally block.
            target.getNe2DeviceExt().doRequestNanoPermanentSubscription(subscribeToNano);

            discoverExtSubscriber = new DiscoverExtSubscriber();
            // From here on, path changes also reach the executor through the subscriber, so one
            // new file can be parsed by both routes.
            discoverExtSubscriber.subscribe(target);

            // Poll the discovery file path for up to a minute until it changes
            boolean finished = false;
            BAbsTime startTime = BAbsTime.now();
            // The deadline is one minute after the action was sent.
            BAbsTime endTime = startTime.add(BRelTime.MINUTE);
            String currentFilePath = discoveryFilePath;
            while (!finished && BAbsTime.now().isBefore(endTime)) {
                // On the first pass both strings are the snapshot. The fresh value is read at the
                // bottom of the loop, so a change is noticed on the next pass, up to 500 ms later.
                // A parse started here runs on the job thread, and its exceptions leave run
                // directly. If nothing changes before the deadline, the loop ends without an
                // error.
                if (!currentFilePath.equals(oldFilePath)){
                    doDiscoveryFileChanged(oldFilePath, currentFilePath);
                    finished = true;
                }
                // Reads the status string from the property's stored value field rather than
                // through target.get.
                currentFilePath = ((BStatusString) ((NProperty) discoverFileProp).value).getValue();
                Thread.sleep(500);
            }

        } finally {
            // Subscriber events stop first, so no file task is queued on the shut-down executor.
            if (discoverExtSubscriber != null) {
                // Stops the subscriber first, so no more parse tasks are queued.
                discoverExtSubscriber.unsubscribeAll();
            }

            // Shut down next, so a file already being parsed gets up to 15 seconds to finish
            // before shutdownNow interrupts it. After this the executor accepts no tasks, so an
            // instance serves a single run.
            if (fileProcessingExecutor != null) {
                fileProcessingExecutor.shutdown();

                fileProcessingExecutor.awaitTermination(15, TimeUnit.SECONDS);

                if (!fileProcessingExecutor.isTerminated()) {
                    fileProcessingExecutor.shutdownNow();
                }
            }

            if (target != null) {
                BNanoPermanentUnsubscriptionArg unsubscribeFromNano = new BNanoPermanentUnsubscriptionArg(context);
                unsubscribeFromNano.addComponent(target);
                // Releases the permanent subscription requested before polling; this is skipped
                // only when the target could not be resolved.
                target.getNe2DeviceExt().doRequestNanoPermanentUnsubscription(unsubscribeFromNano);
            }

            if (lastDiscoveryException != null) {
                // Executor failures surface only here, after the executor has drained. Because
                // this throw is in a finally block, it replaces any exception already leaving the
                // try block.
                throw lastDiscoveryException;
            }
        }
    }

    // Callers can reach this method over web, box and fox transports.
    @NiagaraRpc(permissions = "unrestricted", transports = {@Transport(type = TransportType.web), @Transport(type = TransportType.box), @Transport(type = TransportType.fox)})
    public Object getColumns(Context cx) throws Exception {
        // Check to see if we're in a nre.fox space. If so, go back across the fox connection to the Host to get the columns
        BComponentSpace space = this.getComponentSpace();
        if ((space != null) && space.isProxyComponentSpace()) {
            // In a proxy space the job's data lives on the host, so the call is forwarded there
            // over Fox and the JSON reply is deserialized; an empty reply gives null.
            Optional rpcResult = FoxRpcUtil.doRpc(this, "getColumns", new Object[0]);
            if (rpcResult.isPresent()) {
                return Serializer.fromJson(rpcResult.get());
            } else {
                return null;
            }
        }

        // Otherwise local columns will be requested by a web client and should be in a serialized JSON format for transfer
        synchronized (jobUpdateLock) {
            if (!getColumnsLoaded()) {
                throw new IllegalStateException("Attempted to access columns before loading has finished");
            }

            Object result;

            // A transportType facet marks a remote caller, which gets the columns as JSON; a
            // caller with no context or no such facet gets the list object held by the job.
            if (cx != null && cx.getFacets().get("transportType") != null) {
                result = Serializer.toJson(this.columns,false);
            } else {
                result = this.columns;
            }

            return result;
        }
    }

    public BNanoRecipes doGetRecipes(Context context) throws InterruptedException {
        // Waits for the first file for up to 20 × 500 ms = 10 seconds before giving up.
        for (int retry = 0; !getColumnsLoaded() && retry < 20; ++retry) {
            Thread.sleep(500);
        }

        if (!getColumnsLoaded()) {
            throw new IllegalStateException("Attempted to access recipes before loading has finished");
        }

        // recipes is assigned inside the lock before columnsLoaded is set true, so once the flag
        // is seen the field has been filled.
        return recipes;
    }

    public BDiscoveredNanoObjects doGetDiscoveredObjects(Context context) {
        // The count stays at -1 until a discovery file has produced discovered objects.
        if (getDiscoveredObjectsCount() == -1) {
            throw new IllegalStateException("Attempted to access columns before loading has finished");
        }

        BDiscoveredNanoObjects discoveredNanoObjects;
        synchronized(jobUpdateLock) {
            // Takes the reference under the same lock that doDiscoveryFileChanged holds while
            // swapping in a new set.
            discoveredNanoObjects = this.discoveredNanoObjects;
        }

        return discoveredNanoObjects;
    }

    // Forwards changes of the file-path property to the executor. Its event method runs outside
    // the job thread, so its parse results reach run only through the shared fields.
    class DiscoverExtSubscriber extends Subscriber {
        @Override
        public void event(BComponentEvent componentEvent) {
            // Events for every other slot on the target are ignored.
            if(componentEvent.getSlot().equals(discoverFileProp)){
                String oldFilePath = discoveryFilePath;
                // Updates the shared path before queueing, and each task captures its own new
                // path, so quick successive events each parse their own file in order.
                String newFilePath = discoveryFilePath = ((BStatusString)componentEvent.getValue()).getValue();
                // An empty path means there is no file, so nothing is queued. The task parses the
                // path of its own event.
                if(newFilePath.length()>0) fileProcessingExecutor.execute(() -> {
                    try {
                        doDiscoveryFileChanged(oldFilePath, newFilePath);
                    } catch (Exception e) {
                        // The exception is kept instead of thrown, because nothing on the executor
                        // thread would report it.
                        lastDiscoveryException = e;
                    }
                });
            }
        }
    }

    // Runs on the job thread when the poll sees a change and on the executor thread for subscriber
    // events. The first file sets columns and recipes; each file, including the first, replaces
    // the discovered objects.
    protected void doDiscoveryFileChanged(String previousFile, String newFile) throws Exception {
        String logMsg = LEX.getText("NanoDiscover.newDiscoveryFile", new Object[]{newFile});
        System.out.println(logMsg);
        // The file is fetched through the device extension of the target and decoded as UTF-8 JSON
        // below.
        byte[] jsonBytes = FileUtil.readNanoFile(target.getNe2DeviceExt(), newFile);
        InputStream inputStream = new ByteArrayInputStream(jsonBytes);
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        JSONTokener tokener = new JSONTokener(reader);
        JSONObject root = null;
        //Check for multiple records in the Json Array (i.e. use only the first)
        while ((tokener.more()) && (root == null)){
            Object value = tokener.nextValue();
            if(value instanceof JSONObject) root = (JSONObject) value;
        }

        if (root == null) {
            throw new LocalizableRuntimeException(MODULE, "NanoDiscover.noJSONRoot");
        }

        int jsonFormatVersion = getFormatVersion(root);

        // The flag is checked outside the lock and set after it is released; later files skip this
        // block and keep the first file's columns and recipes.
        if (!getColumnsLoaded()) {
            synchronized (jobUpdateLock) {
                columns = parseColumns(root, jsonFormatVersion);

                recipes = parseRecipes(root, jsonFormatVersion);
            }

            setColumnsLoaded(true);
        }

        synchronized(jobUpdateLock) {
            discoveredNanoObjects = parseDiscoveredObjects(root, jsonFormatVersion);
            // The count is the number of dynamic properties in the new set, so a file with an
            // empty Discovered array sets it to 0 rather than leaving -1.
            setDiscoveredObjectsCount(discoveredNanoObjects.getDynamicPropertiesArray().length);
        }

        log().message(LEX.getText("NanoDiscover.finishedDiscoveryFile", new Object[]{newFile}));
    }
//endregion Job Methods

//region Parsers

    /*
    -------------------------------------------------------------------
       Parsers
    -------------------------------------------------------------------
    */

    protected BNanoExtension getDiscoverExt(BNanoBaseComponent target) {
        // Only the first BNanoDiscoverExtension child is used; with none, run stops with
        // NanoDiscover.invalidViewTarget.
        BNanoDiscoverExtension[] extensions = target.getChildren(BNanoDiscoverExtension.class);
        return extensions.length > 0 ? extensions[0] : null;
    }

    protected String getDiscoverFilePath() {
        // Expects the property to hold a BStatusString; the string returned is the path compared
        // against later values.
        return ((BStatusString) target.get(discoverFileProp)).getValue();
    }

    protected int getFormatVersion(JSONObject jsonRoot) {
        // The version chooses the branch in every parser below, and only version 1 is handled.
        return jsonRoot.getInt("FormatVersion");
    }

    protected ArrayList<ColumnInfo> parseColumns(JSONObject jsonRoot, int jsonFormatVersion) {
        ArrayList<ColumnInfo> columns = new ArrayList<>();
        JSONArray displayCols;
        switch (jsonFormatVersion) {
            case 1:
                // optJSONArray gives null when the key is missing or is not an array; both cases
                // end in NanoDiscover.noColumns.
                displayCols = jsonRoot.optJSONArray("DisplayedColumns");
                break;
            default:
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion", new Object[]{jsonFormatVersion});
        }

        if (displayCols == null) {
            throw new LocalizableRuntimeException(MODULE, "NanoDiscover.noColumns");
        }

        for (int i = 0; i < displayCols.length(); ++i) {
            String colCaption = displayCols.getString(i);

            // Each caption is kept alongside the slot name that ScriptHelper derives from it; the
            // last argument is passed through as given.
            String slotName = ScriptHelper.makeValidSlotNameForDiscoveredObject(colCaption, jsonFormatVersion);
            columns.add(new ColumnInfo(colCaption, slotName, 4));
        }

        return columns;
    }

    protected BNanoRecipes parseRecipes(JSONObject jsonRoot, int jsonFormatVersion) {
        // The recipe set is built for the job's target, so target must already be resolved when a
        // file is parsed.
        BNanoRecipes recipes = new BNanoRecipes(target);
        switch (jsonFormatVersion) {
            case 1:
                JSONArray jsonRecipes = jsonRoot.optJSONArray("Recipes");
                if (jsonRecipes != null) {
                    for (int i = 0; i < jsonRecipes.length(); ++i) {
                        JSONObject jsonRecipe = jsonRecipes.getJSONObject(i);
                        // A recipe without DiscoveredType is logged with its index and its JSON
                        // indented by 2, then skipped; the other recipes are still parsed.
                        String discoveredType = jsonRecipe.optString("DiscoveredType", null);
                        if (discoveredType != null) {
                            BNanoRecipeActions actions = parseActions(jsonRecipe, jsonFormatVersion);

                            recipes.add(new BNanoRecipe(discoveredType, actions));
                        } else {
                            log().message(LEX.getText("NanoDiscover.noRecipeType", new Object[]{i, jsonRecipe.toString(2)}));
                        }
                    }
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion", new Object[]{jsonFormatVersion});
        }

        return recipes;
    }

    protected BNanoRecipeActions parseActions(JSONObject jsonRecipe, int jsonFormatVersion) {
        BNanoRecipeActions recipeActions = new BNanoRecipeActions();
        switch (jsonFormatVersion) {
            case 1:
                JSONArray jsonActions = jsonRecipe.optJSONArray("Actions");
                if (jsonActions != null) {
                    for (int i = 0; i < jsonActions.length(); ++i) {
                        // Each action entry is read by index; an entry with a missing or empty
                        // ActionName aborts the whole file with that index.
                        JSONObject jsonAction = jsonActions.optJSONObject(i);
                        String actionName = jsonAction.optString("ActionName", null);
                        if ((actionName == null) || (actionName.isEmpty())) {
                            throw new LocalizableRuntimeException(MODULE, "missingActionName", new Object[]{i});
                        }

                        BNanoRecipeAction recipeAction = new BNanoRecipeAction(actionName);
                        // Every key other than ActionName becomes one entry of the recipe action,
                        // keyed by the JSON name.
                        Iterator keys = jsonAction.keys();
                        while (keys.hasNext()) {
                            Object jsonKey = keys.next();
                            // A non-string key aborts the parse and reports the key's class, or
                            // "null".
                            if (!(jsonKey instanceof String)) {
                                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidPropertyName", new Object[]{jsonKey == null ? "null" : jsonKey.getClass().getSimpleName(), jsonAction});
                            }

                            String jsonPropName = (String) jsonKey;

                            if (jsonPropName.equals("ActionName")) {
                                continue;
                            }

                            Object jsonPropValue = jsonAction.opt(jsonPropName);
                            // Nested objects are always rejected; arrays are accepted only under
                            // IdentifyingValues.
                            if ((jsonPropValue instanceof JSONObject) || (jsonPropValue instanceof JSONArray)) {
                                if (!(jsonPropValue instanceof JSONArray)) {
                                    throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidPropertyValue", new Object[]{jsonPropValue.getClass().getSimpleName(), jsonAction});
                                } else if (!jsonPropName.equals("IdentifyingValues")) {
                                    throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidPropertyValueArray", new Object[]{jsonKey, jsonAction});
                                }

                                JSONArray jsonIdentifyingValues = (JSONArray) jsonPropValue;
                                BIdentifyingValues identifyingValues = new BIdentifyingValues();
                                int identityCount = 0;
                                // Each identifying value must be an object with both Name and
                                // Value; the first one missing either aborts with its index and
                                // the action name.
                                for (; identityCount < jsonIdentifyingValues.length(); ++identityCount) {
                                    JSONObject jsonIdentifyingValue = jsonIdentifyingValues.getJSONObject(identityCount);
                                    String identityName = jsonIdentifyingValue.optString("Name", null);
                                    Object identityValue = jsonIdentifyingValue.opt("Value");
                                    if ((identityName == null) || (identityValue == null)) {
                                        throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidIdentifyingValue", new Object[]{identityCount, actionName});
                                    }

                                    // Names that ScriptHelper treats as scripts have their
                                    // references rewritten for this format version.
                                    if (ScriptHelper.isScript(identityName)) {
                                        identityName = (String) ScriptHelper.fixScriptReferences(identityName, jsonFormatVersion);
                                    }

                                    // A script value is stored as rewritten text with no
                                    // comparison value. Otherwise the script text stays empty and
                                    // the raw value is converted to a Niagara value for
                                    // comparison.
                                    String scriptValue = ScriptHelper.isScript(identityValue) ? (String) ScriptHelper.fixScriptReferences(identityValue, jsonFormatVersion) : "";
                                    BValue comparisonValue = scriptValue.isEmpty() ? ScriptHelper.niagaraValueFromObject(identityValue) : null;
                                    identifyingValues.add(new BIdentifyingValue(identityName, scriptValue, comparisonValue));
                                }

                                // The whole list is stored under the key name, so a later lookup
                                // uses "IdentifyingValues".
                                recipeAction.add(jsonPropName, identifyingValues);
                            } else {
                                // Plain values go through reference rewriting first and then
                                // conversion; a value that cannot be converted aborts the parse.
                                // For example, {"ActionName":"Bind","Mode":2} gives an action
                                // "Bind" with one entry, Mode, if 2 converts.
                                jsonPropValue = ScriptHelper.fixScriptReferences(jsonPropValue, jsonFormatVersion);

                                BValue niagaraValue = ScriptHelper.niagaraValueFromObject(jsonPropValue);
                                if (niagaraValue != null) {
                                    recipeAction.add(jsonPropName, niagaraValue);
                                } else {
                                    throw new LocalizableRuntimeException(MODULE, "NanoDiscover.invalidPropertyValue", new Object[]{jsonPropValue.getClass().getSimpleName(), jsonAction});
                                }
                            }
                        }

                        recipeActions.add(recipeAction);
                    }
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion", new Object[]{jsonFormatVersion});
        }

        return recipeActions;
    }

    // For V1 Device Discovery Format
    protected BDiscoveredNanoObject parseDiscoveredObject(JSONObject jsonObject, int jsonFormatVersion) {
        // Unlike the recipe parsers, bad keys or values here are only logged, and the object is
        // still returned with whatever slots it got.
        BDiscoveredNanoObject discoveredNanoObject = new BDiscoveredNanoObject();
        switch (jsonFormatVersion) {
            case 1:
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    Object jsonKey = keys.next();
                    if (jsonKey instanceof String) {
                        String propName = (String) jsonKey;
                        Object value = jsonObject.get(propName);
                        BValue niagaraValue = ScriptHelper.niagaraValueFromObject(value);
                        if (niagaraValue != null) {
                            // Keys are renamed with the same helper used for column captions, so a
                            // key equal to a column caption gets that column's slot name.
                            discoveredNanoObject.add(ScriptHelper.makeValidSlotNameForDiscoveredObject(propName, jsonFormatVersion), niagaraValue);
                        } else {
                            log().message(LEX.getText("NanoDiscover.invalidPropertyValue", new Object[]{value.getClass().getSimpleName(), jsonObject}));
                        }
                    } else {
                        log().message(LEX.getText("NanoDiscover.invalidPropertyName", new Object[]{jsonKey == null ? "null" : jsonKey.getClass().getSimpleName(), jsonObject}));
                    }
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion", new Object[]{jsonFormatVersion});
        }

        return discoveredNanoObject;
    }

    protected BDiscoveredNanoObjects parseDiscoveredObjects(JSONObject jsonRoot, int jsonFormatVersion) {
        BDiscoveredNanoObjects discoveredObjects = new BDiscoveredNanoObjects();
        switch (jsonFormatVersion) {
            case 1:
                // A missing Discovered array is logged and yields an empty set, not an error.
                JSONArray discoveredJsonObjects = jsonRoot.optJSONArray("Discovered");
                if (discoveredJsonObjects == null) {
                    log().message(MODULE, "NanoDiscover.noObjects");
                    return discoveredObjects;
                }

                for (int i = 0; i < discoveredJsonObjects.length(); ++i) {
                    // Every element must be a JSON object; each one becomes one discovered object
                    // in array order.
                    JSONObject discoveredJsonObject = discoveredJsonObjects.getJSONObject(i);
                    BDiscoveredNanoObject discoveredObject = parseDiscoveredObject(discoveredJsonObject, jsonFormatVersion);
                    if (discoveredObject != null) {
                        discoveredObjects.add(discoveredObject);
                    }
                }
                break;
            default:
                throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownFormatVersion", new Object[]{jsonFormatVersion});
        }

        return discoveredObjects;
    }


//endregion Parsers
}
