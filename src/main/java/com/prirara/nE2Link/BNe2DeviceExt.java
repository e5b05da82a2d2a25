/*
 * Connects one station device to one nano controller and keeps its component tree in step. Connect
 * opens a socket, logs in, loads the libraries and the tree under "Root", then starts a poller
 * thread. Each poll applies added instances, removed instances and subscribed values. Every
 * exchange goes through request, which holds linkLock for the whole round trip so that answers
 * match their requests. The component cache, keyed by global index, is the shared state.
 * Components the device adds or removes itself are put in or taken out of the cache first, so the
 * station callbacks can tell them from user edits. Any I/O failure ends the link through
 * connectionLost.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.actions.BNanoComponentsMoveArg;
import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;
import com.prirara.nE2Link.parser.binary.ComponentSchema;
import com.prirara.nE2Link.parser.binary.PollData;
import com.prirara.nE2Link.trends.BTrendRemovingArgs;
import com.prirara.nE2Link.ui.BDisconnectDialog;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.prirara.nE2Link.utils.BackupHelper;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.FormCodec;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * The link of a station device to one nano controller. It connects over IP (or over USB at the
 * fixed USB address), logs in, loads the controller's libraries and its component tree ("Root")
 * as nano components, keeps the values of permanently subscribed components live by polling,
 * writes slot changes and runs actions on the controller, and disconnects on request or after
 * the idle time.
 */
