package com.prirara.nE2Link.tagging.nanoTags;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.tagging.util.Ne2TagHelper;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;
import javax.baja.util.BDataSet;
import javax.baja.util.Lexicon;

/**
 * A Baja container for helping facilitate the storage and migration of Niagara Tags onto BNanoComponents
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "namespace", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "tagName", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "nanoFlags", type = "long", defaultValue = "INVALID_FLAGS"),
  @NiagaraProperty(name = "tagValue", type = "BNanoTagValue", defaultValue = "new BNanoTagValue()")
})
public class BNanoTag extends BComponent {
  // Long.MAX_VALUE sets every bit below the sign bit. A tag whose flags were never assigned
  // therefore reports both isReadOnly and isAutoTag as true, and nanoToNiagaraFlags turns it into
  // 0x10004001.
  static long INVALID_FLAGS = Long.MAX_VALUE; // set to max value so all "flags" are set
  public static int NANO_AUTO_TAG = 1;
  public static int NANO_READ_ONLY = 2;

  /*-
   class BNanoTag
     property namespace : String
  -*/

  /* <editor-fold desc="BNanoTag.namespace property"> */
  /**
   * Slot for the {@code namespace} property.
   *
   * @see #getNamespace
   * @see #setNamespace
   */
  public static final Property namespace = newProperty(0, "", null);

  /**
   * Get the {@code namespace} property.
   *
   * @see #namespace
   */
  public String getNamespace() {
    return getString(namespace);
  }

  /**
   * Set the {@code namespace} property.
   *
   * @see #namespace
   */
  public void setNamespace(final String v) {
    setString(namespace, v, null);
  }
  /* </editor-fold> */

  /*-
   class BNanoTag
     property tagName : String
  -*/

  /* <editor-fold desc="BNanoTag.tagName property"> */
  /**
   * Slot for the {@code tagName} property.
   *
   * @see #getTagName
   * @see #setTagName
   */
  public static final Property tagName = newProperty(0, "", null);

  /**
   * Get the {@code tagName} property.
   *
   * @see #tagName
   */
  public String getTagName() {
    return getString(tagName);
  }

  /**
   * Set the {@code tagName} property.
   *
   * @see #tagName
   */
  public void setTagName(final String v) {
    setString(tagName, v, null);
  }
  /* </editor-fold> */

  /*-
   class BNanoTag
     property nanoFlags : long
  -*/

  /* <editor-fold desc="BNanoTag.nanoFlags property"> */
  /**
   * Slot for the {@code nanoFlags} property.
   *
   * @see #getNanoFlags
   * @see #setNanoFlags
   */
  public static final Property nanoFlags = newProperty(0, INVALID_FLAGS, null);

  /**
   * Get the {@code nanoFlags} property.
   *
   * @see #nanoFlags
   */
  public long getNanoFlags() {
    return getLong(nanoFlags);
  }

  /**
   * Set the {@code nanoFlags} property.
   *
   * @see #nanoFlags
   */
  public void setNanoFlags(final long v) {
    setLong(nanoFlags, v, null);
  }
  /* </editor-fold> */

  /*-
   class BNanoTag
     property tagValue : BNanoTagValue
  -*/

  /* <editor-fold desc="BNanoTag.tagValue property"> */
  /**
   * Slot for the {@code tagValue} property.
   *
   * @see #getTagValue
   * @see #setTagValue
   */
  public static final Property tagValue = newProperty(0, new BNanoTagValue(), null);

  /**
   * Get the {@code tagValue} property.
   *
   * @see #tagValue
   */
  public BNanoTagValue getTagValue() {
    return (BNanoTagValue) get(tagValue);
  }

  /**
   * Set the {@code tagValue} property.
   *
   * @see #tagValue
   */
  public void setTagValue(final BNanoTagValue v) {
    set(tagValue, v, null);
  }
  /* </editor-fold> */

  /* <editor-fold desc="BNanoTag Type Info"> */
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoTag.class);
  private static final Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
  private static final Lexicon LEX = Lexicon.make(BSetOfNanoTags.class);
  // Same bit as NANO_READ_ONLY. Parse uses this constant to force the read-only flag.
  private static final int NANO_READONLY_FLAG = 2;
  /* </editor-fold> */

  public BNanoTag() {
  }

  // Builds a tag from its serialized form. Returns null when the marker is not DataMarker.Tag or
  // the value cannot be parsed, so callers must skip null results.
  static BNanoTag parse(BNanoBaseComponent hostComponent, SerializableForm tagForm) {
    DataMarker marker = tagForm.marker;

    if (marker != DataMarker.Tag) {
      LOGGER.severe(String.format("[BNanoTag.parse()]: Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.", DataMarker.Tag, marker));
      return null;
    }

    // Expected data layout is [0] namespace, [1] tag name and [2] flags as a boxed long. Any other
    // element type fails the cast with ClassCastException.
    String namespace = (String) tagForm.data[0];
    String tagName = (String) tagForm.data[1];
    Id tagId = Id.newId(namespace, tagName);
    long nanoFlags = (long) tagForm.data[2];

    // The tag value is taken from the first nested element only.
    BNanoTagValue tagValue = BNanoTagValue.parse(hostComponent, tagId, tagForm.elements.First());

    // The web:order tag is always read-only after parsing, whatever flags were stored.
    if (namespace.equals("web") && tagName.equals("order")) {
      nanoFlags |= NANO_READONLY_FLAG;
    }

    if (tagValue != null) {
      return new BNanoTag(namespace, tagName, nanoFlags, tagValue);
    }

    return null;
  }

  /**
   * Creates an instance of {@code BNanoTag} from a pre-existing Niagara Tag.
   *
   * @param hostComponent The Nano component that is transitioning from Niagara Tags to Nano Tags.
   * @param slot          The property slot on the host component that contains the data to be transferred into the Baja object.
   * @return A new instance of {@code BNanoTag} based on the property slot provided. If the {@code Property} slot is not a
   * <b>Niagara Tag</b>, then an {@code IllegalArgumentException} will be thrown.
   * @throws IllegalArgumentException if the {@code Property} slot is not a <b>Niagara Tag</b> or its value is not a valid tag value.
   */
  public static BNanoTag makeFromNiagaraTag(BNanoBaseComponent hostComponent, Property slot) throws IllegalArgumentException {
    // Only slots with a valid, dictionary-qualified id and the metadata flag are accepted; see
    // isTag.
    if (!isTag(hostComponent, slot)) {
      throw new IllegalArgumentException(LEX.getText("Tags.noTag", new Object[]{slot.getName(), hostComponent.getSlotPath()}));
    }

    BValue value = hostComponent.get(slot);
    Id tagId = slotToId(slot);
    int niagaraFlags = hostComponent.getFlags(slot);

    // The constructor's IllegalArgumentException is replaced by one carrying the localized
    // message, and the original exception is not attached as its cause.
    try {
      return new BNanoTag(hostComponent, tagId, niagaraFlags, value);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(LEX.getText("Tags.invalidTagValue", new Object[]{slot, hostComponent.getSlotPath(), value}));
    }
  }

  /**
   * Creates an instance of {@code BNanoTag} from a pre-existing Niagara Tag.
   *
   * @param hostComponent The Nano component that is transitioning from Niagara Tags to Nano Tags.
   * @param slotName      The property slot on the host component that contains the data to be transferred into the {@code BNanoTag}.
   * @param value         The tag value.
   * @return A new instance of {@code BNanoTag} for the given slot name and value.
   * @throws IllegalArgumentException if the value is not a valid tag value.
   * @see #makeFromNiagaraTag(BNanoBaseComponent, Property)
   */
  public static BNanoTag makeFromNiagaraTag(BNanoBaseComponent hostComponent, String slotName, BValue value) throws IllegalArgumentException {
    // Unlike the Property overload, this one does not run isTag first. The value comes from the
    // argument rather than being read from the slot.
    Id tagId = slotToId(slotName);
    Property slot = hostComponent.getProperty(slotName);
    int niagaraFlags = hostComponent.getFlags(slot);

    try {
      return new BNanoTag(hostComponent, tagId, niagaraFlags, value);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(LEX.getText("Tags.invalidTagValue", new Object[]{slot, hostComponent.getSlotPath(), value}));
    }
  }

  // This path never sets nanoFlags, so the tag keeps INVALID_FLAGS and reads as both auto and
  // read-only.
  public static BNanoTag make(BNanoBaseComponent hostComponent, Id tagId, BValue value, String tagType) {
    return new BNanoTag(hostComponent, tagId, value, tagType);
  }

  // Data holds the namespace, the tag name and the flags, as parse reads them. The value is the
  // single nested element.
  SerializableForm getSerializableForm() {
    Object[] data = new Object[3];

    SerializableForm form = new SerializableForm(DataMarker.Tag, data, new SerializableCollection());
    data[0] = getNamespace();
    data[1] = getTagName();
    data[2] = getNanoFlags();
    form.elements.Add(getTagValue().getSerializableForm());

    return form;
  }

  // Used by parse. Stores already-converted Nano flags exactly as given.
  private BNanoTag(String namespace, String tagName, long nanoFlags, BNanoTagValue tagValue) {
    setNamespace(namespace);
    setTagName(tagName);
    setNanoFlags(nanoFlags);
    setTagValue(tagValue);
  }

  private BNanoTag(BNanoBaseComponent hostComponent, Id tagId, int niagaraFlags, BValue niagaraTagValue) {
    setNamespace(tagId.getDictionary());
    setTagName(tagId.getName());
    // Only the auto-tag and read-only bits survive the conversion, and every other Niagara flag is
    // dropped.
    setNanoFlags(niagaraToNanoFlags(niagaraFlags));

    // A null result means the value has no Nano representation. The constructor then throws
    // instead of keeping the default value.
    BNanoTagValue nanoTagValue = BNanoTagValue.make(hostComponent, tagId, niagaraTagValue, null);

    if (nanoTagValue != null) {
      setTagValue(nanoTagValue);
    } else {
      throw new IllegalArgumentException("Invalid tag value: " + niagaraTagValue);
    }
  }

  private BNanoTag(BNanoBaseComponent hostComponent, Id tagId, BValue niagaraTagValue, String tagType) {
    setNamespace(tagId.getDictionary());
    setTagName(tagId.getName());

    BNanoTagValue nanoTagValue = BNanoTagValue.make(hostComponent, tagId, niagaraTagValue, tagType);

    if (nanoTagValue != null) {
      setTagValue(nanoTagValue);
    } else {
      throw new IllegalArgumentException("Invalid tag value: " + niagaraTagValue);
    }
  }

  public Id getTagId() {
    return Id.newId(getNamespace(), getTagName());
  }

  /**
   * Converts Nano tag flags to Niagara tag flags.
   *
   * @param nanoFlags    The Nano tag flags.
   * @return niagaraFlags a Niagara {@link javax.baja.sys.Flags Flags} bit mask.
   */
  static int nanoToNiagaraFlags(long nanoFlags) {
    // Example: nanoFlags 3 gives 0x10000000 | 1 | 0x4000 = 0x10004001. The 0x4000 bit is always
    // set and ignored by niagaraToNanoFlags, so 0x10004001 converts back to 3.
    return ((nanoFlags & NANO_AUTO_TAG) != 0 ? Flags.USER_DEFINED_1 : 0) | ((nanoFlags & NANO_READ_ONLY) != 0 ? Flags.READONLY : 0) | Flags.METADATA;
  }

  /**
   * Converts Niagara tag flags to Nano tag flags.
   *
   * @param niagaraFlags a Niagara {@link javax.baja.sys.Flags Flags} bit mask.
   * @return    The Nano tag flags.
   */
  static long niagaraToNanoFlags(int niagaraFlags) {
    return ((niagaraFlags & Flags.USER_DEFINED_1) != 0 ? NANO_AUTO_TAG : 0) | ((niagaraFlags & Flags.READONLY) != 0 ? NANO_READ_ONLY : 0);
  }

  public boolean isReadOnly() {
    return (getNanoFlags() & NANO_READ_ONLY) != 0;
  }

  public boolean isAutoTag() {
    return (getNanoFlags() & NANO_AUTO_TAG) != 0;
  }

  // Both static checks read the host's flags for this slot, not any stored nanoFlags.
  public static boolean isAutoTag(BNanoBaseComponent hostComponent, Property slot) {
    return Flags.isMetadata(hostComponent, slot) && Flags.isUserDefined1(hostComponent, slot);
  }

  public static boolean isReadOnly(BNanoBaseComponent hostComponent, Property slot) {
    return Flags.isMetadata(hostComponent, slot) && Flags.isReadonly(hostComponent, slot);
  }

  // Id.newId and verifyTagId throw IllegalArgumentException for a name that is not a valid tag id.
  // That case is reported as false rather than propagated.
  public static boolean isTag(BNanoBaseComponent hostComponent, Property slot) {
    try {
      Id tagId = slotToId(slot);
      Id.verifyTagId(tagId.getDictionary(), tagId.getName());
      return tagId.hasDictionary() && Flags.isMetadata(hostComponent, slot);
    } catch (IllegalArgumentException ignore) {
      return false;
    }
  }

  /**
   * Checks if a property slot is a Nano Tag, i.e. a tag whose id has a Nano tag type in the tag dictionary.
   *
   * @param hostComponent The component that contains the property slot.
   * @param slot          The property slot to check.
   * @return {@code true} if the slot is a Nano Tag.
   */
  public static boolean isNanoTag(BNanoBaseComponent hostComponent, Property slot) {
    // The dictionary lookup runs only after the slot has passed isTag.
    return isTag(hostComponent, slot) && Ne2TagHelper.getNanoTagTypeFromDictionary(hostComponent, slotToId(slot)) != null;
  }

  // Creates the slot with the given flags when it is absent. An existing slot keeps its flags and
  // only its value is replaced, and an equal value leaves it untouched. Throws
  // IllegalArgumentException for multi-value or type-incompatible slots.
  static void setTag(BNanoBaseComponent hostComponent, Tag tag, int niagaraFlags) {
    Objects.requireNonNull(tag);
    Id id = tag.getId();
    BValue newValue = tag.getValue().as(BValue.class);
    Optional<Property> maybeProp = idToTaggableProperty(hostComponent, id);

    if (!maybeProp.isPresent()) {
      hostComponent.add(idToSlotName(id), newValue, niagaraFlags, Context.decoding);
    } else {
      Property p = maybeProp.get();

      if (p.getType().is(BDataSet.TYPE)) {
        String cause = "Cannot call set on a multi-value tag";
        throw new IllegalArgumentException(String.format("%s maps to existing property %s that cannot be updated. %s", id, p, cause));
      } else {
        BValue currentValue = hostComponent.get(p);

        if (!newValue.equals(currentValue)) {
          // The new value's class must be the existing value's class or a subclass of it.
          if (!currentValue.getClass().isAssignableFrom(newValue.getClass())) {
            String cause = String.format("Incompatible types: Existing tag value has type %s, but new value has type %s", currentValue.getType(), newValue.getType());
            throw new IllegalArgumentException(String.format("%s maps to existing property %s that cannot be updated. %s", id, p, cause));
          }

          hostComponent.set(p, newValue, Context.decoding);
        }

      }
    }
  }

  // Slot names hold the escaped qualified id, so unescaping reverses idToSlotName.
  private static Id slotToId(Slot s) {
    return Id.newId(SlotPath.unescape(s.getName()));
  }

  private static Id slotToId(String slotName) {
    return Id.newId(SlotPath.unescape(slotName));
  }

  static Optional<Slot> idToSlot(BNanoBaseComponent hostComponent, Id id) {
    String slotName = idToSlotName(id);
    return Optional.ofNullable(hostComponent.getSlot(slotName));
  }

  private static String idToSlotName(Id id) {
    return SlotPath.escape(id.getQName());
  }

  // Returns empty when no slot exists. Throws IllegalArgumentException when a slot exists but is
  // not a property, is transient, or is neither a BIDataValue nor a BDataSet.
  private static Optional<Property> idToTaggableProperty(BNanoBaseComponent hostComponent, Id id) {
    Optional<Slot> maybeSlot = idToSlot(hostComponent, id);

    if (!maybeSlot.isPresent()) {
      return Optional.empty();
    } else {
      Slot slot = maybeSlot.get();

      if (!slot.isProperty()) {
        throw new IllegalArgumentException(String.format("%s maps to untaggable slot type %s. Only property slots can be tagged.", id, slot.getClass()));
      } else if (Flags.isTransient(hostComponent, slot)) {
        throw new IllegalArgumentException(String.format("Transient properties cannot be tagged. %s", id));
      } else if (!slot.asProperty().getType().is(BIDataValue.TYPE) && !slot.asProperty().getType().is(BDataSet.TYPE)) {
        throw new IllegalArgumentException(String.format("Only properties with type BIDataValue or BDataSet can be tagged. %s is a %s", id, slot.asProperty().getType()));
      } else {
        return Optional.of(slot.asProperty());
      }
    }
  }

  @Override
  public String toString(Context context) {
    // Renders as "<id>=<value>" using the value's context-aware text.
    return getTagId().toString() + "=" + getTagValue().toString(context);
  }
}
