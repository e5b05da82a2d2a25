/*
 * Checks BNanoComponent behaviour in a connected station against the controller model. The tests
 * cover which views a point offers, how DHCP toggles the read-only flag of a DNS slot, and how
 * values saved through the web editor arrive typed on the controller. They also cover how trend
 * records are listed and cleared, and how extension slots are renamed as trend extensions come and
 * go. Each test gets a fresh station connected as admin and closes it afterwards; refusals are
 * checked with contexts built by as(), while a null context is accepted.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.nE2Link.trends.BTrendObject;
import com.prirara.nE2Link.trends.BTrendObjectsList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.baja.agent.AgentList;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.InvalidEnumException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.user.BUser;

import nanocontroller.ModelComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.NanoTestStation.AHU;
import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

class NanoComponentTest
{
  NanoTestStation s;

  @BeforeEach
  void start() throws Exception
  {
    s = new NanoTestStation();
    s.connect("admin");
  }

  @AfterEach
  void stop()
  {
    s.close();
  }

  @Test
  void viewOrderByKind()
  {
    // A point's first view must be the property sheet, and the package's own wire sheet replaces
    // the stock one; on an application that wire sheet comes first.
    AgentList point = ((BNanoComponent) s.nano(AHU + "/Temperature")).getAgents(null);
    assertEquals("workbench:PropertySheet", point.get(0).getAgentId());
    assertNotNull(point.get("nE2Link:WireSheet"));
    assertNull(point.get("wiresheet:WireSheet"));
    assertEquals("nE2Link:WireSheet", ((BNanoComponent) s.nano("Root/Applications/Office")).getAgents(null).get(0).getAgentId());
  }

  @Test
  void dhcpDecidesWhetherDnsIsAutomatic() throws Exception
  {
    BNanoComponent dns = s.nano("Root/Interfaces/DNS");
    Slot automatic = dns.getSlot("ObtainDNSServerAddressAutomatically");
    // Ethernet is permanently subscribed so that the DHCPEnabled value changed on the controller
    // can be awaited in the station.
    s.subscribe(s.nano("Root/Interfaces/Ethernet"));
    s.controller.model().setValue("Root/Interfaces/Ethernet", "DHCPEnabled", true);
    // With DHCP on, the DNS automatic slot becomes writable. The value is matched by its start
    // because toString also carries the status, as "Economy {ok}" shows below.
    await("DHCP on", () -> !Flags.isReadonly(dns, automatic) && s.nano("Root/Interfaces/Ethernet").get("DHCPEnabled").toString().startsWith("true"));
    s.controller.model().setValue("Root/Interfaces/Ethernet", "DHCPEnabled", false);
    await("DHCP off", () -> Flags.isReadonly(dns, automatic));
  }

  @Test
  void webEditorSavesEachKindOfValue()
  {
    BNanoComponent temperature = s.nano(AHU + "/Temperature");
    BNanoComponent fan = s.nano(AHU + "/Fan");
    BNanoComponent mode = s.nano(AHU + "/Mode");
    // Each call names the slot, the type of its status value and a map shaped like the web
    // editor's data.
    temperature.saveNanoStatusValue("Setpoint", "nE2Link:NanoStatusNumeric", Map.of("value", 19.5), null);
    fan.saveNanoStatusValue("Command", "baja:StatusBoolean", Map.of("value", true), null);
    fan.saveNanoStatusValue("description", "baja:StatusString", Map.of("value", "web"), null);
    // An enum arrives as an ordinal together with a range whose $byOrdinal map gives the tags
    // under string ordinals.
    HashMap<String, Object> range = new HashMap<>(Map.of("$byOrdinal", new HashMap<>(Map.of("0", "Off", "1", "Auto", "2", "On"))));
    mode.saveNanoStatusValue("out", "baja:StatusEnum", Map.of("value", new HashMap<>(Map.of("$ordinal", 2, "$range", range))), null);
    String modePath = AHU + "/Mode";
    assertEquals(19.5, s.controller.model().getValue(AHU + "/Temperature", "Setpoint"));
    assertEquals(true, s.controller.model().getValue(AHU + "/Fan", "Command"));
    assertEquals("web", s.controller.model().getValue(AHU + "/Fan", "description"));
    assertEquals(2, ((Number) s.controller.model().getValue(modePath, "out")).intValue());
    // A user holding only the r permission is refused, and the earlier 19.5 stays.
    assertThrows(PermissionException.class, () -> temperature.saveNanoStatusValue("Setpoint", "nE2Link:NanoStatusNumeric", Map.of("value", 25.0), as("r")));
    assertEquals(19.5, s.controller.model().getValue(AHU + "/Temperature", "Setpoint"));

    // A dynamic choice accepts either a tag or an ordinal: Protection is stored as 3.0 and 2 as
    // 2.0, which the station shows as Economy.
    mode.saveNanoStatusValue("OperatingMode", "nE2Link:StatusDynamicChoice", Map.of("value", "Protection"), null);
    assertEquals(3.0, s.controller.model().getValue(modePath, "OperatingMode"));
    mode.saveNanoStatusValue("OperatingMode", "nE2Link:StatusDynamicChoice", Map.of("value", 2), null);
    assertEquals(2.0, s.controller.model().getValue(modePath, "OperatingMode"));
    assertEquals("Economy {ok}", mode.get("OperatingMode").toString());
    assertThrows(InvalidEnumException.class, () -> mode.saveNanoStatusValue("OperatingMode", "nE2Link:StatusDynamicChoice", Map.of("value", "Foo"), null));  // no such tag: refused, nothing set
    assertEquals("Economy {ok}", mode.get("OperatingMode").toString());
    BDynamicChoice economy = ((BStatusDynamicChoice) mode.get("OperatingMode")).getValue();  // as the web editors read and write it
    // Encoding to a string and decoding it back must give an equal value and an equal range.
    assertEquals(economy, economy.decodeFromString(economy.encodeToString()));
    assertEquals(economy.getRange(), economy.getRange().decodeFromString(economy.getRange().encodeToString()));
  }

  @Test
  void trendRecordsAreListedAndCleared() throws Exception
  {
    BNanoComponent temperature = s.nano(AHU + "/Temperature");
    BTrendObjectsList trends = temperature.getAllRecords(null);
    BTrendObject trend = trends.getChildren(BTrendObject.class)[0];
    assertEquals(1, trends.getChildren(BTrendObject.class).length);
    assertEquals("TemperatureTrend_BacnetId:83886081", trend.getTrendName());
    String guid = trend.getGuid();
    // The controller holds five records for that trend's guid at the start.
    assertEquals(5, s.controller.model().trendRecords(guid).size());

    List<Object> ords = new ArrayList<>(List.of(new HashMap<>(Map.of("$ord", trend.getNavOrd().toString()))));
    // Clearing old records takes the trend ords and a cut-off in $millis, here 2 * 900000 ms past
    // the base time. That removes two of the five records and leaves three.
    assertTrue(temperature.clearOldRecords(List.of(ords, new HashMap<>(Map.of("$millis", 1700000000000L + 2 * 900000L))), null));
    assertEquals(3, s.controller.model().trendRecords(guid).size());
    // rwi permissions are not enough to clear all records, and nothing is removed.
    assertThrows(PermissionException.class, () -> temperature.clearAllRecords(List.of(ords), as("rwi")));
    assertEquals(3, s.controller.model().trendRecords(guid).size());
    assertTrue(temperature.clearAllRecords(List.of(ords), null));
    assertEquals(0, s.controller.model().trendRecords(guid).size());

    ModelComponent fan = s.controller.model().component(AHU + "/Fan");
    fan.add("Trend", "Library.Trends.Trend", "trendName", "FanTrend", "guid", "6f1c2a40-0000-4000-8000-000000000002");
    fan.add("BacnetTrend", "Library.BACnet.BacnetTrendLog", "objectId", 83886082.0);
    await("the fan's trends", () -> s.nano(AHU + "/Fan").get("BacnetTrend") != null);
    // Once the fan's trends reach the station, the temperature point's record list holds two trend
    // objects.
    assertEquals(2, temperature.getAllRecords(null).getChildren(BTrendObject.class).length);  // each one listed as "trend?"

    // reordered in the station, a host's extensions take their slots to the names of their new places
    temperature.reorder(new Property[]{ temperature.getProperty("BacnetTrend") });
    // The trend keeps its name after the reorder.
    assertEquals("TemperatureTrend_BacnetId:83886081", temperature.getAllRecords(null).getChildren(BTrendObject.class)[0].getTrendName());

    // an extension removed on the controller or in the station takes its slots off its host; the
    // slots of the host's later extensions take the names of their new places
    s.controller.model().component(AHU + "/Temperature/Trend").remove();
    // The controller-side removal is awaited until the station drops the slot; the fan's trend is
    // removed in the station directly.
    await("the removed trend", () -> temperature.get("Trend") == null);
    s.<BNanoComponent>nano(AHU + "/Fan").remove("Trend");
    for (BNanoComponent host : List.of(temperature, s.<BNanoComponent>nano(AHU + "/Fan")))
    {
      // Each host is left with the slots of a single extension, numbered e0; the pattern keeps
      // only the e<n>_ extension slots among the dynamic properties.
      assertEquals(List.of("e0_expose", "e0_objectId"), Arrays.stream(host.getDynamicPropertiesArray()).map(Property::getName).filter(n -> n.matches("e\\d+_.*")).collect(Collectors.toList()));
    }
  }

  static Context as(String permissions)
  {
    BUser user = new BUser();
    user.setPermissions(BPermissions.make(permissions));
    return new BasicContext(user);
  }
}
