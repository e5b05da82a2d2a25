/*
 * Exercises the discover extension's jobs against a connected stub controller: discovery, set
 * short address and recipe execution. Each job is submitted through the extension, which returns
 * an ord; submitted resolves that ord against the device extension to get the running job, and
 * awaitEnd polls until the job completes. The test then compares the job's columns, discovered
 * objects and recipes with the stub model's buses and devices. Some tests switch the stub bus into
 * never finishing, to cover the timeout and cancel paths.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BIdentifyingValues;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipes;
import com.prirara.nE2Link.jobs.BNanoSetShortAddressJob;
import com.prirara.nE2Link.jobs.BNanoSetShortAddressJobParam;
import com.prirara.nE2Link.jobs.ColumnInfo;
import com.prirara.nE2Link.parser.binary.BConnectionResult;

import java.util.List;
import java.util.stream.Collectors;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;

import nanocontroller.Bus;
import nanocontroller.ModelComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

/** The jobs of a network's discover extension, submitted and read as the device managers do. */
class DiscoveryTest
{
  /**
   * Paths of the network components in the stub tree that own a discover extension.
   */
  static final String DALI = "Root/Networks/DALI/Network", BACNET = "Root/Networks/BACnet/Network";

  NanoTestStation s;

  @BeforeEach
  void start() throws Exception
  {
    s = new NanoTestStation();
    // Every test needs a live connection, because jobs are carried out on the controller.
    assertEquals(BConnectionResult.Connected, s.connect("admin"));
  }

  @AfterEach
  void stop()
  {
    s.close();
  }

  @Test
  @SuppressWarnings("unchecked")
  void discoverLoadsColumnsRecipesAndOneObjectPerDevice() throws Exception
  {
    BNanoDiscoverJob job = discover(DALI);
    assertEquals(BJobState.success, job.getJobState());
    // getColumns returns a raw list, hence the unchecked cast that the annotation suppresses.
    List<String> captions = ((List<ColumnInfo>) job.getColumns(null)).stream().map(ColumnInfo::getCaption).collect(Collectors.toList());
    assertEquals(List.of("ShortAddress", "DiscoveredType", "UniqueId"), captions);
    assertEquals(4, job.getRecipes().length());
    BDiscoveredNanoObject[] found = job.getDiscoveredObjects().getChildren(BDiscoveredNanoObject.class);
    Bus bus = s.controller.model().buses.get(DALI);
    assertEquals(bus.devices.size(), found.length);
    for (int i = 0; i < found.length; i++)
    {
      // The model stores short addresses as Integer, while the discovered object holds a BInteger,
      // so the expectation is wrapped before comparing.
      assertEquals(BInteger.make((Integer) bus.devices.get(i).get("ShortAddress")), found[i].get("ShortAddress"));
      assertEquals(bus.devices.get(i).get("UniqueId"), found[i].get("UniqueId").toString());
      // Each recipe at an index must accept the discovered object at the same index.
      assertTrue(job.getRecipes().getItem(i).isValidFor(found[i]));
    }

    BNanoDiscoverJob bacnet = discover(BACNET);
    assertEquals(BJobState.success, bacnet.getJobState());
    // For BACnet the discovered objects carry a DEVICEID instead of a short address; the second
    // one is expected to be 1002.
    assertEquals(1002, ((BInteger) bacnet.getDiscoveredObjects().getChildren(BDiscoveredNanoObject.class)[1].get("DEVICEID")).getInt());
  }

  @Test
  void discoveryThatNeverFinishesTimesOutAndCancelSendsCancelDiscover() throws Exception
  {
    // The stub bus never reports its discovery as finished, so only the job's own timeout can end
    // it.
    s.controller.model().buses.get(DALI).neverFinishes = true;
    BNanoComponent dali = s.nano(DALI);
    BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(dali.getHandleOrd());
    // A 2 s timeout keeps the test short, and the log text below quotes this same value.
    param.setDiscoveryFinishTimeout(BRelTime.makeSeconds(2));
    BNanoDiscoverJob timedOut = (BNanoDiscoverJob) submitted(dali, discoverExt(dali).submitDiscoverJob(param));
    awaitEnd(timedOut);
    assertEquals(BJobState.failed, timedOut.getJobState());
    assertTrue(timedOut.log().getItems().stream().anyMatch(i -> i.getText().contains("did not finish within 2 seconds")));

    s.controller.model().buses.get(BACNET).neverFinishes = true;
    BNanoComponent bacnet = s.nano(BACNET);
    BNanoDiscoverJob canceled = (BNanoDiscoverJob) submitted(bacnet, discoverExt(bacnet).submitDiscoverJob(new BNanoDiscoverJobParam(bacnet.getHandleOrd())));
    // Progress 50 shows that the job has reached the device's discovery step; cancelling earlier
    // would skip the cancel message under test.
    await("the device's discovery to run", () -> canceled.getProgress() == 50);
    canceled.cancel();
    awaitEnd(canceled);
    assertEquals(BJobState.canceled, canceled.getJobState());
    // The controller's own progress of 100 proves that the cancel was passed on to the device and
    // was not merely local to the job.
    assertEquals(100.0, s.controller.model().getValue(BACNET + "/DiscoverExtension", "progress"));
    s.controller.model().buses.get(BACNET).neverFinishes = false;
    assertEquals(BJobState.success, discover(BACNET).getJobState());  // its subscription brings the controller's 100
  }