@NiagaraType
@NiagaraProperties({
  // libraries is transient and rebuilt on each connect. applicationIsLoading is true only while
  // loadApplication runs. isAboutToDisconnect marks the warning phase of the auto disconnect.
  @NiagaraProperty(name = "config", type = "BNanoConfig", defaultValue = "new BNanoConfig()"),
  @NiagaraProperty(name = "softwareManager", type = "BSoftwareManager", defaultValue = "new BSoftwareManager()"),
  @NiagaraProperty(name = "libraries", type = "BLibraries", defaultValue = "new BLibraries()", flags = Flags.TRANSIENT),
  @NiagaraProperty(name = "autoDisconnectTime", type = "BRelTime", defaultValue = "BRelTime.makeMinutes(10)"),
  @NiagaraProperty(name = "autoDisconnectWarning", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(30)"),
  @NiagaraProperty(name = "isAboutToDisconnect", type = "boolean", defaultValue = "false", flags = Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN),
  @NiagaraProperty(name = "applicationIsLoading", type = "boolean", defaultValue = "false", flags = Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN),
  @NiagaraProperty(name = "icon", type = "BIcon", defaultValue = "DISCONNECTED_ICON", flags = Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN)
})
@NiagaraActions({
  // connectIp and connectUsb return how the connect ended. The other hidden actions are the hooks
  // that the auto disconnect, the subscription requests and the manager views call.
  @NiagaraAction(name = "connectIp", parameterType = "BConnectionDataArg", defaultValue = "new BConnectionDataArg()", returnType = "BConnectionResult"),
  @NiagaraAction(name = "connectUsb", parameterType = "BConnectionDataArg", defaultValue = "new BConnectionDataArg()", returnType = "BConnectionResult", flags = Flags.HIDDEN),
  @NiagaraAction(name = "disconnect"),
  @NiagaraAction(name = "startAutoDisconnect", flags = Flags.HIDDEN),
  @NiagaraAction(name = "cancelAutoDisconnect", flags = Flags.HIDDEN),
  @NiagaraAction(name = "autoDisconnect", flags = Flags.HIDDEN),
  @NiagaraAction(name = "requestNanoPermanentSubscription", parameterType = "BNanoPermanentSubscriptionArg", defaultValue = "new BNanoPermanentSubscriptionArg()", flags = Flags.HIDDEN),
  @NiagaraAction(name = "requestNanoPermanentUnsubscription", parameterType = "BNanoPermanentUnsubscriptionArg", defaultValue = "new BNanoPermanentUnsubscriptionArg()", flags = Flags.HIDDEN),
  @NiagaraAction(name = "getNanoComponentByName", parameterType = "BString", defaultValue = "BString.DEFAULT", returnType = "BComponent", flags = Flags.HIDDEN),
  @NiagaraAction(name = "verifyPasswordChange", flags = Flags.HIDDEN)
})
public class BNe2DeviceExt
  extends BComponent
{

  // getConnectionIcon maps the connection status to one of these three icons.
  public static final BIcon CONNECTED_ICON = BIcon.make("module://nE2Link/rc/icons/connected.png");
  public static final BIcon DISCONNECTED_ICON = BIcon.make("module://nE2Link/rc/icons/disconnected.png");
  public static final BIcon FAILED_ICON = BIcon.make("module://nE2Link/rc/icons/failed.png");

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property config = newProperty(0, new BNanoConfig(), null);
  public BNanoConfig getConfig() { return (BNanoConfig)get(config); }
  public void setConfig(BNanoConfig v) { set(config, v, null); }

  public static final Property softwareManager = newProperty(0, new BSoftwareManager(), null);
  public BSoftwareManager getSoftwareManager() { return (BSoftwareManager)get(softwareManager); }
  public void setSoftwareManager(BSoftwareManager v) { set(softwareManager, v, null); }

  public static final Property libraries = newProperty(Flags.TRANSIENT, new BLibraries(), null);
  public BLibraries getLibraries() { return (BLibraries)get(libraries); }
  public void setLibraries(BLibraries v) { set(libraries, v, null); }

  public static final Property autoDisconnectTime = newProperty(0, BRelTime.makeMinutes(10), null);
  public BRelTime getAutoDisconnectTime() { return (BRelTime)get(autoDisconnectTime); }
  public void setAutoDisconnectTime(BRelTime v) { set(autoDisconnectTime, v, null); }

  public static final Property autoDisconnectWarning = newProperty(0, BRelTime.makeSeconds(30), null);
  public BRelTime getAutoDisconnectWarning() { return (BRelTime)get(autoDisconnectWarning); }
  public void setAutoDisconnectWarning(BRelTime v) { set(autoDisconnectWarning, v, null); }

  public static final Property isAboutToDisconnect = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, false, null);
  public boolean getIsAboutToDisconnect() { return getBoolean(isAboutToDisconnect); }
  public void setIsAboutToDisconnect(boolean v) { setBoolean(isAboutToDisconnect, v, null); }

  public static final Property applicationIsLoading = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, false, null);
  public boolean getApplicationIsLoading() { return getBoolean(applicationIsLoading); }
  public void setApplicationIsLoading(boolean v) { setBoolean(applicationIsLoading, v, null); }

  public static final Property icon = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, DISCONNECTED_ICON, null);
  public BIcon getIcon() { return (BIcon)get(icon); }
  public void setIcon(BIcon v) { set(icon, v, null); }

  public static final Action connectIp = newAction(0, new BConnectionDataArg(), null);
  public BConnectionResult connectIp(BConnectionDataArg parameter) { return (BConnectionResult)invoke(connectIp, parameter, null); }

  public static final Action connectUsb = newAction(Flags.HIDDEN, new BConnectionDataArg(), null);
  public BConnectionResult connectUsb(BConnectionDataArg parameter) { return (BConnectionResult)invoke(connectUsb, parameter, null); }

  public static final Action disconnect = newAction(0, null);
  public void disconnect() { invoke(disconnect, null, null); }

  public static final Action startAutoDisconnect = newAction(Flags.HIDDEN, null);
  public void startAutoDisconnect() { invoke(startAutoDisconnect, null, null); }

  public static final Action cancelAutoDisconnect = newAction(Flags.HIDDEN, null);
  public void cancelAutoDisconnect() { invoke(cancelAutoDisconnect, null, null); }

  public static final Action autoDisconnect = newAction(Flags.HIDDEN, null);
  public void autoDisconnect() { invoke(autoDisconnect, null, null); }

  public static final Action requestNanoPermanentSubscription = newAction(Flags.HIDDEN, new BNanoPermanentSubscriptionArg(), null);
  public void requestNanoPermanentSubscription(BNanoPermanentSubscriptionArg parameter) { invoke(requestNanoPermanentSubscription, parameter, null); }

  public static final Action requestNanoPermanentUnsubscription = newAction(Flags.HIDDEN, new BNanoPermanentUnsubscriptionArg(), null);
  public void requestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg parameter) { invoke(requestNanoPermanentUnsubscription, parameter, null); }

  public static final Action getNanoComponentByName = newAction(Flags.HIDDEN, BString.DEFAULT, null);
  public BComponent getNanoComponentByName(BString parameter) { return (BComponent)invoke(getNanoComponentByName, parameter, null); }

  public static final Action verifyPasswordChange = newAction(Flags.HIDDEN, null);
  public void verifyPasswordChange() { invoke(verifyPasswordChange, null, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNe2DeviceExt.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** Controllers one station may be connected to at the same time. */
  public static final int CONNECTION_LIMIT = 5;
  // makeInstance compares EXTENSION_BASE_NAME with a template's base name to decide whether the
  // instance is built as an extension. TREND_EXTENSION is the library origin name of trend
  // extensions.
  static final String EXTENSION_BASE_NAME = "Framework.SDK.Extension";
  static final String TREND_EXTENSION = "Library.Trends.Trend";
  // Opening the socket may take 5 s. Each read may then wait 15 s, so a request that gets no
  // answer fails with an IOException after 15 s. The poller sleeps 500 ms between polls.
  private static final int CONNECT_TIMEOUT_MILLIS = 5000;
  private static final int READ_TIMEOUT_MILLIS = 15000;
  private static final long POLL_MILLIS = 500;

////////////////////////////////////////////////////////////////
// Connection
////////////////////////////////////////////////////////////////

  public BConnectionResult doConnectIp(BConnectionDataArg arg, Context cx)
  {
    // Uses the address typed into the argument; only this path may store it as the remembered
    // address.
    return connect(arg, arg.getIpAddress(), BConnectionStatus.connected);
  }

  /**
   * Connects over USB: the controller answers at its fixed USB address.
   */
  public BConnectionResult doConnectUsb(BConnectionDataArg arg, Context cx)
  {
    return connect(arg, BNanoConfigComms.USB_FIXED_IP, BConnectionStatus.connectedUsb);
  }

  /**
   * The connect argument defaults to this device's address and credentials.
   */
  @Override
  public BValue getActionParameterDefault(Action action)
  {
    // Other actions keep the default behavior. Both connect actions get a new argument on every
    // call, built from the stored settings.
    if (action != connectIp && action != connectUsb) return super.getActionParameterDefault(action);
    BNanoConfigComms comms = getConfig().getCommunicationSettings();
    BNanoConfigAuth auth = getConfig().getAuthenticationSettings();
    BConnectionDataArg arg = new BConnectionDataArg();
    arg.setIpAddress(comms.getIpAddress());
    arg.setPort(comms.getPort());
    arg.setRememberIpAddress(comms.getRememberIpAddress());
    // The login name is the stored user's nano name, not its slot name.
    arg.setUserName(auth.getUser().getNanoName());
    arg.setPassword(auth.getUser().getPassword());
    arg.setRememberUserAndPassword(auth.getRememberUserAndPassword());
    return arg;
  }

  private BConnectionResult connect(BConnectionDataArg arg, String host, BConnectionStatus connectedStatus)
  {
    BNanoConfigComms comms = getConfig().getCommunicationSettings();
    // CONNECTION_LOCK is static, so connects and disconnects of every device in the station run
    // one at a time, and the connection count and limit check cannot race.
    synchronized (CONNECTION_LOCK)
    {
      // A reconnect first closes this device's own link, which also gives back its count before
      // the limit is checked.
      if (socket != null) closeLink();
      // Example: with 5 links open, a sixth device returns Failed without opening a socket or
      // changing its status.
      if (connectionLimitReached()) return BConnectionResult.Failed;
      comms.setStatus(BConnectionStatus.connecting);
      try
      {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, arg.getPort()), CONNECT_TIMEOUT_MILLIS);
        s.setSoTimeout(READ_TIMEOUT_MILLIS);
        socket = s;
        in = new BufferedInputStream(s.getInputStream());
        out = new BufferedOutputStream(s.getOutputStream());
        // The login answer carries the request id in [0], the result code in [1] and the reason
        // text in [2]; on success, [3] to [6] hold the device name, model, serial number and OS
        // version.
        SerializableForm login = request("Login", arg.getUserName(), arg.getPassword().getValue());
        int code = (int) login.data[1];
        if (code != BResponseCode.OK)
        {
          // The connection was never counted at this point, so the socket is closed without a
          // decrement.
          closeSocket();
          comms.setStatus(BConnectionStatus.failed);
          LOGGER.warning(LEX.getText("Ne2DeviceExt.loginRefused", new Object[]{ host + ":" + arg.getPort(), login.data[2] }));
          return code == BResponseCode.BAD_CREDENTIALS ? BConnectionResult.WrongCredentials : BConnectionResult.Failed;
        }
        // The count goes up only after a successful login, and counted makes closeLink take it
        // back exactly once.
        OPEN_CONNECTIONS.incrementAndGet();
        counted = true;
        BSoftwareManager sm = getSoftwareManager();
        sm.setDeviceName((String) login.data[3]);
        sm.setModel((String) login.data[4]);
        sm.setSerialNumber((double) login.data[5]);
        sm.setOSVersion((String) login.data[6]);
        // A USB link always uses the fixed USB address, so it never overwrites the stored IP
        // address and port.
        if (connectedStatus == BConnectionStatus.connected && arg.getRememberIpAddress())
        {
          comms.setIpAddress(host);
          comms.setPort(arg.getPort());
        }
        if (arg.getRememberUserAndPassword())
        {
          getConfig().getAuthenticationSettings().getUser().setNanoName(arg.getUserName());
          getConfig().getAuthenticationSettings().getUser().setPassword(arg.getPassword());
        }
        // The loading flag stays true while the libraries and tree are built; if loading throws,
        // the catch clears it.
        setApplicationIsLoading(true);
        comms.setStatus(connectedStatus);
        // The tree is loaded before the poller starts, so no poll runs against a partly built
        // tree.
        loadApplication();
        setApplicationIsLoading(false);
        startPolling();
        return BConnectionResult.Connected;
      }
      catch (Exception e)
      {
        // Any failure after the socket opened ends here. closeLink gives back the connection count
        // if it was taken, and the status becomes failed rather than disconnected.
        LOGGER.warning(LEX.getText("Ne2DeviceExt.connectFailed", new Object[]{ host + ":" + arg.getPort(), e.toString() }));
        closeLink();
        setApplicationIsLoading(false);
        comms.setStatus(BConnectionStatus.failed);
        return BConnectionResult.Failed;
      }
    }
  }

  public void doDisconnect()
  {
    synchronized (CONNECTION_LOCK)
    {
      // A Logout is sent only while a link is open, and its failure is ignored.
      if (socket != null)
      {
        try
        {
          request("Logout");
        }
        catch (IOException ignore)
        {
          // the link is closed below anyway
        }
      }
      // closeLink runs even without a socket, so subscriptions and a pending auto disconnect are
      // cleared in every case.
      closeLink();
      getConfig().getCommunicationSettings().setStatus(BConnectionStatus.disconnected);
    }
  }

  /**
   * Leaving the station (deleted, say), the device ext disconnects.
   */
  @Override
  public void stopped() throws Exception
  {
    // Calls the method directly, not the action, so a device leaving the station always closes its
    // link.
    doDisconnect();
  }

  public BBoolean isConnected()
  {
    // Connected means only that a socket is held; the controller is not asked.
    return BBoolean.make(socket != null);
  }

  /**
   * @return true while this station holds as many controller connections as it may.
   */
  public boolean connectionLimitReached()
  {
    return OPEN_CONNECTIONS.get() >= CONNECTION_LIMIT;
  }

  /**
   * @return the lock that connects and disconnects of all devices share.
   */
  public Object getConnectionLock()
  {
    return CONNECTION_LOCK;
  }

  public BIcon getConnectionIcon()
  {
    // Both connected states show the same icon; every state other than failed shows as
    // disconnected.
    switch (getConfig().getCommunicationSettings().getStatus().getOrdinal())
    {
      case BConnectionStatus.CONNECTED:
      case BConnectionStatus.CONNECTED_USB:
        return CONNECTED_ICON;
      case BConnectionStatus.FAILED:
        return FAILED_ICON;
      default:
        return DISCONNECTED_ICON;
    }
  }

  /**
   * @return the controller's device status (4 when running), or -1 when not connected.
   */
  public int getDeviceStatus()
  {
    SerializableForm status = statusOrNull();
    // The GetStatus answer carries the device status in [3] as some Number, so intValue covers any
    // numeric wire type.
    return status == null ? -1 : ((Number) status.data[3]).intValue();
  }

  /**
   * @return what the controller is doing ("Ready" when it accepts a backup or restore), or "" when
   * not connected.
   */
  public String getActivity()
  {
    SerializableForm status = statusOrNull();
    return status == null ? "" : (String) status.data[4];
  }

  private SerializableForm statusOrNull()
  {
    try
    {
      // A failed status request gives null, and with it -1 or "", but unlike other requests it
      // does not call connectionLost, so the link stays up.
      return socket == null ? null : request("GetStatus");
    }
    catch (IOException e)
    {
      return null;
    }
  }

  public String getDeviceName()
  {
    return getSoftwareManager().getDeviceName();
  }

  public String getIp()
  {
    return getConfig().getCommunicationSettings().getIpAddress();
  }

  public String getiFnetPort()
  {
    // The port is returned as decimal text.
    return String.valueOf(getConfig().getCommunicationSettings().getPort());
  }

  public Lexicon getLexicon()
  {
    return LEX;
  }

  /**
   * Before a user's password is changed on the controller: this device must keep a password to
   * log in with, else the change is refused.
   */
  public void doVerifyPasswordChange() throws Exception
  {
    // Only the password stored on this device is checked; an empty one refuses the change.
    if (getConfig().getAuthenticationSettings().getUser().getPassword().getValue().isEmpty()) throw new Exception(LEX.getText("Ne2DeviceExt.passwordChangeFailed.empty"));
  }

