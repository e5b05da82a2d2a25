/*
 * Extends the base nano component with three jobs: choosing which manager views (agents) a node
 * shows, writing device values sent from a browser client, and listing or clearing trend records.
 * getAgents edits the inherited agent list according to whether the node is a library component,
 * which library origin name it carries and, for some origins, its parent's name or nav ord. The
 * RPC write methods check the caller's permissions, turn JavaScript-shaped maps into Baja values
 * and write the slot. They then hand a before-and-after change argument to the device extension
 * from getNe2DeviceExt so it can act on the change. Trend listing refills the hidden
 * trendObjectsList property on every call, and trend clearing resolves each ord and sends one
 * removing request per trend.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.nE2Link.trends.BTrendObject;
import com.prirara.nE2Link.trends.BTrendObjectsList;
import com.prirara.nE2Link.trends.BTrendRemovingArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.security.PermissionException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Nano node type whose agent list and RPC methods are shaped below; the hidden trendObjectsList
 * slot is the only property this class declares itself.
 */
@NiagaraType
@NiagaraProperty(name = "trendObjectsList", type = "BTrendObjectsList", defaultValue = "new BTrendObjectsList()", flags = Flags.HIDDEN)
public class BNanoComponent extends BNanoBaseComponent {

  /**
   * Hidden, so it stays out of property sheets; getAllRecords empties and refills it on each call,
   * so its content reflects only the most recent such call.
   */
  public static final Property trendObjectsList = newProperty(Flags.HIDDEN, new BTrendObjectsList(), null);

  /**
   * Typed accessor for the trend list slot; the cast assumes nothing but a BTrendObjectsList was
   * ever stored there.
   */
  public BTrendObjectsList getTrendObjectsList() {
    return (BTrendObjectsList) get(trendObjectsList);
  }

  /**
   * Replaces the whole trend list value; passing no context means the write carries no user or
   * session information.
   */
  public void setTrendObjectsList(BTrendObjectsList v) {
    set(trendObjectsList, v, null);
  }

  @Override
  public Type getType() {
    return TYPE;
  }

  /**
   * Type handle loaded once for the class; getType returns it so the framework treats instances as
   * BNanoComponent rather than as the base type.
   */
  public static final Type TYPE = Sys.loadType(BNanoComponent.class);

  /*
  agent view ids used to adjust the agent list of this node
   */
  private static final String BACKUP_MANAGER_VIEW = "nE2Link:NanoBackupManager";
  private static final String SHARED_MANAGER_VIEW = "nE2Link:SharedManager";
  private static final String LOCAL_IO_MANAGER_VIEW = "nE2Link:LocalIoManager";
  private static final String BACNET_NETWORK_MANAGER_VIEW = "nE2Link:BacnetNetworkManager";
  private static final String MODBUS_NETWORK_MANAGER_VIEW = "nE2Link:ModbusNetworkManager";
  private static final String BACNET_POINT_MANAGER_VIEW = "nE2Link:BacnetPointManager";
  private static final String MODBUS_POINT_MANAGER_VIEW = "nE2Link:ModbusPointManager";
  private static final String MODBUS_DEVICE_MANAGER = "nE2Link:ModbusDeviceManager";
  private static final String CONFIG_DATA_SERVICE_MANAGER_VIEW = "nE2Link:ConfigurationDataServiceManager";
  private static final String ANALOG_BINARY_SCHEDULER_VIEW = "nE2Link:NanoScheduleView";
  private static final String CALENDAR_SCHEDULER_VIEW = "nE2Link:NanoCalendarView";
  private static final String SET_TIME_VIEW = "nE2Link:NanoSystemDateTimeEd";
  private static final String DATA_POINT_MANAGER = "nE2Link:DataPointManager";
  private static final String TREND_MANAGER_VIEW = "nE2Link:TrendsManager";
  private static final String BACNET_DEVICE_VIEW = "nE2Link:BacnetDeviceManager";
  private static final String TREND_MAINTENANCE_VIEW = "nE2Link:TrendsMaintenance";
  private static final String CUSTOM_TABLE_VIEW = "nE2Link:CustomTableView";
  private static final String TAG_MANAGER_VIEW = "nE2Link:TagManager";

  /**
   * Handled like the ids above: every origin case removes it except the web service origin, where
   * it is moved to the top.
   */
  private static final String WEB_TAGS_MANAGER_VIEW = "nE2Link:WebTagsManager";

