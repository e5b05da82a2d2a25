/*
 * Mirrors one controller component as a Niagara component and passes station edits on to the
 * controller. The hidden schema properties are filled when a schema or instance record is parsed.
 * The nano values live in dynamic slots tagged with facets, found by slot id through getNanoSlot
 * and by controller name through getOriginNameFromProperty. An extension keeps its values on its
 * host, so lookups go through getNanoSlotHolder and match the extension id facet. The added,
 * removed and reordered callbacks hand station edits to the device extension; its create and
 * delete calls return early for components it has already linked or unlinked itself.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.interfaces.BINanoManagerViewComponent;
import com.prirara.nE2Link.parser.binary.AttributeData;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

/**
 * Base of every component mirrored from the controller: the schema it was built from (library,
 * type, names, interfaces, component attributes, membership), its place on the controller (global
 * index, persistent id) and its nano slots. Each nano slot carries the facets "nano_name" (the
 * controller's slot name) and "nano_slot_id" (its index in the schema); slots an extension mirrors
 * onto its host also carry "nano_ext_id".
 */
@NiagaraType
@NiagaraProperties({
  // All of these are hidden and read-only, so only code sets them. globalIndex stays -1 until the
  // controller assigns an id, and goes back to -1 when a create is refused. initComplete is
  // transient and is set only after the component has its initial values or has been created on
  // the controller.
  @NiagaraProperty(name = "marker", type = "BMarkerEnum", defaultValue = "BMarkerEnum.DEFAULT", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "libraryId", type = "int", defaultValue = "-1", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "typeId", type = "int", defaultValue = "-1", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "isLibraryComponent", type = "boolean", defaultValue = "false", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "originNameFromLibrary", type = "String", defaultValue = "\"\"", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "baseName", type = "String", defaultValue = "\"\"", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "interfaces", type = "String", defaultValue = "\"\"", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "componentFacets", type = "BFacets", defaultValue = "BFacets.NULL", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "membership", type = "BMembershipEnum", defaultValue = "BMembershipEnum.DEFAULT", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "globalIndex", type = "int", defaultValue = "-1", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "persistentId", type = "BUInt64", defaultValue = "BUInt64.ZERO", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "assemblyInfo", type = "String", defaultValue = "\"\"", flags = Flags.HIDDEN | Flags.READONLY),
  @NiagaraProperty(name = "initComplete", type = "boolean", defaultValue = "false", flags = Flags.HIDDEN | Flags.READONLY | Flags.TRANSIENT)
})
public abstract class BNanoBaseComponent
  extends BNanoBaseNamed
  implements BINanoManagerViewComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property marker = newProperty(Flags.HIDDEN | Flags.READONLY, BMarkerEnum.DEFAULT, null);
  public BMarkerEnum getMarker() { return (BMarkerEnum)get(marker); }
  public void setMarker(BMarkerEnum v) { set(marker, v, null); }

  public static final Property libraryId = newProperty(Flags.HIDDEN | Flags.READONLY, -1, null);
  public int getLibraryId() { return getInt(libraryId); }
  public void setLibraryId(int v) { setInt(libraryId, v, null); }

  public static final Property typeId = newProperty(Flags.HIDDEN | Flags.READONLY, -1, null);
  public int getTypeId() { return getInt(typeId); }
  public void setTypeId(int v) { setInt(typeId, v, null); }

  public static final Property isLibraryComponent = newProperty(Flags.HIDDEN | Flags.READONLY, false, null);
  public boolean getIsLibraryComponent() { return getBoolean(isLibraryComponent); }
  public void setIsLibraryComponent(boolean v) { setBoolean(isLibraryComponent, v, null); }

  public static final Property originNameFromLibrary = newProperty(Flags.HIDDEN | Flags.READONLY, "", null);
  public String getOriginNameFromLibrary() { return getString(originNameFromLibrary); }
  public void setOriginNameFromLibrary(String v) { setString(originNameFromLibrary, v, null); }

  public static final Property baseName = newProperty(Flags.HIDDEN | Flags.READONLY, "", null);
  public String getBaseName() { return getString(baseName); }
  public void setBaseName(String v) { setString(baseName, v, null); }

  public static final Property interfaces = newProperty(Flags.HIDDEN | Flags.READONLY, "", null);
  public String getInterfaces() { return getString(interfaces); }
  public void setInterfaces(String v) { setString(interfaces, v, null); }

  public static final Property componentFacets = newProperty(Flags.HIDDEN | Flags.READONLY, BFacets.NULL, null);
  public BFacets getComponentFacets() { return (BFacets)get(componentFacets); }
  public void setComponentFacets(BFacets v) { set(componentFacets, v, null); }

  public static final Property membership = newProperty(Flags.HIDDEN | Flags.READONLY, BMembershipEnum.DEFAULT, null);
  public BMembershipEnum getMembership() { return (BMembershipEnum)get(membership); }
  public void setMembership(BMembershipEnum v) { set(membership, v, null); }

  public static final Property globalIndex = newProperty(Flags.HIDDEN | Flags.READONLY, -1, null);
  public int getGlobalIndex() { return getInt(globalIndex); }
  public void setGlobalIndex(int v) { setInt(globalIndex, v, null); }

  public static final Property persistentId = newProperty(Flags.HIDDEN | Flags.READONLY, BUInt64.ZERO, null);
  public BUInt64 getPersistentId() { return (BUInt64)get(persistentId); }
  public void setPersistentId(BUInt64 v) { set(persistentId, v, null); }

  public static final Property assemblyInfo = newProperty(Flags.HIDDEN | Flags.READONLY, "", null);
  public String getAssemblyInfo() { return getString(assemblyInfo); }
  public void setAssemblyInfo(String v) { setString(assemblyInfo, v, null); }

  public static final Property initComplete = newProperty(Flags.HIDDEN | Flags.READONLY | Flags.TRANSIENT, false, null);
  public boolean getInitComplete() { return getBoolean(initComplete); }
  public void setInitComplete(boolean v) { setBoolean(initComplete, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBaseComponent.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final String FACET_NANO_NAME = "nano_name";
  // These are the facet keys on a nano slot. An attribute is stored under the prefix plus its
  // name, so attribute "visibility" lives under "nano_attr_visibility".
  public static final String FACET_SLOT_ID = "nano_slot_id";
  public static final String FACET_EXT_ID = "nano_ext_id";
  public static final String FACET_ATTRIBUTE_PREFIX = "nano_attr_";

  /**
   * The device actions of this component (its own and those its extensions mirror onto it), by
   * their controller name. Read from the slots on every lookup, so it follows added and removed
   * slots.
   */
  public final Map<String, Property> nanoActionsByName = new AbstractMap<String, Property>()
  {
    // The entry set is rebuilt on every call, and AbstractMap's get iterates that set, so each
    // lookup scans all properties. The map is a read-only view, since AbstractMap.put throws
    // UnsupportedOperationException. The LinkedHashMap keeps slot order; when two action slots
    // share a controller name, the later slot wins.
    @Override
    public Set<Entry<String, Property>> entrySet()
    {
      Map<String, Property> actions = new LinkedHashMap<>();
      for (Property p : getPropertiesArray())
      {
        // The call is qualified with the outer instance because, inside the anonymous map, an
        // unqualified get would resolve to AbstractMap.get(Object).
        if (BNanoBaseComponent.this.get(p) instanceof BNanoAction) actions.put(getOriginNameFromProperty(p), p);
      }
      return actions.entrySet();
    }
  };

  /**
   * @return the parsed nano attribute of that slot, or null when the slot has none.
   */
  public AttributeData getNanoAttribute(Property prop, String attributeName)
  {
    return getNanoAttribute(prop.getFacets(), attributeName);
  }

  public static AttributeData getNanoAttribute(BFacets facets, String attributeName)
  {
    // A null facets object, or a missing key, gives null. Otherwise the facet value's text form
    // becomes the AttributeData value.
    BObject value = facets == null ? null : facets.get(FACET_ATTRIBUTE_PREFIX + attributeName);
    return value == null ? null : new AttributeData(attributeName, value.toString());
  }

  /**
   * @return the nano slot id stored in the slot facets, or null for a slot that is not a nano slot.
   */
  public static Integer getNanoSlotId(BFacets facets)
  {
    BObject id = facets == null ? null : facets.get(FACET_SLOT_ID);
    // The facet value is cast to BInteger, so a nano_slot_id facet holding any other type throws
    // ClassCastException.
    return id == null ? null : ((BInteger) id).getInt();
  }

  /**
   * @return the controller's name of a nano slot; the slot name for other slots.
   */
  public static String getOriginNameFromProperty(Property prop)
  {
    // The fallback is the unescaped slot name. A plain slot named "Set$20Point" with no nano_name
    // facet yields "Set Point".
    return prop.getFacets().gets(FACET_NANO_NAME, SlotPath.unescape(prop.getName()));
  }

  public boolean isNanoSlot(Property prop)
  {
    return getNanoSlotId(prop.getFacets()) != null;
  }

  /**
   * @return the property of this component that carries that nano slot id, or null.
   */
  public Property getNanoSlot(int slotId)
  {
    // The search runs over the holder's slots, which for an extension are its host's slots.
    // Example: an extension with global index 57 finds host slot "e0_period" (nano_slot_id 3,
    // nano_ext_id 57) through getNanoSlot(3). The host, asking for slot 3, skips that slot and
    // finds its own.
    for (Property p : getNanoSlotHolder().getPropertiesArray())
    {
      BFacets facets = p.getFacets();
      Integer id = getNanoSlotId(facets);
      BObject ext = facets.get(FACET_EXT_ID);
      // A slot without nano_ext_id belongs to the host itself, so only a non-extension may claim
      // it. A slot with nano_ext_id belongs to the component whose global index equals that facet.
      if (id != null && id == slotId && (ext == null ? !(this instanceof BNanoExtension) : ((BInteger) ext).getInt() == getGlobalIndex()))
      {
        return p;
      }
    }
    return null;
  }

  /**
   * @return the component whose slots hold this component's nano values: itself, or the host of
   * an extension.
   */
  public BNanoBaseComponent getNanoSlotHolder()
  {
    // The base type holds its own slots; BNanoExtension overrides this to return its parent.
    return this;
  }

  /**
   * @return the name of the slot of this host that mirrors the slot of the child extension whose
   * library origin matches the regular expression, or null when there is no such extension.
   */
  public String getHostNameForExtensionSlot(String extOriginRegex, String extSlotName)
  {
    // String.matches needs the whole origin name to match: ".*Trend" matches
    // "Library.Trends.Trend" but "Trend" does not. The first matching extension in child order
    // wins. The name is built from that extension's current position and is returned even when the
    // host has no such slot.
    for (BNanoExtension ext : getChildren(BNanoExtension.class))
    {
      if (ext.getOriginNameFromLibrary().matches(extOriginRegex))
      {
        return BNanoExtension.hostSlotName(ext.getExtensionId(), extSlotName);
      }
    }
    return null;
  }

  /**
   * @return whether a discover extension is a child of this component.
   */
  public boolean hasDiscoverExtension()
  {
    return getChildren(BNanoDiscoverExtension.class).length > 0;
  }

  /**
   * @return whether this component may be moved to another place on the controller: it lies in an
   * application (equipment, folders, data points), and is no extension or library template.
   */
  public boolean isMoveSupported()
  {
    // Library templates and extensions are never movable, whatever their place in the tree.
    if (getIsLibraryComponent() || this instanceof BNanoExtension) return false;
    // The walk climbs through nano ancestors and stops at a non-nano parent or at the application
    // container. Example: a data point under a folder under an application returns true. An
    // application itself starts from its container, so the loop ends at once and it returns false.
    for (BComplex p = getParent(); p instanceof BNanoBaseComponent && !(p instanceof BNanoApplicationContainer); p = p.getParent())
    {
      if (p instanceof BNanoApplication) return true;
    }
    return false;
  }

  /**
   * @return whether the user may reorder this component's children: an application, or a
   * component that may be moved.
   */
  public boolean isReorderSupported()
  {
    // This reads as (application and not a template) or movable, because && binds tighter than ||.
    return this instanceof BNanoApplication && !getIsLibraryComponent() || isMoveSupported();
  }

  public boolean isPermanentlySubscribed()
  {
    // Returns false when the component has no device extension, and otherwise when its global
    // index is absent from that device's subscription counts.
    BNe2DeviceExt ext = getNe2DeviceExt();
    return ext != null && ext.isPermanentlySubscribed(this);
  }

  /**
   * A component is left out of the library when its attributes hide it, or when it needs a newer
   * controller OS than the given one.
   */
  public boolean isInvisibleInLibrary(String osVersion)
  {
    BFacets facets = getComponentFacets();
    // Visibility "nowhere" hides the component whatever the OS version.
    if ("nowhere".equals(facets.gets(FACET_ATTRIBUTE_PREFIX + "visibility", ""))) return true;
    String minVersion = facets.gets(FACET_ATTRIBUTE_PREFIX + "minosversion", "");
    // Example: minosversion "2.1" against OS "2.0.5" compares below 0, so the component is hidden.
    // A missing minimum, or a null or empty OS version, leaves it visible.
    return !minVersion.isEmpty() && osVersion != null && !osVersion.isEmpty() &&
      new Version(osVersion).compareTo(new Version(minVersion)) < 0;
  }

  /**
   * A nano component put under this one from the station (New, paste, duplicate, add from a
   * library) is created on the controller too.
   */
  @Override
  public void added(Property property, Context context)
  {
    // super.added runs first so the new slot exists. createOnController returns at once for a
    // component the device already caches under its global index, so components the device adds
    // while loading or polling are not created a second time.
    super.added(property, context);
    BNe2DeviceExt ext = getNe2DeviceExt();
    if (ext != null && get(property) instanceof BNanoBaseComponent) ext.createOnController((BNanoBaseComponent) get(property));
  }

  /**
   * A nano component taken out from under this one in the station (delete, cut and paste) is
   * deleted on the controller too.
   */
  @Override
  public void removed(Property property, BValue oldValue, Context context)
  {
    super.removed(property, oldValue, context);
    // An extension's mirrored slots are taken off the host before the delete goes out, and the
    // remaining extensions' slots are renamed, because their positions have shifted.
    if (oldValue instanceof BNanoExtension) removeExtensionSlots((BNanoExtension) oldValue);
    BNe2DeviceExt ext = getNe2DeviceExt();
    if (ext != null && oldValue instanceof BNanoBaseComponent) ext.deleteOnController((BNanoBaseComponent) oldValue);
  }

  /**
   * Takes the slots a removed extension put on this host off it; those of the other extensions
   * take the name of their present place.
   */
  private void removeExtensionSlots(BNanoExtension removed)
  {
    for (Property p : getDynamicPropertiesArray())
    {
      // A slot belongs to the removed extension when its nano_ext_id facet equals that extension's
      // global index; the host's own slots carry no such facet.
      if (p.getFacets().get(FACET_EXT_ID) != null && BNe2DeviceExt.globalIdOf(this, p) == removed.getGlobalIndex()) remove(p);
    }
    renameExtensionSlots();
  }

  /**
   * The slots each extension put on this host take the name of its present place. A renamed slot
   * passes through a "t" name first, so that extensions swapping places overwrite none.
   */
  private void renameExtensionSlots()
  {
    // Example: two extensions swap places. In the pass with "t", "e0_x" of the one now at 1
    // becomes "te1_x" and "e1_y" becomes "te0_y", so no name clashes. In the pass with "", those
    // become "e1_x" and "e0_y". A slot already at its right name is left alone.
    for (String prefix : new String[]{ "t", "" })
    {
      for (BNanoExtension ext : getChildren(BNanoExtension.class))
      {
        for (Property p : getDynamicPropertiesArray())
        {
          String name = p.getName();
          // The slot name is taken after the first '_', so "e0_x" and "te0_x" both give "x". It is
          // unescaped here because hostSlotName escapes it again.
          String newName = BNanoExtension.hostSlotName(ext.getExtensionId(), SlotPath.unescape(name.substring(name.indexOf('_') + 1)));
          if (p.getFacets().get(FACET_EXT_ID) != null && BNe2DeviceExt.globalIdOf(this, p) == ext.getGlobalIndex() && !newName.equals(name)) rename(p, prefix + newName);
        }
      }
    }
  }

  /**
   * The user's order of the nano children goes to the controller; the slots of the extensions take
   * the names of their new places.
   */
  @Override
  public void reordered(Context context)
  {
    // Slots are renamed to match the new extension positions before the new order goes to the
    // controller.
    super.reordered(context);
    renameExtensionSlots();
    BNe2DeviceExt ext = getNe2DeviceExt();
    if (ext != null) ext.reorderOnController(this);
  }

  /**
   * Besides nano types, a component holds its set of tags.
   */
  @Override
  public boolean isChildLegal(BComponent kid)
  {
    // The tag set is accepted as a child next to whatever the base type allows.
    return super.isChildLegal(kid) || kid instanceof BSetOfNanoTags;
  }

  /**
   * The root of the tree and the libraries sit directly under the device extension.
   */
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    // This lets the root of the tree and the library templates sit under the device extension, as
    // well as under the parents the base type accepts.
    return parent instanceof BNe2DeviceExt || super.isParentLegal(parent);
  }
}