////////////////////////////////////////////////////////////////
// Auto disconnect
////////////////////////////////////////////////////////////////

  /**
   * (Re)starts the idle countdown: after the idle time less the warning time the link is about to
   * disconnect, and after the warning time it disconnects.
   */
  public void doStartAutoDisconnect(Context cx)
  {
    // Any earlier ticket is cancelled and the warning flag cleared first, so restarting the
    // countdown never leaves two timers running.
    doCancelAutoDisconnect(cx);
    if (socket == null) return;
    // Example: 10 min with a 30 s warning schedules the first autoDisconnect after 9 min 30 s. If
    // the warning is longer than the idle time, the delay is clamped to 0 and the warning starts
    // at once.
    long idle = getAutoDisconnectTime().getMillis() - getAutoDisconnectWarning().getMillis();
    autoDisconnectTicket = Clock.schedule(this, BRelTime.make(Math.max(0, idle)), autoDisconnect, null);
  }

  public void doCancelAutoDisconnect(Context cx)
  {
    if (autoDisconnectTicket != null) autoDisconnectTicket.cancel();
    autoDisconnectTicket = null;
    setIsAboutToDisconnect(false);
  }

  public void doAutoDisconnect()
  {
    // The action runs twice. The first run sets the flag, schedules itself again after the warning
    // time and shows the warning. The second run, with the flag still set, disconnects. Cancelling
    // in between clears the flag and the ticket.
    if (!getIsAboutToDisconnect())
    {
      setIsAboutToDisconnect(true);
      autoDisconnectTicket = Clock.schedule(this, getAutoDisconnectWarning(), autoDisconnect, null);
      // the warning (modal) opens on a thread of its own, so the countdown goes on
      BAbsTime disconnectTime = BAbsTime.now().add(getAutoDisconnectWarning());
      // The dialog is given the moment of disconnect so it can show the countdown. The thread is a
      // daemon, so an open warning does not keep the VM alive.
      Thread warning = new Thread(() -> BDisconnectDialog.open(null, LEX.getText("DisconnectDialog.title"), this, disconnectTime, null),
        "nE2Link disconnect warning " + getIp());
      warning.setDaemon(true);
      warning.start();
    }
    else
    {
      LOGGER.info(LEX.getText("Ne2DeviceExt.autoDisconnect", new Object[]{ getIp() }));
      doDisconnect();
    }
  }