  /**
   * DALI views; which of them survive depends on the origin name and, for network, device folder
   * and point folder nodes, on the parent's name or nav ord.
   */
  private static final String DALI_DEVICE_DISCOVER = "nE2Link:DaliDeviceManager";
  private static final String DALI_NETWORK_MANAGER = "nE2Link:DaliNetworkManager";
  private static final String DALI_GROUPS_MANAGER = "nE2Link:DaliGroupsManager";
  private static final String DALI_SCENE_MANAGER = "nE2Link:DaliScenesManager";
  private static final String DALI_SCENE_CCT_MANAGER = "nE2Link:DaliScenesCctManager";
  private static final String DALI_SCENE_RGBW_MANAGER = "nE2Link:DaliScenesRgbwManager";
  private static final String DALI_POINT_MANAGER = "nE2Link:DaliPointManager";
  private static final String DALI_COMMAND_MANAGER = "nE2Link:DaliCommandManager";
  private static final String DALI_INSTANCE_DISCOVER_MANAGER = "nE2Link:DaliInstanceManager";

  /**
   * Slot names matched exactly and case-sensitively by getDisplayName to pick a label; SetHTTPPort
   * and SetHttpPort are distinct slot names that share one label.
   */
  private static final String PROP_NAME_MAC_ADDRESS = "mACAddress";
  private static final String PROP_NAME_IP_ADDRESS = "IPAddress";
  private static final String PROP_NAME_DHCP_ENABLED = "DHCPEnabled";
  private static final String PROP_NAME_DNS_SERVER_1 = "DNSServer1";
  private static final String PROP_NAME_DNS_SERVER_2 = "DNSServer2";
  private static final String PROP_NAME_SET_UTC_TIME = "SetUTCTime";
  private static final String PROP_NAME_SET_HTTP_PORT = "SetHTTPPort";
  private static final String PROP_NAME_SET_HTTP_PORT_IFNET = "SetHttpPort";
  private static final String PROP_NAME_IFNET = "iFnet";
  private static final String PROP_NAME_SET_IFNET_PORT = "SetIfnetPort";
  private static final String PROP_NAME_SSROUTPUT = "SSROutput";
  private static final String PROP_NAME_CHANGE_PASSWORD = "ChangePassword";

  /**
   * Reacts to DHCPEnabled changing by toggling the read-only flag on the
   * ObtainDNSServerAddressAutomatically slot of the sibling node named DNS, then passes every
   * change on to the base class. The code requires DHCPEnabled to hold a BStatusBoolean and the
   * parent to hold a DNS child that is a BNanoComponent with that slot. Otherwise a cast or lookup
   * fails before super.changed runs, and the base handling is skipped for that change.
   */
  @Override
  public void changed(Property property, Context context){
    // The parent check skips the update while the component has no parent, because the DNS sibling
    // can only be reached through the parent.
    if (property.getName().equals("DHCPEnabled") && getParent() != null){
      boolean isEnabled = ((BStatusBoolean) get("DHCPEnabled")).getBoolean();
      BNanoComponent dns = (BNanoComponent) getParent().get("DNS");
      Slot obtaindns = dns.getSlot("ObtainDNSServerAddressAutomatically");
      // Reads the current flags so only the READONLY bit is cleared or set and every other flag
      // stays as it was; for example HIDDEN plus READONLY with DHCP turned on becomes HIDDEN
      // alone.
      int flags= dns.getFlags(obtaindns);
      // the automatic DNS option is writable only while DHCP is enabled
      if(isEnabled) dns.setFlags(obtaindns,flags & ~Flags.READONLY);
      else dns.setFlags(obtaindns,flags | Flags.READONLY);
    }
    // Runs after the flag update for every property so base-class change handling always happens
    // when the DNS update succeeds.
    super.changed(property, context);
  }

