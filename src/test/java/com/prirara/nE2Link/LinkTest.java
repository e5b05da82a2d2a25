/*
 * Covers the link between the device extension and the stub controller: connecting and building
 * the component tree from schemas, live updates of values and flags, tree changes, writes and
 * actions, disconnecting, and membership lookups. Each test starts from a fresh, unconnected
 * NanoTestStation and connects itself, so the wrong-password case can check a refused login.
 * Changes made on the controller reach the station asynchronously, so await polls for them. Writes
 * and actions go the other way and are checked on the controller's model directly.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoBooleanAction;
import com.prirara.nE2Link.actions.BNanoDoubleAction;
import com.prirara.nE2Link.actions.BNanoDynamicChoiceAction;
import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.actions.BNanoStringAction;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.parser.binary.BNanoReference;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.security.BNanoUser;
import com.prirara.nE2Link.utils.BConnectionStatus;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.InvalidEnumException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.NanoTestStation.AHU;
import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

class LinkTest
{
  NanoTestStation s;

  @BeforeEach
  void start() throws Exception
  {
    s = new NanoTestStation();
  }

  @AfterEach
  void stop()
  {
    s.close();
  }

  @Test
  void connectBuildsTheTreeFromTheSchemas()
  {
    // A successful connect must also set the communication status and read the device name, as
    // checked next.
    assertEquals(BConnectionResult.Connected, s.connect("admin"));
    assertEquals(BConnectionStatus.connected, s.ext.getConfig().getCommunicationSettings().getStatus());
    assertEquals("nano-stub", s.ext.getSoftwareManager().getDeviceName());
    assertInstanceOf(BNanoContainer.class, s.nano("Root"));
    assertInstanceOf(BNanoApplicationContainer.class, s.nano("Root/Applications"));
    assertInstanceOf(BNanoApplication.class, s.nano("Root/Applications/Office"));
    assertInstanceOf(BNanoEquipment.class, s.nano(AHU));
    assertInstanceOf(BNanoFolder.class, s.nano("Root/Applications/Office/Floor1"));
    assertInstanceOf(BNanoNetworkContainer.class, s.nano("Root/Networks"));
    assertInstanceOf(BNanoSpecializedContainer.class, s.nano("Root/Services"));
    assertInstanceOf(BNanoLogService.class, s.nano("Root/Services/LogService"));
    assertInstanceOf(BNanoInterfaces.class, s.nano("Root/Interfaces"));
    assertInstanceOf(BNanoUser.class, s.nano("Root/Users/admin"));
    // Reference slots are mapped to their own type, not to a generic value.
    assertInstanceOf(BNanoReference.class, s.nano(AHU).get("reference"));

    BNanoComponent temperature = s.nano(AHU + "/Temperature");
    assertFalse(temperature.getIsLibraryComponent());
    assertEquals("Library.Core.AnalogDataPoint", temperature.getOriginNameFromLibrary());
    // The controller's type name is kept as the nano_type facet of the slot.
    assertEquals("double", temperature.getSlot("Setpoint").getFacets().gets("nano_type", null));
    // The flags on the station must equal this exact combination; any extra flag fails the test.
    assertEquals(Flags.READONLY | Flags.SUMMARY, temperature.getFlags(temperature.getSlot("out")));
    assertEquals(Flags.CONFIRM_REQUIRED, temperature.getFlags(temperature.getSlot("Setpoint")));
    // Compares the exact class, because the typed actions checked below are subclasses and must
    // not be used for an argument-less action.
    assertEquals(BNanoAction.class, temperature.get("Reset").getClass());
    assertInstanceOf(BNanoDoubleAction.class, temperature.get("SetOut"));
    assertInstanceOf(BNanoStringAction.class, temperature.get("SetDescription"));
    // The trend name is stored as a status string, so its status suffix is removed before
    // comparing.
    assertEquals("TemperatureTrend", temperature.get("e0_trendName").toString().replace(" {ok}", ""));
    assertInstanceOf(BNanoBooleanAction.class, s.nano(AHU + "/Fan").get("SetOut"));

    BNanoComponent mode = s.nano(AHU + "/Mode");
    assertEquals("Auto", ((BStatusEnum) mode.get("out")).getValue().getTag());
    assertEquals("Comfort", ((BStatusDynamicChoice) mode.get("OperatingMode")).getValue().getDisplayTag(null));
    assertInstanceOf(BNanoDynamicChoiceAction.class, mode.get("SelectMode"));
    assertTrue(Flags.isHidden(mode, mode.getSlot("Diagnostics")));

    BNanoBaseComponent template = s.ext.getLibraries().getComponentByTypeName(BString.make("Library.Core.AnalogDataPoint"));
    assertTrue(template.getIsLibraryComponent());
    // A template looked up by type name and the one looked up by its type id must be the same
    // object.
    assertEquals(template, s.ext.getLibraries().getComponentByTypeId(BInteger.make(template.getTypeId())));
  }

  @Test
  void wrongPasswordIsRefusedWithoutTree()
  {
    assertEquals(BConnectionResult.WrongCredentials, s.connect("wrong"));
    // A refused login builds no tree, so the Root slot stays absent.
    assertNull(s.ext.get("Root"));
    assertEquals(BBoolean.FALSE, s.ext.isConnected());
  }

  @Test
  void subscribedValuesAndFlagsStayLive() throws Exception
  {
    s.connect("admin");
    BNanoComponent fan = s.nano(AHU + "/Fan");
    BNanoComponent mode = s.nano(AHU + "/Mode");
    s.subscribe(fan);
    s.controller.model().setValue(AHU + "/Mode", "description", "not subscribed");
    s.controller.model().setValue(AHU + "/Fan", "description", "changed on the controller");
    // The flag change set on the controller for Command is expected to appear on the station as
    // READONLY.
    s.controller.model().setSlotFlags(AHU + "/Fan", "Command", 1);
    await("the new value", () -> fan.get("description").toString().startsWith("changed on the controller"));
    await("the read-only flag", () -> Flags.isReadonly(fan, fan.getSlot("Command")));
    // Mode was not subscribed, so it keeps the description it was loaded with and ignores the
    // change above.
    assertEquals("Operating mode {ok}", mode.get("description").toString());
  }

  @Test
  void componentsAddedOrRemovedOnTheControllerFollow() throws Exception
  {
    s.connect("admin");
    BNanoComponent ahu = s.nano(AHU);
    s.controller.model().component(AHU).add("Humidity", "Library.Core.AnalogDataPoint", "description", "new");
    s.controller.model().component(AHU + "/Fan").remove();
    await("the new data point", () -> ahu.get("Humidity") != null);
    await("the removed data point", () -> ahu.get("Fan") == null);
    BNanoComponent humidity = s.nano(AHU + "/Humidity");
    assertEquals("new {ok}", humidity.get("description").toString());
    // The component cache, keyed by global index, must hold the same instance that the tree shows
    // for an added component.
    assertSame(humidity, s.ext.getComponentCache().get(humidity.getGlobalIndex()));
  }

  @Test
  void writesReachTheControllerAndRefusedOnesAreUndone() throws Exception
  {
    s.connect("admin");
    BNanoComponent temperature = s.nano(AHU + "/Temperature");
    BNanoComponent fan = s.nano(AHU + "/Fan");
    s.subscribe(temperature, fan);
    BNanoStatusNumeric setpoint = new BNanoStatusNumeric(23.5);
    // The change argument carries the old and new value; the write goes to the controller and is
    // also applied on the station.
    s.ext.handleNanoPropertyValueChange(new BNanoPropertyChangedArg(temperature, temperature.getProperty("Setpoint"), temperature.get("Setpoint"), setpoint, null));
    assertEquals(23.5, s.controller.model().getValue(AHU + "/Temperature", "Setpoint"));
    assertEquals(23.5, ((BNanoStatusNumeric) temperature.get("Setpoint")).getValue());

    // A copy of the current value is passed as the old one, so that the station can restore it
    // when the controller refuses.
    BStatusBoolean out = (BStatusBoolean) fan.get("out").newCopy();
    s.ext.handleNanoPropertyValueChange(new BNanoPropertyChangedArg(fan, fan.getProperty("out"), out, new BStatusBoolean(true), null));
    // Writing out is refused, so the station goes back to false and the controller keeps false.
    assertFalse(((BStatusBoolean) fan.get("out")).getValue());
    assertEquals(false, s.controller.model().getValue(AHU + "/Fan", "out"));
  }

  @Test
  void actionsRunOnTheController() throws Exception
  {
    s.connect("admin");
    BNanoComponent fan = s.nano(AHU + "/Fan");
    BNanoComponent mode = s.nano(AHU + "/Mode");
    s.subscribe(fan);
    ((BNanoAction) fan.get("Toggle")).invoke(fan, null);
    assertEquals(true, s.controller.model().getValue(AHU + "/Fan", "out"));
    // The station sees the toggled value only through the subscription, hence the wait.
    await("the toggled value", () -> ((BStatusBoolean) fan.get("out")).getValue());

    BNanoInvocationArg badKey = new BNanoInvocationArg(mode, mode.getProperty("SelectMode"), BDouble.make(99), null);
    // The controller answers invalid for a key outside the choice's range; the action path turns
    // the same answer into an ActionInvokeException.
    assertEquals(BResponseCode.invalid, s.ext.syncNanoInvocation(badKey).getResponseCode());
    assertThrows(ActionInvokeException.class, () -> ((BNanoAction) mode.get("SelectMode")).invoke(mode, BDouble.make(99)));
  }

  @Test
  void disconnectAndAutoDisconnect() throws Exception
  {
    s.connect("admin");
    assertEquals(BNe2DeviceExt.CONNECTED_ICON, s.ext.getIcon());
    s.ext.disconnect();
    assertEquals(BBoolean.FALSE, s.ext.isConnected());
    assertEquals(BConnectionStatus.disconnected, s.ext.getConfig().getCommunicationSettings().getStatus());
    assertEquals(BNe2DeviceExt.DISCONNECTED_ICON, s.ext.getIcon());

    // The timer disconnects after 1.5 s of idleness and raises the warning flag 1 s before that.
    s.ext.setAutoDisconnectTime(BRelTime.make(1500));
    s.ext.setAutoDisconnectWarning(BRelTime.make(1000));
    s.connect("admin");
    await("the countdown", () -> s.ext.getIsAboutToDisconnect());
    // Restarts the countdown, which clears the warning flag; 300 ms later the connection must
    // still be up.
    s.ext.startAutoDisconnect();
    assertFalse(s.ext.getIsAboutToDisconnect());
    Thread.sleep(300);
    assertEquals(BBoolean.TRUE, s.ext.isConnected());
    await("the auto disconnect", () -> s.ext.isConnected() == BBoolean.FALSE);
    assertFalse(s.ext.getIsAboutToDisconnect());

    s.connect("admin");
    ((BComponent) s.station.get("Nano1")).remove(s.ext);  // deleted while connected
    assertEquals(BBoolean.FALSE, s.ext.isConnected());
  }

  @Test
  void membershipByOrdinalTagTypeAndLibrary()
  {
    assertEquals(BMembershipEnum.Networks, BMembershipEnum.make(1));
    assertEquals(BMembershipEnum.System, BMembershipEnum.make("System"));
    // The enum accepts ordinals and tags; ordinal 4 has no member and throws.
    assertThrows(InvalidEnumException.class, () -> BMembershipEnum.make(4));
    s.connect("admin");
    assertEquals("Library.Core", s.ext.getLibrariesForMembership(BInteger.make(1)).getString());
    // The argument is the membership ordinal followed directly by a library name; the result lists
    // the component names separated by spaces.
    assertEquals("Network DeviceFolder PointFolder", s.ext.getComponentsForLibrariesMembership(BString.make("1Library.Core")).getString());
    assertEquals("Trends", s.ext.getComponentsForLibrariesMembership(BString.make("2Library.Trends")).getString());
  }
}