////////////////////////////////////////////////////////////////
// Application: libraries and component tree
////////////////////////////////////////////////////////////////

  private void loadApplication() throws IOException
  {
    // Membership is rebuilt from scratch, as the schema parse reports components into it through
    // addComponentsMembership.
    membership = new MembershipStruct();
    BLibraries libs = getLibraries();
    // Libraries from an earlier connection are removed before the new ones are read, so templates
    // never mix across controllers.
    for (BLibrary old : libs.getChildren(BLibrary.class)) libs.remove(old);
    // Each library record carries its id byte in [0], its name in [1] and its version in [2]; its
    // elements are component schemas.
    for (SerializableForm libraryForm : request("GetLibraries").elements.toSerializableForms())
    {
      BLibrary library = new BLibrary();
      // The id byte is read unsigned: (byte) 0xC8 is -56 in Java and becomes 200.
      library.setLibraryId(Byte.toUnsignedInt((byte) libraryForm.data[0]));
      library.setNanoName((String) libraryForm.data[1]);
      library.setVersion((String) libraryForm.data[2]);
      for (SerializableForm schemaForm : libraryForm.elements.toSerializableForms())
      {
        // A schema that parses to null, or that yields no component, is skipped without failing
        // the load.
        ComponentSchema schema = ComponentSchema.parse(schemaForm, this);
        BNanoBaseComponent template = schema == null ? null : schema.getNanoComponent();
        if (template != null)
        {
          String name = template.getNanoName();
          // A template takes the last dotted part of its nano name, escaped:
          // "Library.Core.AnalogDataPoint" becomes the slot "AnalogDataPoint".
          library.add(SlotPath.escape(name.substring(name.lastIndexOf('.') + 1)), template);
        }
      }
      libs.add(SlotPath.escape(library.getNanoName()), library);
    }

    // The cache and the old tree go first, so the instance records rebuild both from nothing.
    componentCache.clear();
    if (get("Root") != null) remove("Root");
    BNanoBaseComponent root = null;
    // addInstance finds a parent only in the cache, so the tree records must list each parent
    // before its children. A child listed before its parent is dropped.
    for (SerializableForm instance : request("GetTree").elements.toSerializableForms())
    {
      BNanoBaseComponent component = addInstance(instance);
      // The parent id is read as a signed short, so a negative value marks the root.
      if (component != null && (short) instance.data[1] < 0) root = component;
    }
    // The root joins the device only after its whole subtree is built under it.
    if (root != null) add("Root", root);
  }

  /**
   * Builds the component of an instance record, puts it under its parent (the root has none) and
   * gives it its initial values.
   *
   * @return the component, or null when its type or its parent is unknown.
   */
  private BNanoBaseComponent addInstance(SerializableForm instance)
  {
    // An instance record carries the global id in [0], the parent id in [1] (negative for the
    // root), the name in [2], the library id in [3], the type id in [4], the persistent id in [5]
    // and assembly info in [6]. The first element holds the initial values.
    int parentId = (short) instance.data[1];
    // A component already in the cache was created from the station, so only the ids the
    // controller reports are taken over.
    BNanoBaseComponent created = componentCache.get(Short.toUnsignedInt((short) instance.data[0]));
    if (created != null)
    {
      // created from the station (createOnController): it is in the tree with its values
      created.setPersistentId((BUInt64) instance.data[5]);
      created.setAssemblyInfo((String) instance.data[6]);
      return created;
    }
    BNanoBaseComponent parent = parentId < 0 ? null : componentCache.get(parentId);
    // The component is built only for the root or for a known parent; an orphan record returns
    // null.
    BNanoBaseComponent component = parentId < 0 || parent != null ? makeInstance(instance) : null;
    if (component == null) return null;
    // The cache entry goes in before the component is added to its parent. The parent's added
    // callback then finds it cached and does not create it on the controller a second time.
    componentCache.put(component.getGlobalIndex(), component);
    if (parent != null) parent.add(SlotPath.escape(component.getNanoName()), component);
    // Mirroring runs after the add, because it needs the parent as host and the extension's
    // position among the host's children.
    if (component instanceof BNanoExtension) mirrorExtensionSlots((BNanoExtension) component);
    SerializableForm initialValues = instance.elements.First();
    // Initial values are applied only once the component sits in the tree and its extension slots
    // are on the host.
    if (initialValues != null) PollData.parse(initialValues, this).updateNiagaraComponent(this);
    // initComplete is set last, after the component is placed and has its values.
    component.setInitComplete(true);
    return component;
  }

  /**
   * Takes a component that was removed on the controller, with its subtree, out of the tree.
   */
  private void removeInstance(int globalId)
  {
    // An id that is not cached, such as one already deleted from the station, is ignored.
    BNanoBaseComponent component = componentCache.get(globalId);
    if (component == null) return;
    // The whole subtree leaves the cache before the component leaves its parent, so the removed
    // callback finds nothing cached and sends no delete back to the controller.
    componentCache.values().removeIf(c -> c == component || isDescendant(c, component));
    ((BComponent) component.getParent()).remove(component);
  }

  private static boolean isDescendant(BComponent c, BComponent ancestor)
  {
    // Climbs all parents up to the top; a component is not its own descendant.
    for (BComplex p = c.getParent(); p != null; p = p.getParent())
    {
      if (p == ancestor) return true;
    }
    return false;
  }

  /**
   * @return a copy of the library template an instance record names, with the instance's name and
   * ids; null when no library has that type.
   */
  private BNanoBaseComponent makeInstance(SerializableForm instance)
  {
    // The library and type ids are read unsigned: type short (short) 0xFFFF gives 65535, not -1.
    int libraryId = Byte.toUnsignedInt((byte) instance.data[3]);
    int typeId = Short.toUnsignedInt((short) instance.data[4]);
    BNanoBaseComponent template = null;
    for (BLibrary library : getLibraries().getChildren(BLibrary.class))
    {
      if (library.getLibraryId() != libraryId) continue;
      for (BNanoBaseComponent t : library.getChildren(BNanoBaseComponent.class))
      {
        // The loop has no break, so if one library holds two templates with the same type id, the
        // later one is used.
        if (t.getTypeId() == typeId) template = t;
      }
    }
    if (template == null)
    {
      LOGGER.warning(LEX.getText("Ne2DeviceExt.unknownType", new Object[]{ instance.data[2], libraryId, typeId }));
      return null;
    }
    // Extension templates are copied slot by slot into a new BNanoExtension, or into a
    // BNanoDiscoverExtension when the origin name ends in "DiscoverExtension", so the instance
    // gets the extension class whatever the template's class. Other templates are copied with
    // newCopy.
    BNanoBaseComponent component = EXTENSION_BASE_NAME.equals(template.getBaseName()) ? copyInto(template, template.getOriginNameFromLibrary().endsWith("DiscoverExtension") ? new BNanoDiscoverExtension() : new BNanoExtension()) : (BNanoBaseComponent) template.newCopy();
    component.setNanoName((String) instance.data[2]);
    component.setIsLibraryComponent(false);
    // The global id is read unsigned, matching the cache keys used by the polls.
    component.setGlobalIndex(Short.toUnsignedInt((short) instance.data[0]));
    component.setPersistentId((BUInt64) instance.data[5]);
    component.setAssemblyInfo((String) instance.data[6]);
    return component;
  }

  private static BNanoBaseComponent copyInto(BNanoBaseComponent template, BNanoBaseComponent target)
  {
    for (Property p : template.getPropertiesArray())
    {
      BValue value = template.get(p).newCopy();
      // Dynamic slots are added with copies of their values, flags and facets. Frozen slots are
      // only set, and only when the target has a frozen slot of the same name; others are left
      // out.
      if (!p.isFrozen()) target.add(p.getName(), value, template.getFlags(p), p.getFacets(), null);
      else if (target.getProperty(p.getName()) != null) target.set(p.getName(), value);
    }
    return target;
  }

  /**
   * Moves the nano slots of an extension onto its host as "e&lt;id&gt;_&lt;slot&gt;".
   */
  private static void mirrorExtensionSlots(BNanoExtension ext)
  {
    BNanoBaseComponent host = (BNanoBaseComponent) ext.getParent();
    for (Property p : ext.getDynamicPropertiesArray())
    {
      if (!ext.isNanoSlot(p)) continue;
      BValue value = ext.get(p);
      int flags = ext.getFlags(p);
      // Example: the second extension (id 1) of a host, with global index 57, moves its slot
      // "period" to the host as "e1_period", with nano_ext_id 57 added to the slot's facets.
      BFacets facets = BFacets.make(p.getFacets(), BNanoBaseComponent.FACET_EXT_ID, BInteger.make(ext.getGlobalIndex()));
      String name = BNanoExtension.hostSlotName(ext.getExtensionId(), BNanoBaseComponent.getOriginNameFromProperty(p));
      // The slot is removed from the extension before the same value is added to the host, since a
      // value may have only one parent.
      ext.remove(p);
      host.add(name, value, flags, facets, null);
    }
  }

  /**
   * @return the nano components of this device by global index.
   */
  public Map<Integer, BNanoBaseComponent> getComponentCache()
  {
    // Returns the live concurrent map, not a copy; changes made through it affect the device.
    return componentCache;
  }

  /**
   * @return the component of the tree, else the library template, with that nano name; null when
   * there is none.
   */
  public BComponent doGetNanoComponentByName(BString name)
  {
    // A breadth-first search: the tree is queued before the libraries, so an instance wins over a
    // template with the same nano name.
    Deque<BComponent> todo = new ArrayDeque<>();
    BValue root = get("Root");
    if (root != null) todo.add((BComponent) root);
    todo.add(getLibraries());
    while (!todo.isEmpty())
    {
      BComponent c = todo.poll();
      if (c instanceof BNanoBaseComponent && ((BNanoBaseComponent) c).getNanoName().equals(name.getString())) return c;
      todo.addAll(List.of(c.getChildComponents()));
    }
    return null;
  }

  /**
   * @return every trend extension of this device's tree.
   */
  public ArrayList<BNanoExtension> doGetNanoComponentWithTrendsExtensions()
  {
    ArrayList<BNanoExtension> trends = new ArrayList<>();
    // Only cached components are searched, so library templates never count as trend extensions.
    for (BNanoBaseComponent c : componentCache.values())
    {
      if (c instanceof BNanoExtension && TREND_EXTENSION.equals(c.getOriginNameFromLibrary())) trends.add((BNanoExtension) c);
    }
    return trends;
  }

  public void addComponentsMembership(BMembershipEnum type, String libraryName, String componentName)
  {
    membership.addComponent(type, libraryName, componentName);
  }

  /**
   * @return the space separated names of the libraries with components of that membership ordinal.
   */
  public BString getLibrariesForMembership(BInteger ordinal)
  {
    return BString.make(String.join(" ", membership.getCatalogs(BMembershipEnum.make(ordinal.getInt()))));
  }

  /**
   * @param ordinalAndLibrary the membership ordinal followed by the library name, e.g. "0Library.Core".
   * @return the space separated names of that library's components of that membership.
   */
  public BString getComponentsForLibrariesMembership(BString ordinalAndLibrary)
  {
    String s = ordinalAndLibrary.getString();
    // Example: "0Library.Core" gives ordinal 0 and library "Library.Core". A string with no
    // leading digit makes Integer.parseInt throw NumberFormatException.
    int digits = 0;
    while (digits < s.length() && Character.isDigit(s.charAt(digits))) digits++;
    BMembershipEnum type = BMembershipEnum.make(Integer.parseInt(s.substring(0, digits)));
    return BString.make(String.join(" ", membership.getComponents(type, s.substring(digits))));
  }