  /**
   * Starts from the inherited agent list and edits it in place: toTop moves a view to the front of
   * the list and remove drops it. Agents whose ids are not among the constants above are left as
   * the base class returned them. A library component loses all 28 custom views. Any other node
   * keeps or promotes only the views that fit its origin name, and an origin name matched by no
   * case falls to default, which removes the same 28 views as the library branch.
   */
  @Override
  public AgentList getAgents(Context cx) {
    AgentList agents = super.getAgents(cx);

    // Library components get none of the custom views, whatever their origin name.
    if (getIsLibraryComponent()) {
      agents.remove(BACKUP_MANAGER_VIEW);
      agents.remove(SHARED_MANAGER_VIEW);
      agents.remove(LOCAL_IO_MANAGER_VIEW);
      agents.remove(BACNET_NETWORK_MANAGER_VIEW);
      agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
      agents.remove(BACNET_POINT_MANAGER_VIEW);
      agents.remove(MODBUS_POINT_MANAGER_VIEW);
      agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
      agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
      agents.remove(CALENDAR_SCHEDULER_VIEW);
      agents.remove(SET_TIME_VIEW);
      agents.remove(MODBUS_DEVICE_MANAGER);
      agents.remove(DATA_POINT_MANAGER);
      agents.remove(TREND_MANAGER_VIEW);
      agents.remove(BACNET_DEVICE_VIEW);
      agents.remove(CUSTOM_TABLE_VIEW);
      agents.remove(TREND_MAINTENANCE_VIEW);
      agents.remove(WEB_TAGS_MANAGER_VIEW);
      agents.remove(DALI_DEVICE_DISCOVER);
      agents.remove(DALI_GROUPS_MANAGER);
      agents.remove(DALI_SCENE_MANAGER);
      agents.remove(DALI_SCENE_CCT_MANAGER);
      agents.remove(DALI_SCENE_RGBW_MANAGER);
      agents.remove(TAG_MANAGER_VIEW);
      agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
      agents.remove(DALI_POINT_MANAGER);
      agents.remove(DALI_COMMAND_MANAGER);
      agents.remove(DALI_NETWORK_MANAGER);
    } else {
      // The origin name picks the branch by exact, case-sensitive match; a switch on a null String
      // throws NullPointerException, so non-library nodes must have an origin name.
      String originName = getOriginNameFromLibrary();
      switch (originName) {
        // Most cases below follow one pattern: promote the single view for that kind of node and
        // remove all the other custom views. Here only the backup manager survives.
        case "Framework.Core.SystemServices.BackupService":
          agents.toTop(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // Application, equipment and folder nodes promote nothing; the data point manager is the
        // one custom view not removed, so it stays wherever the base list placed it.
        case "Library.Core.Application":
        case "Library.Core.Equipment":
        case "Library.Core.Folder":
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // All three schedule kinds share the analog and binary schedule view and lose every other
        // custom view, the calendar view included.
        case "Library.Schedules.AnalogSchedule":
        case "Library.Schedules.BinarySchedule":
        case "Library.Schedules.MultistateSchedule":
          agents.toTop(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // Calendars get their own scheduler view at the top; the analog and binary schedule view
        // is removed.
        case "Library.Schedules.Calendar":
          agents.toTop(CALENDAR_SCHEDULER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // Platform time nodes keep only the set-time view.
        case "Framework.Core.Schema.PlatformTime":
          agents.toTop(SET_TIME_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // A BACnet device keeps only the BACnet point manager; the BACnet device view is removed
        // here.
        case "Library.BACnet.Device":
          agents.toTop(BACNET_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // The BACnet network node keeps only the BACnet network manager; the BACnet device view is
        // removed here, not shown at this level.
        case "Library.BACnet.Bacnet":
          agents.toTop(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          break;
        // Local IO devices keep only the local IO manager.
        case "Library.IO.Device":
          agents.toTop(LOCAL_IO_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // A Modbus device keeps only the Modbus point manager; the Modbus device manager is
        // removed.
        case "Library.Modbus.Device":
          agents.toTop(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          break;
        // The Modbus network node keeps only the Modbus network manager.
        case "Library.Modbus.Modbus":
          agents.toTop(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // The configuration data service keeps only its own manager view.
        case "Framework.ConfigurationData.ConfigurationDataService":
          agents.toTop(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // Promotes every agent whose display name, read with no context, contains Trend. Since the
        // trend manager and trend maintenance views are not removed in this case, both stay and
        // come first. Any other agent whose name contains that text is promoted too.
        case "Library.Trends.Trends":
          agents.toTop(f -> f.getDisplayName(null).contains("Trend"));
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // The tagging service keeps only the tag manager; the web tags manager is removed.
        case "Library.Tagging.TaggingService":
          agents.toTop(TAG_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // The web service keeps only the web tags manager; the tag manager is removed.
        case "Library.Web.WebService":
          agents.toTop(WEB_TAGS_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // Network nodes keep only the device views that match the parent. The point, network,
        // schedule and service views are removed first, and DALI command and network views are
        // removed after the parent check in every case.
        case "Library.Core.Network":
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(TAG_MANAGER_VIEW);
          // The device views depend on the parent's nano name, compared exactly with equals.
          // BACnet promotes the BACnet device view, Modbus the Modbus device manager, and DALI the
          // DALI device, group and scene views; a parent named bacnet in lower case would lose the
          // view. When the parent is not a BNanoComponent all of these views are removed.
          if (getParent() instanceof BNanoComponent) {
            if (!(((BNanoComponent) getParent()).getNanoName()).equals("BACnet"))
              agents.remove(BACNET_DEVICE_VIEW);
            else agents.toTop(BACNET_DEVICE_VIEW);

            if (!(((BNanoComponent) getParent()).getNanoName()).equals("Modbus"))
              agents.remove(MODBUS_DEVICE_MANAGER);
            else agents.toTop(MODBUS_DEVICE_MANAGER);

            if (!(((BNanoComponent) getParent()).getNanoName()).equals("DALI")) {
              agents.remove(DALI_DEVICE_DISCOVER);
              agents.remove(DALI_SCENE_MANAGER);
              agents.remove(DALI_SCENE_CCT_MANAGER);
              agents.remove(DALI_SCENE_RGBW_MANAGER);
              agents.remove(DALI_GROUPS_MANAGER);
            } else {
              // Each toTop puts its view first, so the last call wins: with a DALI parent the
              // final order starts device discovery, groups, scenes, CCT scenes, then RGBW scenes.
              agents.toTop(DALI_SCENE_RGBW_MANAGER);
              agents.toTop(DALI_SCENE_CCT_MANAGER);
              agents.toTop(DALI_SCENE_MANAGER);
              agents.toTop(DALI_GROUPS_MANAGER);
              agents.toTop(DALI_DEVICE_DISCOVER);
            }
          } else {
            agents.remove(MODBUS_DEVICE_MANAGER);
            agents.remove(BACNET_DEVICE_VIEW);
            agents.remove(DALI_DEVICE_DISCOVER);
            agents.remove(DALI_SCENE_MANAGER);
            agents.remove(DALI_SCENE_CCT_MANAGER);
            agents.remove(DALI_SCENE_RGBW_MANAGER);
            agents.remove(DALI_GROUPS_MANAGER);
          }
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // Device folders decide by the parent's nav ord text using contains, so any ord with
        // BACnet anywhere in its path counts as BACnet, and the BACnet test runs before the DALI
        // test. Every other ord promotes the Modbus device manager. When the parent is not a
        // BNanoComponent, nothing is promoted and the BACnet device view, Modbus device manager
        // and DALI device discovery all stay in the list.
        case "Library.Core.DeviceFolder":
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          if (getParent() instanceof BNanoComponent) {
            if (getParentComponent().getNavOrd().toString().contains("BACnet")) {
              agents.toTop(BACNET_DEVICE_VIEW);
              agents.remove(MODBUS_DEVICE_MANAGER);
              agents.remove(DALI_DEVICE_DISCOVER);
            } else if (getParentComponent().getNavOrd().toString().contains("DALI")) {
              // Promotes every agent whose display name contains Dali. The instance and point
              // managers are removed here, and the scene, group, network and command views after
              // the if, so DALI device discovery is the only DALI view left.
              agents.toTop(f -> f.getDisplayName(null).contains("Dali"));
              agents.remove(BACNET_DEVICE_VIEW);
              agents.remove(MODBUS_DEVICE_MANAGER);
              agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
              agents.remove(DALI_POINT_MANAGER);
            } else {
              agents.toTop(MODBUS_DEVICE_MANAGER);
              agents.remove(BACNET_DEVICE_VIEW);
              agents.remove(DALI_DEVICE_DISCOVER);
            }
          }
          // These removals run after the branch for every device folder, so these DALI views are
          // dropped even under a DALI ord.
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          break;
        // Point folders pick the point manager from the parent's nav ord: BACnet first, then
        // Modbus, then DALI, otherwise the local IO manager. The data point manager is always
        // removed. With a parent that is not a BNanoComponent nothing is promoted, and the BACnet,
        // Modbus, local IO and DALI point, device, instance and command views all remain.
        case "Library.Core.PointFolder":
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          if (getParent() instanceof BNanoComponent) {
            if (getParentComponent().getNavOrd().toString().contains("BACnet")) {
              agents.toTop(BACNET_POINT_MANAGER_VIEW);
              agents.remove(MODBUS_POINT_MANAGER_VIEW);
              agents.remove(LOCAL_IO_MANAGER_VIEW);
              agents.remove(DATA_POINT_MANAGER);
              agents.remove(DALI_POINT_MANAGER);
              agents.remove(DALI_DEVICE_DISCOVER);
              agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
              agents.remove(DALI_COMMAND_MANAGER);
            } else if (getParentComponent().getNavOrd().toString().contains("Modbus")) {
              agents.toTop(MODBUS_POINT_MANAGER_VIEW);
              agents.remove(BACNET_POINT_MANAGER_VIEW);
              agents.remove(LOCAL_IO_MANAGER_VIEW);
              agents.remove(DATA_POINT_MANAGER);
              agents.remove(DALI_POINT_MANAGER);
              agents.remove(DALI_DEVICE_DISCOVER);
              agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
              agents.remove(DALI_COMMAND_MANAGER);
            } else if (getParentComponent().getNavOrd().toString().contains("DALI")) {
              agents.remove(BACNET_POINT_MANAGER_VIEW);
              agents.remove(MODBUS_POINT_MANAGER_VIEW);
              agents.remove(LOCAL_IO_MANAGER_VIEW);
              agents.remove(DALI_DEVICE_DISCOVER);
              agents.remove(DATA_POINT_MANAGER);
              // Input is tested before Commands, so an ord containing both promotes the instance
              // discovery manager. An ord containing DALI and Commands but not Input promotes the
              // command manager and removes the point and instance managers. Any other DALI ord
              // promotes the DALI point manager.
              if (getParentComponent().getNavOrd().toString().contains("Input")) {
                agents.toTop(DALI_INSTANCE_DISCOVER_MANAGER);
                agents.remove(DALI_POINT_MANAGER);
                agents.remove(DALI_COMMAND_MANAGER);
              } else if (getParentComponent().getNavOrd().toString().contains("Commands")) {
                agents.toTop(DALI_COMMAND_MANAGER);
                agents.remove(DALI_POINT_MANAGER);
                agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
              } else {
                agents.toTop(DALI_POINT_MANAGER);
                agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
                agents.remove(DALI_COMMAND_MANAGER);
              }
            } else {
              agents.toTop(LOCAL_IO_MANAGER_VIEW);
              agents.remove(BACNET_POINT_MANAGER_VIEW);
              agents.remove(MODBUS_POINT_MANAGER_VIEW);
              agents.remove(DATA_POINT_MANAGER);
              agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
              agents.remove(DALI_POINT_MANAGER);
              agents.remove(DALI_DEVICE_DISCOVER);
              agents.remove(DALI_COMMAND_MANAGER);
            }
          }
          // These run after the branch for every point folder, so DALI scene, group and network
          // views are never shown for point folders.
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // DALI control gear keeps only the DALI point manager; the two DT8 cases below end with
        // the same list.
        case "Library.DALI.ControlGear":
          agents.toTop(DALI_POINT_MANAGER);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // The DALI commands node keeps only the command manager.
        case "Library.DALI.Commands":
          agents.toTop(DALI_COMMAND_MANAGER);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // DALI input devices keep only the instance discovery manager.
        case "Library.DALI.InputDevice":
          agents.toTop(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // DT8 CCT gear is handled like plain control gear: only the DALI point manager is kept.
        case "Library.DALI.DT8_CCT":
          agents.toTop(DALI_POINT_MANAGER);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // DT8 RGBW gear also keeps only the DALI point manager.
        case "Library.DALI.DT8_RGBW":
          agents.toTop(DALI_POINT_MANAGER);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
          break;
        // The DALI network node keeps only the DALI network manager.
        case "Library.DALI.Dali":
          agents.toTop(DALI_NETWORK_MANAGER);
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
          agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          break;
        // Unknown origin names remove all 28 custom views, leaving only agents the base class
        // added that are not among the constants above.
        default:
          agents.remove(BACKUP_MANAGER_VIEW);
          agents.remove(SHARED_MANAGER_VIEW);
          agents.remove(LOCAL_IO_MANAGER_VIEW);
          agents.remove(BACNET_NETWORK_MANAGER_VIEW);
          agents.remove(MODBUS_NETWORK_MANAGER_VIEW);
          agents.remove(BACNET_POINT_MANAGER_VIEW);
          agents.remove(MODBUS_POINT_MANAGER_VIEW);
          agents.remove(CONFIG_DATA_SERVICE_MANAGER_VIEW);
          agents.remove(ANALOG_BINARY_SCHEDULER_VIEW);
          agents.remove(CALENDAR_SCHEDULER_VIEW);
          agents.remove(SET_TIME_VIEW);
          agents.remove(MODBUS_DEVICE_MANAGER);
          agents.remove(DATA_POINT_MANAGER);
          agents.remove(TREND_MANAGER_VIEW);
          agents.remove(BACNET_DEVICE_VIEW);
          agents.remove(CUSTOM_TABLE_VIEW);
          agents.remove(TREND_MAINTENANCE_VIEW);
          agents.remove(WEB_TAGS_MANAGER_VIEW);
            agents.remove(TAG_MANAGER_VIEW);
          agents.remove(DALI_DEVICE_DISCOVER);
          agents.remove(DALI_GROUPS_MANAGER);
          agents.remove(DALI_SCENE_MANAGER);
          agents.remove(DALI_SCENE_CCT_MANAGER);
          agents.remove(DALI_SCENE_RGBW_MANAGER);
          agents.remove(DALI_INSTANCE_DISCOVER_MANAGER);
          agents.remove(DALI_POINT_MANAGER);
          agents.remove(DALI_COMMAND_MANAGER);
          agents.remove(DALI_NETWORK_MANAGER);
      }
    }

    // Returns the list instance received from the base class, edited in place.
    return agents;
  }

  /**
   * Rebuilds the trend list from the trend extensions that the device extension reports, and
   * returns it. Each entry's name is the trend name plus the BACnet object id read from a sibling
   * extension. With trend extension id 3 and BacnetTrend extension id 5, it reads e3_trendName,
   * e5_objectId and e3_guid, so a name Room with object id 12 yields Room_BacnetId:12 with the
   * guid from e3_guid.
   */
  @NiagaraRpc(
      permissions = "unrestricted",
      transports = {@Transport(type = TransportType.box), @Transport(type = TransportType.fox), @Transport(type = TransportType.web)})
  public BTrendObjectsList getAllRecords(Context context) {
    System.out.println("NanoTrendsService. getAllRecords");
    // Emptied first so entries from a previous call do not remain; the list is component state, so
    // overlapping calls work on the same list.
    getTrendObjectsList().clearAll();
    ArrayList<BNanoExtension> trendExtensions = getNe2DeviceExt().doGetNanoComponentWithTrendsExtensions();
    for (BNanoExtension trendExtension : trendExtensions) {
      BNanoBaseComponent parent = (BNanoBaseComponent) trendExtension.getParent();
      // Takes the first child extension of the same parent whose nano name contains BacnetTrend.
      // If the parent has none, get(0) throws IndexOutOfBoundsException and the whole call fails;
      // if there are several, child order decides which is used.
      BNanoExtension bacnetTrend = Arrays.stream(parent.getChildren(BNanoExtension.class)).filter(child -> child.getNanoName().contains("BacnetTrend")).collect(Collectors.toList()).get(0);
      int extensionId = trendExtension.getExtensionId();
      int bacnetTrendExtensionId = bacnetTrend.getExtensionId();
      // Slot names are built from the extension id, so each of these slots must exist on the
      // parent and hold the cast type, or the call fails with a null or cast exception.
      String trendDisplayName = ((BStatusString) parent.get("e" + extensionId + "_trendName")).getValue();
      // The numeric value is cast to int, dropping any fraction; for example 12.0 becomes 12.
      int bacnetId = (int) ((BNanoStatusNumeric) parent.get("e" + bacnetTrendExtensionId + "_objectId")).getValue();
      trendDisplayName = trendDisplayName + "_BacnetId:" + bacnetId;
      BTrendObject obj = new BTrendObject();
      obj.setTrendName(trendDisplayName);
      obj.setGuid(((BStatusString) parent.get("e" + extensionId + "_guid")).getValue());
      // A failure to add one entry is printed and skipped, so the returned list can hold fewer
      // entries than there are trend extensions.
      try {
        getTrendObjectsList().addTrendObject(obj);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return getTrendObjectsList();
  }

  /**
   * Removes trend records older than a time for the trends the client lists. Element 0 of the
   * argument is a list of maps, each with an $ord string naming a trend object, and element 1 is a
   * map whose $millis value is passed as the started stamp. Admin write is checked before
   * connectivity, so a caller without it gets PermissionException even while offline. When the
   * device is not connected nothing is sent and false is returned.
   */
  @NiagaraRpc(
      permissions = "unrestricted",
      transports = {@Transport(type = TransportType.box), @Transport(type = TransportType.fox), @Transport(type = TransportType.web)})
  public Boolean clearOldRecords(List<?> jsListOfOrdsAndDate, Context context) throws Exception {
    System.out.println("NanoTrendsService. clearOldRecords");
    if (!getPermissions(context).hasAdminWrite()) throw new PermissionException("Clearing trend records needs admin write");
    if (!isConnected()) return false;
    // Casting the Object to long unboxes a Long; an Integer stored under $millis would throw
    // ClassCastException, and a missing key would throw NullPointerException.
    long beforeDateAsLong = (long) ((HashMap<?, ?>) jsListOfOrdsAndDate.get(1)).get("$millis");
    clearTrends((ArrayList<?>) jsListOfOrdsAndDate.get(0), beforeDateAsLong);
    return true;
  }

  /**
   * Same argument shape and checks as clearOldRecords without the date element; only element 0,
   * the list of ord maps, is read.
   */
  @NiagaraRpc(
      permissions = "unrestricted",
      transports = {@Transport(type = TransportType.box), @Transport(type = TransportType.fox), @Transport(type = TransportType.web)})
  public Boolean clearAllRecords(List<?> jsListOfOrds, Context context) throws Exception {
    System.out.println("NanoTrendsService. clearAllRecords");
    if (!getPermissions(context).hasAdminWrite()) throw new PermissionException("Clearing trend records needs admin write");
    if (!isConnected()) return false;
    // -1 takes the place of a cutoff time in every removing request.
    clearTrends((ArrayList<?>) jsListOfOrds.get(0), -1L);
    return true;
  }

  /**
   * Writes a value sent from a browser client into the status-value slot named slotName and
   * reports the change to the device extension. The map must carry the new value under the key
   * value. A type containing DynamicChoice sends its text form to saveNanoDynamicChoice; anything
   * else goes through convertToBValue. Operator write is checked before anything is read, and
   * slotName must name an existing property of this component.
   */
  @NiagaraRpc(
      permissions = "unrestricted",
      transports = {@Transport(type = TransportType.box), @Transport(type = TransportType.fox), @Transport(type = TransportType.web)})
  public void saveNanoStatusValue(String slotName, String type, Map<?, ?> value, Context context) {
    if (!getPermissions(context).hasOperatorWrite()) throw new PermissionException("Saving " + slotName + " needs operator write");
    // get property from slotName
    Property statusValueProp = getProperty(slotName);

    // convert JS object to BValue
    Object newValue = value.get("value");
    // Dynamic choices return right after their own handler, which sends its own change
    // notification; a null value here would fail on toString.
    if (type.contains("DynamicChoice")) {
      saveNanoDynamicChoice(slotName, newValue.toString(), context);
      return;
    } else {
      BValue convertedValue = convertToBValue(newValue);
      //get old statusValue
      BStatusValue oldStatusValue = (BStatusValue) get(statusValueProp.getName()).asValue().newCopy();

      //Compute new statusValue
      BStatusValue newStatusValue = (BStatusValue) oldStatusValue.newCopy();
      // A null conversion, as for a Long, a Float, null or a list, keeps the previous value but
      // marks the status null. Otherwise the value is stored and the status set to ok, so an old
      // 20 with fault status and an incoming 21.5 gives 21.5 with status ok.
      if (convertedValue != null) {
        // getValueProperty picks the value slot of whatever status type the slot holds, so the
        // same code serves numeric, boolean, string and enum status values.
        newStatusValue.set(newStatusValue.getValueProperty(), convertedValue, null);
        newStatusValue.set(BStatusValue.status, BStatus.ok, null);
      } else {
        newStatusValue.set(BStatusValue.status, BStatus.nullStatus, null);
      }
      // set new statusValue
      set(statusValueProp, newStatusValue.newCopy());

      //handle nano property value change in BNe2DeviceExt
      BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
      // Sent after the slot already holds the new value; it carries the component, the property,
      // both states and the caller's context.
      BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(this, statusValueProp, oldStatusValue, newStatusValue, context);
      ne2DeviceExt.handleNanoPropertyValueChange(changedArg);
    }
  }

  /**
   * Sets a status dynamic choice slot from text. A string that parses as an int is taken as an
   * ordinal within the old choice's range; anything else is escaped with SlotPath.escape and
   * looked up as a tag in that range. Like saveNanoStatusValue, it then writes a copy and reports
   * old and new values to the device extension. Any exception is logged as severe and rethrown. It
   * makes no permission check itself; saveNanoStatusValue checks operator write before calling it.
   */
  @NiagaraRpc(
      permissions = "unrestricted",
      transports = {@Transport(type = TransportType.box), @Transport(type = TransportType.fox), @Transport(type = TransportType.web)})
  private void saveNanoDynamicChoice(String slotName, String value, Context context) {
    // get property from slotName
    Property dynamicChoiceProp = getProperty(slotName);

    //get old statusDynamicChoice and dynamicChoice
    BStatusDynamicChoice oldStatusDynamicChoice = (BStatusDynamicChoice) get(dynamicChoiceProp.getName()).asValue().newCopy();
    // The old choice supplies the range that both the ordinal and the tag are resolved against, so
    // a new value can only pick a choice already in that range.
    BDynamicChoice oldDynamicChoice = oldStatusDynamicChoice.getValue();
    try {
      //get new choice from value
      BDynamicChoice newDynamicChoice;
      // For example the text 2 gives the choice with ordinal 2 in the old range after converting
      // the int to double; text that is not an int, such as 2.5, goes to the tag lookup instead.
      if (isInteger(value)) {
        newDynamicChoice = BDynamicChoice.make((double) Integer.parseInt(value), oldDynamicChoice.getRange());
      } else {
        value = SlotPath.escape(value);
        newDynamicChoice = oldDynamicChoice.getRange().getChoiceForTag(value);
      }

      //set new statusDynamicChoice with new choice
      BStatusDynamicChoice newStatusDynamicChoice = new BStatusDynamicChoice(newDynamicChoice);

      set(dynamicChoiceProp, newStatusDynamicChoice.newCopy());

      //handle nano property value change in BNe2DeviceExt
      BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
      // Built with the copy taken before the write and the new status choice, so the handler sees
      // both states.
      BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(this, dynamicChoiceProp, oldStatusDynamicChoice, newStatusDynamicChoice, context);
      ne2DeviceExt.handleNanoPropertyValueChange(changedArg);
    } catch (Exception e) {
      LOGGER.severe("Failed to set dynamic choice value: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Maps values decoded from the client to Baja values. Integer and Double become BDouble through
   * their text form, String becomes BString, and Boolean becomes BBoolean. A HashMap, or any
   * subclass of it, is read as an enum description. Any other type, including Long, Float and
   * null, gives null, which saveNanoStatusValue treats as a null status.
   */
  private BValue convertToBValue(Object value) {
    // The number is passed as text, so an Integer 5 becomes the text 5 and then the double 5.0.
    if (value instanceof Integer || value instanceof Double) {
      return BDouble.make(value.toString());
    } else if (value instanceof String) {
      return BString.make(value.toString());
    } else if (value instanceof Boolean) {
      return BBoolean.make(value.toString());
    } else if (value instanceof HashMap) {
      // The map must hold $ordinal as an Integer and $range containing $byOrdinal, a map from
      // ordinal text to tag. A missing key throws NullPointerException, and a key that is not an
      // integer throws NumberFormatException.
      HashMap<String, Object> map = (HashMap<String, Object>) value;
      int ordinal = (int) map.get("$ordinal");
      HashMap<String, String> byOrdinal = (HashMap<String, String>) (((HashMap<String, Object>) map.get("$range")).get("$byOrdinal"));

      int[] ordinals = new int[byOrdinal.size()];
      String[] names = new String[byOrdinal.size()];
      // Each ordinal and its tag are written at the same index in one loop step, so they stay
      // paired whatever order the HashMap yields. For example, byOrdinal {0: off, 1: on} with
      // $ordinal 1 gives ordinals [0, 1], names [off, on] and the value on.
      int i = 0;
      for (Map.Entry<String, String> entry : byOrdinal.entrySet()) {
        ordinals[i] = Integer.valueOf(entry.getKey());
        names[i] = entry.getValue();
        i++;
      }

      // The enum value uses the range built from the client's map, not any range the slot held
      // before.
      return BDynamicEnum.make(BDynamicEnum.make(ordinal, BEnumRange.make(ordinals, names)));
    } else {
      return null;
    }
  }

  /**
   * True only for text that Integer.parseInt accepts: 7 and -3 pass, while 2.5 and 3000000000
   * fail. null also fails, because parseInt reports it as NumberFormatException.
   */
  private boolean isInteger(String str) {
    try {
      Integer.parseInt(str);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Gives labels for known device slot names; each comes from a lexicon key, with the English text
   * given alongside it in the call. All other slot names use the base class. The slot must not be
   * null, since its name is read first.
   */
  @Override
  public String getDisplayName(Slot slot, Context cx) {
    switch (slot.getName()) {
      case PROP_NAME_MAC_ADDRESS:
        return LEX.get("SlotName.MacAddress", "MAC Address");
      case PROP_NAME_IP_ADDRESS:
        return LEX.get("SlotName.IPAddress", "IP Address");
      case PROP_NAME_DHCP_ENABLED:
        return LEX.get("SlotName.DHCPEnabled", "DHCP Enabled");
      case PROP_NAME_DNS_SERVER_1:
        return LEX.get("SlotName.DNSServer1", "DNS Server 1");
      case PROP_NAME_DNS_SERVER_2:
        return LEX.get("SlotName.DNSServer2", "DNS Server 2");
      case PROP_NAME_SET_UTC_TIME:
        return LEX.get("SlotName.SetUTCTime", "Set UTC Time");
      case PROP_NAME_SET_HTTP_PORT_IFNET:
      case PROP_NAME_SET_HTTP_PORT:
        return LEX.get("SlotName.SetHTTPPort", "Set HTTP Port");
      case PROP_NAME_IFNET:
        return LEX.get("SlotName.iFnet", "iFNet");
      case PROP_NAME_SET_IFNET_PORT:
        return LEX.get("SlotName.SetIfnetPort", "Set iFNet Port");
      case PROP_NAME_SSROUTPUT:
        return LEX.get("SlotName.SSROutput", "SSR Output");
      case PROP_NAME_CHANGE_PASSWORD:
        return LEX.get("SlotName.ChangePassword", "Change Password");
      default:
        return super.getDisplayName(slot, cx);
    }
  }

  /**
   * Reads the connection flag from the _ne2DeviceExt field; the result is true only when
   * isConnected returns the BBoolean.TRUE instance itself, compared with ==.
   */
  private boolean isConnected() {
    if (_ne2DeviceExt.isConnected() == BBoolean.TRUE) return true;
    else return false;
  }

  /**
   * For each map in the list, resolves its $ord relative to this component to a BTrendObject and
   * sends one removing request to the device extension, carrying that trend's guid and the given
   * stamp. Requests go out one at a time in list order. An ord that does not resolve, or that
   * resolves to another type, throws and stops the remaining trends; requests already sent stay
   * sent.
   */
  private void clearTrends(ArrayList<?> jsListOfOrds, long beforeDateAsLong) {
    jsListOfOrds.forEach(map -> {
      String value = (String) ((HashMap<?, ?>) map).get("$ord");
      BTrendObject trendObject = (BTrendObject) BOrd.make(value).resolve(this).get();
      BTrendRemovingArgs trendRemovingArgs = new BTrendRemovingArgs();
      // The string concatenation gives the guid as a String; a null guid would become the text
      // null.
      trendRemovingArgs.setGuid("" + trendObject.getGuid());
      trendRemovingArgs.setStartedStampRemoving(beforeDateAsLong);
      getNe2DeviceExt().handleNanoTrendRemoving(trendRemovingArgs);
    });
  }
}
