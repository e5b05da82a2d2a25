/*
 * Checks that tags on controller components appear as Niagara tag slots on BNanoComponents, and
 * that tags set from Niagara reach the controller model and come back. Slot names use the escaped
 * form of the tag id, with $3a standing for the colon, so hs$3atemp is the tag hs:temp. Changes
 * made in a controller model reach Niagara only through polling, which starts with s.subscribe, so
 * those checks use await. Each test gets a fresh station connected as admin, and stop clears the
 * dialog script and closes the station.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.tagging.nanoTags.BNanoTag;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.nE2Link.ui.BTagReorderPad;
import com.prirara.nE2Link.ui.viewManagers.BWebTagsManager;
import com.tridium.workbench.util.BReorderPad;

import javax.baja.data.BMarker;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.tag.Id;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.nav.menu.NavMenuUtil;
import javax.baja.workbench.nav.tree.BNavTree;

import nanocontroller.ModelComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.NanoTestStation.AHU;
import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

class TagTest
{
  static final String TEMPERATURE = AHU + "/Temperature";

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
    BDialog.setUser(null);
    s.close();
  }

  @Test
  void controllerTagsAreMirroredAsNiagaraTags() throws Exception
  {
    BNanoComponent temp = s.nano(TEMPERATURE);
    // Flags differ by tag: the marker also gets USER_DEFINED_1, the string gets only METADATA, and
    // the number also gets READONLY.
    assertEquals(BMarker.MARKER, temp.get("hs$3atemp"));
    assertEquals(Flags.METADATA | Flags.USER_DEFINED_1, temp.getFlags(temp.getSlot("hs$3atemp")));
    assertEquals(BString.make("Supply air temperature"), temp.get("hs$3adis"));
    assertEquals(Flags.METADATA, temp.getFlags(temp.getSlot("hs$3adis")));
    assertEquals(BDouble.make(35), temp.get("hs$3amaxVal"));
    assertEquals(Flags.METADATA | Flags.READONLY, temp.getFlags(temp.getSlot("hs$3amaxVal")));

    // Kept to show later that polling updates in place and leaves an unchanged tag's slot as it
    // was.
    Property maxVal = temp.getProperty("hs$3amaxVal");
    s.subscribe(temp);  // the first poll brings the same set again
    ModelComponent c = s.controller.model().component(TEMPERATURE);
    // Removes hs:temp and changes hs:dis on the controller; polling must carry both changes over.
    c.removeTag("hs", "temp");
    c.setTag("hs", "dis", 0, "string", "Supply air");
    await("the removed tag", () -> temp.get("hs$3atemp") == null);
    await("the changed tag", () -> BString.make("Supply air").equals(temp.get("hs$3adis")));
    // It is the same Property object, so the unchanged hs:maxVal slot was not removed and added
    // again.
    assertSame(maxVal, temp.getProperty("hs$3amaxVal"));
    // The component's set child now holds two tags, hs:dis and hs:maxVal.
    assertEquals(2, temp.getChildren(BSetOfNanoTags.class)[0].length());

    BSetOfNanoTags loaded = new BSetOfNanoTags(temp.getPersistentId());  // as a saved station loads it
    temp.add("loaded", loaded);
    // A copied tag added in the decoding context, as a load does, is still found by its id.
    loaded.add("tag0", temp.getChildren(BSetOfNanoTags.class)[0].getNanoTag(Id.newId("hs", "maxVal")).newCopy(), 0, Context.decoding);
    assertTrue(loaded.contains(Id.newId("hs", "maxVal")));
  }

  @Test
  void tagsFromNiagaraReachTheControllerAndComeBack() throws Exception
  {
    BNanoComponent temp = s.nano(TEMPERATURE);
    s.subscribe(temp);
    // A tag slot added on the Niagara side; make turns it into a set holding that one tag.
    Property sensor = temp.add("hs$3asensor", BMarker.MARKER, Flags.METADATA);
    BSetOfNanoTags added = BSetOfNanoTags.make(temp, sensor);
    BSetOfNanoTags changed = BSetOfNanoTags.make(temp, "hs$3adis", BString.make("Supply air"));
    // Parsing the serializable form back keeps the tag's nano flags.
    assertEquals(added.getNanoTag(0).getNanoFlags(), BSetOfNanoTags.parse(temp, added.getSerializableForm()).getNanoTag(0).getNanoFlags());
    // Each set goes to the controller in its own sync, and both must answer ok.
    assertEquals(BResponseCode.ok, s.ext.syncNanoTags(temp, added.getSerializableForm()).getResponseCode());
    assertEquals(BResponseCode.ok, s.ext.syncNanoTags(temp, changed.getSerializableForm()).getResponseCode());

    ModelComponent c = s.controller.model().component(TEMPERATURE);
    // The model stores the marker type and the new value of hs:dis.
    assertEquals("marker", c.tag("hs", "sensor").type);
    assertEquals("Supply air", c.tag("hs", "dis").value);
    await("the changed tag", () -> BString.make("Supply air").equals(temp.get("hs$3adis")));
    BSetOfNanoTags nanoTags = temp.getChildren(BSetOfNanoTags.class)[0];
    // The poll brings hs:sensor into the component's set, and the slot added by hand now counts as
    // a nano tag.
    assertTrue(nanoTags.contains(Id.newId("hs", "sensor")));
    assertTrue(BNanoTag.isNanoTag(temp, sensor));
  }

  @Test
  void editTagsOnADataPointChangesAndAddsTagsOnTheController() throws Exception
  {
    BNanoComponent temp = s.nano(TEMPERATURE);
    s.subscribe(temp);
    BNavTree tree = new BNavTree();
    shell().add("tree", tree);
    // The Edit Tags dialog is a grid whose children are found by name: the field editor of hs:dis,
    // and three fields for one new tag.
    BDialog.setUser(d -> {
      BGridPane grid = (BGridPane) d.getContent();
      ((BTextField) ((BWbFieldEditor) grid.get("hs$3adis")).getContent()).setText("Supply air");
      ((BTextField) grid.get("newTagId")).setText("hs:minVal");
      ((BListDropDown) grid.get("newTagType")).setSelectedIndex(2);  // number
      ((BTextField) grid.get("newTagValue")).setText("5");
      return BDialog.OK;
    });
    ((BMenuItem) NavMenuUtil.makeMenu(tree, temp).get("editTags")).press();

    ModelComponent c = s.controller.model().component(TEMPERATURE);
    assertEquals("Supply air", c.tag("hs", "dis").value);
    // Entered as the text "5" with the number type, the value is stored as 5.0.
    assertEquals(5.0, c.tag("hs", "minVal").value);
    await("the tags back from the controller", () -> BDouble.make(5).equals(temp.get("hs$3aminVal")) && BString.make("Supply air").equals(temp.get("hs$3adis")));
    assertTrue(BNanoTag.isNanoTag(temp, temp.getProperty("hs$3aminVal")));
  }

  @Test
  void webOrderInTheWebTagsManagerSetsTheOrderOfTheChildrenOnTheController() throws Exception
  {
    String office = "Root/Applications/Office";
    BComponent web = s.nano("Root/Services/Web");
    // The Web component's first agent is the WebTagsManager.
    assertEquals("nE2Link:WebTagsManager", web.getAgents(null).get(0).getAgentId());
    BWebTagsManager wm = new BWebTagsManager();
    shell().add(null, wm);
    wm.loadValue(web);
    // A cell is found by row name and column title; before the reorder AHU1 shows 0.0.
    assertEquals("0.0", ManagerViewsTest.cell(wm, "AHU1", "Web Order"));
    // The expected order after the move. Setpoints, also a child of Office, is left out because it
    // gets no order.
    BNanoComponent[] children = { s.nano(office + "/Floor1"), s.nano(office + "/AHU1"), s.nano(office + "/OutsideTemperature") };
    s.subscribe(children);

    // The reorder item of Office's menu in the manager's table, titled Web Order.
    BMenuItem reorder = (BMenuItem) NavMenuUtil.makeMenu(wm.getModel().getTable(), s.nano(office)).get("reorder");
    assertEquals("Web Order", reorder.getText());
    BDialog.setUser(d -> { ((BReorderPad) ((BTagReorderPad) d.getContent()).getContent()).move(0, 1); return BDialog.OK; });
    reorder.press();  // AHU1, Floor1, OutsideTemperature, Setpoints -> Floor1, AHU1, ...

    // Child i gets web:order i on the controller: Floor1 0, AHU1 1, OutsideTemperature 2. Back in
    // Niagara, AHU1's tag is a BInteger slot and a tag with data "1", and its cell reads 1 where
    // it showed 0.0 before.
    for (int i = 0; i < children.length; i++)
    {
      BNanoComponent child = children[i];
      String order = String.valueOf(i);
      assertEquals(i, s.controller.model().component(office + "/" + child.getName()).tag("web", "order").value);
      // child and order are new on each pass, so the lambda can capture them.
      await("the web order back from the controller", () -> child.getChildren(BSetOfNanoTags.class)[0].getNanoTag(Id.newId("web", "order")).getTagValue().getData().equals(order));
      assertEquals(BInteger.make(i), child.get("web$3aorder"));
      assertEquals(order, ManagerViewsTest.cell(wm, child.getName(), "Web Order"));
    }
    // Setpoints, last in the pad, is given no web:order.
    assertNull(s.controller.model().component(office + "/Setpoints").tag("web", "order"));
    BDialog.setUser(d -> BDialog.OK);
    reorder.press();  // reopened, the pad starts from the web order: OK keeps it
    // Floor1 keeps order 0.
    assertEquals(0, s.controller.model().component(office + "/Floor1").tag("web", "order").value);
    s.ext.disconnect();
    reorder.press();  // disconnected: a message, then the manager's shell refreshes
  }

  /**
   * Adds a new shell under the station on each call; the name is fixed, and each test calls this
   * at most once.
   */
  BWbShell shell()
  {
    BWbShell shell = new BWbShell();
    s.station.add("shell", shell);
    return shell;
  }
}