////////////////////////////////////////////////////////////////
// Values and actions
////////////////////////////////////////////////////////////////

  public void doRequestNanoPermanentSubscription(BNanoPermanentSubscriptionArg arg)
  {
    // Subscriptions are counted per global id; only ids whose count goes from 0 to 1 are sent to
    // the controller.
    List<Short> added = new ArrayList<>();
    for (int id : globalIdsOf(arg.getComponents()))
    {
      if (subscriptions.merge(id, 1, Integer::sum) == 1) added.add((short) id);
    }
    // the controller's answer carries the current values of the components added
    SerializableForm r = send("Subscribe", added);
    // A null answer (nothing new, no link, or a failed request) updates nothing.
    if (r != null) for (SerializableForm values : r.elements.toSerializableForms()) PollData.parse(values, this).updateNiagaraComponent(this);
  }

  public void doRequestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg arg)
  {
    List<Short> removed = new ArrayList<>();
    for (int id : globalIdsOf(arg.getComponents()))
    {
      // computeIfPresent lowers the count and drops the entry when it reaches zero. That null
      // result, like the one for an id that was never counted, puts the id in the list sent with
      // Unsubscribe.
      if (subscriptions.computeIfPresent(id, (k, n) -> n > 1 ? n - 1 : null) == null) removed.add((short) id);
    }
    send("Unsubscribe", removed);
  }

  boolean isPermanentlySubscribed(BNanoBaseComponent component)
  {
    return subscriptions.containsKey(component.getGlobalIndex());
  }

  /**
   * The global ids of the components and of their extensions, whose slots they hold.
   */
  private static List<Integer> globalIdsOf(List<BNanoBaseComponent> components)
  {
    // Each component's extensions are included because their values are polled under their own
    // global ids, even though the slots sit on the host.
    List<Integer> ids = new ArrayList<>();
    for (BNanoBaseComponent c : components)
    {
      ids.add(c.getGlobalIndex());
      for (BNanoExtension ext : c.getChildren(BNanoExtension.class)) ids.add(ext.getGlobalIndex());
    }
    return ids;
  }

  private SerializableForm send(String command, List<Short> ids)
  {
    // Nothing is sent for an empty list or when there is no link. An I/O failure ends the link and
    // returns null.
    if (ids.isEmpty() || socket == null) return null;
    try
    {
      return request(command, ids.toArray());
    }
    catch (IOException e)
    {
      connectionLost(e);
      return null;
    }
  }

  /**
   * Sets the Niagara slot to the new value (unless it already holds it) and writes the value to
   * the controller; when the controller refuses it, the slot gets its old value back.
   */
  public void handleNanoPropertyValueChange(BNanoPropertyChangedArg arg)
  {
    BNanoBaseComponent source = arg.getSource();
    Property prop = arg.getProperty();
    // The station slot changes first, so the user sees the new value while the write is under way.
    if (!arg.getNewValue().equivalent(source.get(prop))) source.set(prop, arg.getNewValue().newCopy(), arg.getContext());
    try
    {
      // The slot must be a nano slot: a slot without nano_slot_id makes getNanoSlotId return null,
      // and shortValue then throws. A mirrored slot is written under its extension's id.
      SerializableForm r = request("SetValue", (short) globalIdOf(source, prop), BNanoBaseComponent.getNanoSlotId(prop.getFacets()).shortValue(), toWire(arg.getNewValue()));
      if ((int) r.data[1] != BResponseCode.OK)
      {
        LOGGER.warning(LEX.getText("Ne2DeviceExt.writeRefused", new Object[]{ prop.getName(), r.data[2] }));
        // A refused write puts the old value back, but only when the argument carries one.
        if (arg.getOldValue() != null) source.set(prop, arg.getOldValue().newCopy(), arg.getContext());
      }
    }
    catch (IOException e)
    {
      connectionLost(e);
    }
  }

  /**
   * Runs a nano action slot on the controller and waits for its answer.
   */
  public BResponseResults syncNanoInvocation(BNanoInvocationArg arg)
  {
    BNanoBaseComponent source = arg.getSource();
    Property prop = arg.getProperty();
    try
    {
      // Uses the same addressing as a value write; the answer's code and message are returned
      // whatever the code is.
      SerializableForm r = request("Invoke", (short) globalIdOf(source, prop), BNanoBaseComponent.getNanoSlotId(prop.getFacets()).shortValue(), toWire(arg.getArgument()));
      return new BResponseResults(BResponseCode.make((int) r.data[1]), (String) r.data[2]);
    }
    catch (IOException e)
    {
      connectionLost(e);
      return new BResponseResults(BResponseCode.failed, e.toString());
    }
  }

  /**
   * Creates on the controller a nano component put in this tree from the station (New, paste,
   * duplicate, add from a library) that the controller does not hold yet, then its nano children.
   * Each takes the global id the controller gives, and keeps its name and values; its instance
   * record on the next poll finds it in place. One the controller refuses is left unlinked (global
   * index -1).
   */
  void createOnController(BNanoBaseComponent c)
  {
    // Nothing is done without a link, or when the cache already maps this object's global index to
    // it, meaning the controller already holds it.
    if (socket == null || componentCache.get(c.getGlobalIndex()) == c) return;
    BNanoBaseComponent parent = (BNanoBaseComponent) c.getParent();
    BNanoBaseComponent holder = c.getNanoSlotHolder();
    int oldId = c.getGlobalIndex();
    Array<Object> values = new Array<>();
    for (Property p : holder.getPropertiesArray())
    {
      BObject extId = p.getFacets().get(BNanoBaseComponent.FACET_EXT_ID);
      Object value = toWire(holder.get(p));
      // Slots with a null wire value are skipped. The component's own slots are taken when it is
      // its own holder; for an extension, the host slots tagged with its old global index are
      // taken. Name and value alternate in the list.
      if (holder.isNanoSlot(p) && value != null && (c == holder ? extId == null : extId != null && ((BInteger) extId).getInt() == oldId))
      {
        values.add(BNanoBaseComponent.getOriginNameFromProperty(p));
        values.add(value);
      }
    }
    try
    {
      // linkLock is held across the request and the cache insert; the monitor is reentrant, so
      // request can take it again. A poll cannot fetch the new instance record before the cache
      // holds the component, so addInstance finds it in place.
      synchronized (linkLock)
      {
        // The parent must already have its global index, which is why children are created after
        // their parent. The name sent is the unescaped slot name.
        SerializableForm r = request("CreateComponent", (short) parent.getGlobalIndex(), (byte) c.getLibraryId(), (short) c.getTypeId(), SlotPath.unescape(c.getName()), values);
        if ((int) r.data[1] != BResponseCode.OK)
        {
          LOGGER.warning(LEX.getText("Ne2DeviceExt.createRefused", new Object[]{ c.getSlotPath(), r.data[2] }));
          c.setGlobalIndex(-1);
          return;
        }
        c.setGlobalIndex(Short.toUnsignedInt((short) r.data[3]));
        componentCache.put(c.getGlobalIndex(), c);
      }
    }
    catch (IOException e)
    {
      connectionLost(e);
      return;
    }
    c.setNanoName(SlotPath.unescape(c.getName()));
    c.setIsLibraryComponent(false);
    c.setInitComplete(true);
    // Example: a duplicated host carries copied slots tagged nano_ext_id 57 from the original
    // extension. Once the copied extension gets id 91, those slots are retagged 91 so that they
    // resolve to the copy.
    if (c != holder)
    {
      // the copied extension's slots on the host now belong to its new global index
      for (Property p : holder.getDynamicPropertiesArray())
      {
        BObject extId = p.getFacets().get(BNanoBaseComponent.FACET_EXT_ID);
        if (extId == null || ((BInteger) extId).getInt() != oldId) continue;
        holder.setFacets(p, BFacets.make(p.getFacets(), BNanoBaseComponent.FACET_EXT_ID, BInteger.make(c.getGlobalIndex())));
      }
    }
    // Recursion runs parent first, so each child sends a parent id that is already valid.
    for (BNanoBaseComponent kid : c.getChildren(BNanoBaseComponent.class)) createOnController(kid);
  }

  /**
   * Deletes on the controller, with its subtree, a nano component taken out of this tree from the
   * station (delete, a cut pasted elsewhere). One the controller removed itself (a poll) has
   * already left the cache.
   */
  void deleteOnController(BNanoBaseComponent c)
  {
    // Only a component the cache maps to this very object is deleted, so components removed by a
    // poll and creates that were refused (index -1) are skipped.
    if (socket == null || componentCache.get(c.getGlobalIndex()) != c) return;
    // The subtree leaves the cache before the request, so the controller's later Removed report
    // finds nothing left to do.
    componentCache.values().removeIf(k -> k == c || isDescendant(k, c));
    try
    {
      SerializableForm r = request("DeleteComponents", (short) c.getGlobalIndex());
      if ((int) r.data[1] != BResponseCode.OK) LOGGER.warning(LEX.getText("Ne2DeviceExt.deleteRefused", new Object[]{ c.getNanoName(), r.data[2] }));
    }
    catch (IOException e)
    {
      connectionLost(e);
    }
  }

  /**
   * Gives the nano children of a component the station's order on the controller too.
   */
  void reorderOnController(BNanoBaseComponent parent)
  {
    if (socket == null || componentCache.get(parent.getGlobalIndex()) != parent) return;
    List<Object> ids = new ArrayList<>();
    // The list starts with the parent's id, followed by the children's ids in the station's
    // current order.
    ids.add((short) parent.getGlobalIndex());
    for (BNanoBaseComponent kid : parent.getChildren(BNanoBaseComponent.class)) ids.add((short) kid.getGlobalIndex());
    try
    {
      SerializableForm r = request("ReorderComponents", ids.toArray());
      if ((int) r.data[1] != BResponseCode.OK) LOGGER.warning(LEX.getText("Ne2DeviceExt.reorderRefused", new Object[]{ parent.getNanoName(), r.data[2] }));
    }
    catch (IOException e)
    {
      connectionLost(e);
    }
  }

  /**
   * Moves components on the controller under the component of the destination's global index.
   * The controller reports each moved component as removed and added again, so the next poll puts
   * it, with its subtree, in its new place here.
   */
  public BResponseResults syncNanoComponentsMoveRequest(BNanoComponentsMoveArg arg)
  {
    List<Object> ids = new ArrayList<>();
    ids.add((short) arg.getDestinationGlobalIndex());
    // Each ord is resolved against this device and must name a nano component, or the cast fails.
    // The destination id comes first.
    for (BOrd ord : arg.getComponents()) ids.add((short) ((BNanoBaseComponent) ord.get(this)).getGlobalIndex());
    try
    {
      SerializableForm r = request("MoveComponents", ids.toArray());
      return new BResponseResults(BResponseCode.make((int) r.data[1]), (String) r.data[2]);
    }
    catch (IOException e)
    {
      connectionLost(e);
      return new BResponseResults(BResponseCode.failed, e.toString());
    }
  }

  /**
   * Sends a set of tags (BSetOfNanoTags.getSerializableForm()) to the controller, which adds or
   * replaces them on the component; they come back on the component's next poll.
   */
  public BResponseResults syncNanoTags(BNanoBaseComponent component, SerializableForm setOfTags)
  {
    try
    {
      // The tag set goes in its serialized form; the answer's code and message are returned
      // unchanged.
      SerializableForm r = request("SetTags", (short) component.getGlobalIndex(), setOfTags);
      return new BResponseResults(BResponseCode.make((int) r.data[1]), (String) r.data[2]);
    }
    catch (IOException e)
    {
      connectionLost(e);
      return new BResponseResults(BResponseCode.failed, e.toString());
    }
  }

  /**
   * Deletes the records of a trend on the controller: those older than the stamp, or all for -1.
   */
  public void handleNanoTrendRemoving(BTrendRemovingArgs args)
  {
    try
    {
      // The controller's answer is not checked; only an I/O failure is handled.
      request("RemoveTrendRecords", args.getGuid(), args.getStartedStampRemoving());
    }
    catch (IOException e)
    {
      connectionLost(e);
    }
  }

  /**
   * @return the content of that file of the controller; throws when it is missing.
   */
  public byte[] readFile(String path) throws IOException
  {
    SerializableForm r = request("ReadFile", path);
    // Any code other than OK becomes an IOException naming the path and the controller's reason;
    // on success the bytes come from [3].
    if ((int) r.data[1] != BResponseCode.OK) throw new IOException(path + ": " + r.data[2]);
    return (byte[]) r.data[3];
  }

  /**
   * Sends a stored backup (BackupHelper) to the controller, which restores it and then reboots,
   * dropping the connection. A refusal throws with the lexicon text of the controller's reason.
   */
  public void doRestoreBackup(BBackupRestoreArgs args) throws Exception
  {
    // The file is read from the backup directory as the backup name plus the backup extension. An
    // I/O failure here or in the request goes to the caller without ending the link.
    byte[] content = Files.readAllBytes(BackupHelper.getDirectory().resolve(args.getBackupName() + BackupHelper.EXTENSION));
    SerializableForm r = request("RestoreBackup", args.getBackupName(), args.getConfiguration(), content);
    // The controller's message is used as a lexicon key, so the thrown text is the local
    // translation of its reason.
    if ((int) r.data[1] != BResponseCode.OK) throw new IOException(LEX.getText((String) r.data[2]));
  }

  /**
   * @return the global id on the controller of the component that owns the slot: the extension
   * for a mirrored extension slot, else the component.
   */
  static int globalIdOf(BNanoBaseComponent source, Property prop)
  {
    BObject extId = prop.getFacets().get(BNanoBaseComponent.FACET_EXT_ID);
    // Example: host slot "e1_period" tagged nano_ext_id 57 gives 57; a slot without the tag gives
    // the host's own global index.
    return extId != null ? ((BInteger) extId).getInt() : source.getGlobalIndex();
  }

  /**
   * @return the wire form of a slot value or action argument (see the poll values).
   */
  static Object toWire(BValue value)
  {
    // The dynamic choice status type is tested before the general status value, so its own null
    // check and key conversion apply.
    if (value instanceof BStatusDynamicChoice)
    {
      BStatusDynamicChoice choice = (BStatusDynamicChoice) value;
      return choice.getStatus().isNull() ? null : toWire(choice.getValue());
    }
    if (value instanceof BStatusValue)
    {
      BStatusValue status = (BStatusValue) value;
      // A status of null sends no value; createOnController then leaves the slot out.
      if (status.getStatus().isNull()) return null;
      if (value instanceof BStatusBoolean) return ((BStatusBoolean) value).getValue();
      if (value instanceof BStatusNumeric) return ((BStatusNumeric) value).getValue();
      if (value instanceof BStatusString) return ((BStatusString) value).getValue();
      // Enums go as their ordinal, booleans and strings as themselves, and all numbers as double.
      if (value instanceof BStatusEnum) return ((BStatusEnum) value).getValue().getOrdinal();
      return toWire(status.getValueValue());
    }
    if (value instanceof BDynamicChoice)
    {
      BDynamicChoice choice = (BDynamicChoice) value;
      // The choice key must be a BNumber and is sent as a double; a choice without a key gives
      // null.
      return choice.getKey() == null ? null : ((BNumber) choice.getKey()).getDouble();
    }
    if (value instanceof BBoolean) return ((BBoolean) value).getBoolean();
    if (value instanceof BNumber) return ((BNumber) value).getDouble();
    if (value instanceof BString) return ((BString) value).getString();
    if (value instanceof BEnum) return ((BEnum) value).getOrdinal();
    // Any other type has no wire form and gives null.
    return null;
  }