  @Test
  void setShortAddressGivesTheDeviceOfThatRowTheAddress() throws Exception
  {
    BDiscoveredNanoObject row = discover(DALI).getDiscoveredObjects().getChildren(BDiscoveredNanoObject.class)[1];
    BNanoComponent dali = s.nano(DALI);
    BNanoSetShortAddressJob job = (BNanoSetShortAddressJob) submitted(dali,
      discoverExt(dali).submitSetShortAddressJob(new BNanoSetShortAddressJobParam(dali.getHandleOrd(), "1;17")));
    awaitEnd(job);
    assertEquals(BJobState.success, job.getJobState());
    assertEquals(17, s.controller.model().buses.get(DALI).devices.get(1).get("ShortAddress"));
    // The job carries a refreshed list of discovered objects, in which the same row now shows the
    // new address and keeps its UniqueId.
    BDiscoveredNanoObject changed = job.getDiscoveredObjects().getChildren(BDiscoveredNanoObject.class)[1];
    assertEquals(row.get("UniqueId"), changed.get("UniqueId"));
    assertEquals(BInteger.make(17), changed.get("ShortAddress"));
  }

  @Test
  void recipeExecutorAddsOneComponentPerSelectedObject() throws Exception
  {
    BNanoDiscoverJob discovery = discover(DALI);
    BDiscoveredNanoObject[] found = discovery.getDiscoveredObjects().getChildren(BDiscoveredNanoObject.class);
    BDiscoveredNanoObjects selected = new BDiscoveredNanoObjects();
    // Only rows 0 and 2 are selected, so row 1 must not be created; the identifying check at the
    // end relies on that.
    selected.add(found[0]);
    selected.add(found[2]);
    BNanoRecipes recipes = discovery.getRecipes();
    BNanoComponent dali = s.nano(DALI);
    BJob job = submitted(dali, discoverExt(dali).submitRecipeExecutorJob(new BNanoRecipeExecutorJobParam(selected, recipes)));
    awaitEnd(job);
    assertEquals(BJobState.success, job.getJobState());

    ModelComponent gear = s.controller.model().component(DALI + "/ControlGear_0");
    assertEquals("Library.DALI.ControlGear", gear.schema.name);
    // Controller-side values are doubles, so the short address 0 reads as 0.0.
    assertEquals(0.0, gear.get("shortAddress"));
    assertEquals(found[0].get("UniqueId").toString(), gear.get("UniqueId"));
    assertEquals("Library.DALI.DT8_RGBW", s.controller.model().component(DALI + "/DT8_RGBW_2").schema.name);
    // The DALI network's child count grows by exactly the two added components.
    assertEquals(2 + 6, s.controller.model().component(DALI).children().size());  // extension and 5 devices before

    // The controller adds the components first; the station mirrors them asynchronously.
    await("the new components in the station", () -> dali.get("ControlGear_0") != null && dali.get("DT8_RGBW_2") != null);
    assertEquals("Library.DALI.ControlGear", ((BNanoComponent) dali.get("ControlGear_0")).getOriginNameFromLibrary());
    // the learn table now finds the added objects through the recipe's identifying values
    BIdentifyingValues identifying = recipes.getItem(0).getRecipeActions().getItem(0).getIdentifyingValues();
    // The added component for row 0 is found by its identifying values, while row 1, which was not
    // added, is not.
    assertTrue(identifying.exists(dali.getChildComponents(), found[0]));
    assertFalse(identifying.exists(dali.getChildComponents(), found[1]));
  }

  /**
   * Returns the job in whatever final state it reached; callers assert success themselves.
   */
  BNanoDiscoverJob discover(String network) throws Exception
  {
    BNanoComponent net = s.nano(network);
    BNanoDiscoverJob job = (BNanoDiscoverJob) submitted(net, discoverExt(net).submitDiscoverJob(new BNanoDiscoverJobParam(net.getHandleOrd())));
    awaitEnd(job);
    return job;
  }

  static BNanoDiscoverExtension discoverExt(BNanoComponent network)
  {
    assertTrue(network.hasDiscoverExtension());
    // Takes the first discover extension among the network's children, after asserting that it
    // exists.
    return network.getChildren(BNanoDiscoverExtension.class)[0];
  }

  static BJob submitted(BNanoComponent network, BOrd jobOrd)
  {
    // The returned ord is resolved relative to the device extension, which is where the jobs live.
    return (BJob) jobOrd.resolve(network.getNe2DeviceExt()).get();
  }

  static void awaitEnd(BJob job) throws InterruptedException
  {
    // Waits up to 300 × 50 ms, about 15 s, then fails and reports the state the job is stuck in.
    for (int i = 0; i < 300 && !job.getJobState().isComplete(); i++) Thread.sleep(50);
    assertTrue(job.getJobState().isComplete(), "job still " + job.getJobState());
  }
}
