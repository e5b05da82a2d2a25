package com.prirara.nE2Link;

import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.tagging.nanoTags.BNanoTag;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;

import javax.baja.data.BMarker;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.tag.Id;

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
    s.close();
  }

  @Test
  void controllerTagsAreMirroredAsNiagaraTags() throws Exception
  {
    BNanoComponent temp = s.nano(TEMPERATURE);
    assertEquals(BMarker.MARKER, temp.get("hs$3atemp"));
    assertEquals(Flags.METADATA | Flags.USER_DEFINED_1, temp.getFlags(temp.getSlot("hs$3atemp")));
    assertEquals(BString.make("Supply air temperature"), temp.get("hs$3adis"));
    assertEquals(Flags.METADATA, temp.getFlags(temp.getSlot("hs$3adis")));
    assertEquals(BDouble.make(35), temp.get("hs$3amaxVal"));
    assertEquals(Flags.METADATA | Flags.READONLY, temp.getFlags(temp.getSlot("hs$3amaxVal")));

    Property maxVal = temp.getProperty("hs$3amaxVal");
    s.subscribe(temp);  // the first poll brings the same set again
    ModelComponent c = s.controller.model().component(TEMPERATURE);
    c.removeTag("hs", "temp");
    c.setTag("hs", "dis", 0, "string", "Supply air");
    await("the removed tag", () -> temp.get("hs$3atemp") == null);
    await("the changed tag", () -> BString.make("Supply air").equals(temp.get("hs$3adis")));
    assertSame(maxVal, temp.getProperty("hs$3amaxVal"));
    assertEquals(2, temp.getChildren(BSetOfNanoTags.class)[0].length());
  }

  @Test
  void tagsFromNiagaraReachTheControllerAndComeBack() throws Exception
  {
    BNanoComponent temp = s.nano(TEMPERATURE);
    s.subscribe(temp);
    Property sensor = temp.add("hs$3asensor", BMarker.MARKER, Flags.METADATA);
    BSetOfNanoTags added = BSetOfNanoTags.make(temp, sensor);
    BSetOfNanoTags changed = BSetOfNanoTags.make(temp, "hs$3adis", BString.make("Supply air"));
    assertEquals(BResponseCode.ok, s.ext.syncNanoTags(temp, added.getSerializableForm()).getResponseCode());
    assertEquals(BResponseCode.ok, s.ext.syncNanoTags(temp, changed.getSerializableForm()).getResponseCode());

    ModelComponent c = s.controller.model().component(TEMPERATURE);
    assertEquals("marker", c.tag("hs", "sensor").type);
    assertEquals("Supply air", c.tag("hs", "dis").value);
    await("the changed tag", () -> BString.make("Supply air").equals(temp.get("hs$3adis")));
    BSetOfNanoTags nanoTags = temp.getChildren(BSetOfNanoTags.class)[0];
    assertTrue(nanoTags.contains(Id.newId("hs", "sensor")));
    assertTrue(BNanoTag.isNanoTag(temp, sensor));
  }
}