////////////////////////////////////////////////////////////////
// Link
////////////////////////////////////////////////////////////////

  /**
   * Sends one request and waits for its answer.
   */
  SerializableForm request(String command, Object... args) throws IOException
  {
    // linkLock covers the write and the read, so requests from the poller, actions and callbacks
    // never interleave on the socket.
    synchronized (linkLock)
    {
      if (socket == null) throw new IOException("not connected");
      // The id goes up with every request and must come back in the answer's [0]; requestId is
      // only changed under linkLock.
      int id = ++requestId;
      Object[] data = new Object[args.length + 2];
      data[0] = id;
      data[1] = command;
      System.arraycopy(args, 0, data, 2, args.length);
      // The request carries id and command first, then the arguments, with an empty element
      // collection.
      FormCodec.write(out, new SerializableForm(DataMarker.Request, data, new SerializableCollection()));
      out.flush();
      SerializableForm response = FormCodec.read(in);
      // An answer with the wrong marker or id means the stream is out of step, so it is reported
      // as an IOException, which ends the link.
      if (response.marker != DataMarker.Response || (int) response.data[0] != id) throw new IOException("unexpected answer to " + command);
      return response;
    }
  }

  private void startPolling()
  {
    // The poller is tied to the socket that exists when it starts. A reconnect replaces the field,
    // so the old poller ends on its next check.
    Socket polled = socket;
    Thread poller = new Thread(() -> {
      while (socket == polled)
      {
        try
        {
          Thread.sleep(POLL_MILLIS);
          if (socket == polled) poll();
        }
        catch (InterruptedException e)
        {
          return;
        }
        catch (IOException e)
        {
          // A failure is handled only while this poller's socket is still current, so a late error
          // from an old link cannot close a new one.
          if (socket == polled) connectionLost(e);
        }
      }
    }, "nE2Link poll " + getIp());
    poller.setDaemon(true);
    poller.start();
  }

  /**
   * Applies the controller's changes: components added to or removed from its tree, and the
   * values of subscribed components.
   */
  void poll() throws IOException
  {
    // Each element is an added instance, a removed instance (whose id is read unsigned), or the
    // values of a subscribed component.
    for (SerializableForm update : request("Poll").elements.toSerializableForms())
    {
      if (update.marker == DataMarker.Instance) addInstance(update);
      else if (update.marker == DataMarker.Removed) removeInstance(Short.toUnsignedInt((short) update.data[0]));
      else PollData.parse(update, this).updateNiagaraComponent(this);
    }
  }

  private void connectionLost(Exception e)
  {
    LOGGER.warning(LEX.getText("Ne2DeviceExt.connectionLost", new Object[]{ getIp(), e.toString() }));
    synchronized (CONNECTION_LOCK)
    {
      // Takes the connection-wide lock like connect and disconnect; the status becomes
      // disconnected, not failed.
      closeLink();
      getConfig().getCommunicationSettings().setStatus(BConnectionStatus.disconnected);
    }
  }

  private void closeLink()
  {
    // counted ensures this device gives back its connection count once, however often the link is
    // closed.
    if (counted) OPEN_CONNECTIONS.decrementAndGet();
    counted = false;
    closeSocket();
    // Subscription counts are cleared with the link, so a new connection starts with none.
    subscriptions.clear();
    doCancelAutoDisconnect(null);
  }

  private void closeSocket()
  {
    // Waits for linkLock, so a request in flight keeps the socket until its answer arrives or its
    // read times out.
    synchronized (linkLock)
    {
      try
      {
        if (socket != null) socket.close();
      }
      catch (IOException ignore)
      {
        // closing anyway
      }
      socket = null;
    }
  }

  private static final Logger LOGGER = Logger.getLogger("nE2Link");
  private static final Lexicon LEX = Lexicon.make(BNe2DeviceExt.class);
  // The lock and the count are static, shared by every device extension in the VM; the count is
  // what the connection limit is checked against.
  private static final Object CONNECTION_LOCK = new Object();
  private static final AtomicInteger OPEN_CONNECTIONS = new AtomicInteger();

  private final Object linkLock = new Object();
  // socket is volatile because the poller reads it without a lock. It is null whenever there is no
  // link.
  private volatile Socket socket;
  private InputStream in;
  private OutputStream out;
  private int requestId;
  private boolean counted;
  private Clock.Ticket autoDisconnectTicket;
  // Replaced on each load, and filled while the library schemas are parsed.
  private MembershipStruct membership = new MembershipStruct();
  // Maps a global index to its component for the tree of the current connection; it is concurrent
  // because the poller, actions and callbacks all use it.
  private final Map<Integer, BNanoBaseComponent> componentCache = new ConcurrentHashMap<>();
  // Maps a global id to the number of subscription requests still open for it.
  private final Map<Integer, Integer> subscriptions = new ConcurrentHashMap<>();
}
