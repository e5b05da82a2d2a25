/*
 * Holds the Nano tags of one host component as child BNanoTag slots, with the owner's persistent
 * id stored alongside, and mirrors them onto the host as Niagara tag slots. Adding a tag indexes
 * it by id and, when the set has a parent, writes the matching Niagara tag through
 * BNanoTag.setTag; removing it drops the index entry and the host slot. parse and
 * getSerializableForm convert the set to and from a SetOfTags form whose elements are tag forms.
 * updateTags brings a parented set in line with another set by id, using the index for every
 * lookup.
 */
package com.prirara.nE2Link.tagging.nanoTags;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;
import javax.baja.tag.Tags;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperty(name = "ownerPersistentId", type = "BUInt64", defaultValue = "BUInt64.ZERO")
public class BSetOfNanoTags extends BVector {
  /*-
   class BSetOfNanoTags
     property ownerPersistentId : BUInt64
  -*/

  /* <editor-fold desc="BSetOfNanoTags.ownerPersistentId property"> */
  /**
   * Slot for the {@code ownerPersistentId} property.
   *
   * @see #getOwnerPersistentId
   * @see #setOwnerPersistentId
   */
  public static final Property ownerPersistentId = newProperty(0, BUInt64.ZERO, null);

  /**
   * Get the {@code ownerPersistentId} property.
   *
   * @see #ownerPersistentId
   */
  public BUInt64 getOwnerPersistentId() {
    return (BUInt64) get(ownerPersistentId);
  }

  /**
   * Set the {@code ownerPersistentId} property.
   *
   * @see #ownerPersistentId
   */
  public void setOwnerPersistentId(BUInt64 v) {
    set(ownerPersistentId, v, null);
  }
  /* </editor-fold> */

  /* <editor-fold desc="BSetOfNanoTags Type Info"> */
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BSetOfNanoTags.class);
  private static final Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
  private static final Lexicon LEX = Lexicon.make(BSetOfNanoTags.class);
  /* </editor-fold> */

  public static final String DEFAULT_PROPERTY_NAME = "NanoTags";
  /**
   * Maps tag id to child and is kept in step by add(BNanoTag) and remove(BNanoTag), as the host
   * calls added and removed only while the set is running (children decoded from a saved station
   * included). Children added otherwise are not indexed, so lookups by id, contains and updateTags
   * do not see them.
   */
  private final HashMap<Id, BNanoTag> tagsById = new HashMap<>();

  /**
   * Returns null on a wrong marker. Elements that BNanoTag.parse rejects are skipped. The new set
   * has no parent, so add writes no Niagara tags here; createNiagaraTags does that later.
   */
  public static BSetOfNanoTags parse(BNanoBaseComponent hostComponent, SerializableForm setOfTagsForm) {
    DataMarker marker = setOfTagsForm.marker;

    if (marker != DataMarker.SetOfTags) {
      LOGGER.severe(String.format("[BSetOfNanoTags.parse()]: Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.", DataMarker.SetOfTags, marker));
      return null;
    }

    // data[0] is the only data entry, as getSerializableForm writes it.
    BUInt64 ownerPersistentId = (BUInt64) setOfTagsForm.data[0];
    BSetOfNanoTags setOfNanoTags = new BSetOfNanoTags(ownerPersistentId);
    List<SerializableForm> tagForms = setOfTagsForm.elements.toSerializableForms();

    for (SerializableForm tagForm : tagForms) {
      BNanoTag nanoTag = BNanoTag.parse(hostComponent, tagForm);

      if (nanoTag != null) {
        setOfNanoTags.add(nanoTag);
      }
    }

    return setOfNanoTags;
  }

  /**
   * The owner is set to the host's persistent id so that createNiagaraTag's id check passes.
   * makeFromNiagaraTag throws IllegalArgumentException when the slot is not a tag.
   */
  public static BSetOfNanoTags make(BNanoBaseComponent hostComponent, Property slot) {
    BSetOfNanoTags nanoTags = new BSetOfNanoTags(hostComponent.getPersistentId());
    BNanoTag nanoTag = BNanoTag.makeFromNiagaraTag(hostComponent, slot);
    nanoTags.add(nanoTag);
    return nanoTags;
  }

  public static BSetOfNanoTags make(BNanoBaseComponent hostComponent, String slotName, BValue value) {
    BSetOfNanoTags nanoTags = new BSetOfNanoTags(hostComponent.getPersistentId());
    BNanoTag nanoTag = BNanoTag.makeFromNiagaraTag(hostComponent, slotName, value);
    nanoTags.add(nanoTag);
    return nanoTags;
  }

  public BSetOfNanoTags() {
  }

  public BSetOfNanoTags(BUInt64 ownerPersistentId) {
    // A null owner id is stored as ZERO.
    setOwnerPersistentId(ownerPersistentId != null ? ownerPersistentId : BUInt64.ZERO);
  }

  @Override
  public void added(Property property, Context context) {
    // Outside a station no indexing happens here, but add(BNanoTag) also puts into the index, so
    // tags added through it are found either way.
    if (!Sys.isStation()) {
      return;
    }

    BNanoTag tag = (BNanoTag) get(property);
    try {
      if (property.getType().is(BNanoTag.TYPE)) {
        tagsById.put(tag.getTagId(), tag);
      }
    }
    catch (IllegalArgumentException ignore) {
      LOGGER.severe("Tag with invalid Id cannot be added to " + getParent());
    }
  }

  @Override
  public void removed(Property property, BValue oldValue, Context context) {
    // The child has already left the set, so its id is read from oldValue.
    if (property.getType().is(BNanoTag.TYPE)) {
      tagsById.remove(((BNanoTag) oldValue).getTagId());
    }
  }

  /**
   * Writes children in slot order, so parse rebuilds them in the same order.
   */
  public SerializableForm getSerializableForm() {
    SerializableForm form = new SerializableForm(DataMarker.SetOfTags);
    form.data = new Object[]{getOwnerPersistentId()};
    form.elements = new SerializableCollection();

    for (int i = 0; i < length(); i++) {
      BNanoTag tag = getNanoTag(i);
      form.elements.Add(tag.getSerializableForm());
    }

    return form;
  }

  /**
   * Uses the parent as host and does not fail silently, so an unparented set throws
   * IllegalStateException on the first tag. With no tags, the cast of a null parent is skipped and
   * the final getParent call throws NullPointerException instead.
   */
  public void createNiagaraTags() {
    for (int i = 0; i < length(); ++i) {
      BNanoTag nanoTag = getNanoTag(i);
      createNiagaraTag(nanoTag, false);
    }
    ((BNanoBaseComponent) getParent()).tags();
  }

  /**
   * Same as the parent-based variant but against an explicit host, returning the host's tags
   * afterwards.
   */
  public Tags createNiagaraTags(BNanoBaseComponent hostComponent) {
    for (int i = 0; i < length(); ++i) {
      BNanoTag nanoTag = getNanoTag(i);
      createNiagaraTag(hostComponent, nanoTag);
    }
    return hostComponent.tags();
  }

  private void createNiagaraTag(BNanoTag nanoTag, boolean failSilent) {
    BNanoBaseComponent hostComponent = (BNanoBaseComponent) getParent();
    if (hostComponent != null) {
      createNiagaraTag(hostComponent, nanoTag);
    } else if (!failSilent) {
      throw new IllegalStateException("[BNanoTag.createNiagaraTag()]: Unable to create Niagara Tag: Host component must not be null");
    }
  }

  private Tag createNiagaraTag(BNanoBaseComponent hostComponent, BNanoTag nanoTag) {
    // The set may only write tags onto the host whose persistent id it records; any other host
    // gets IllegalStateException.
    if (getOwnerPersistentId().equals(hostComponent.getPersistentId())) {
      Id tagId = nanoTag.getTagId();
      Tag tag = new Tag(tagId, nanoTag.getTagValue().getValue().toDataValue());
      // An existing tag with this id is overwritten, not rejected; setTag still throws
      // IllegalArgumentException for a data-set slot or an incompatible value type.
      if (hostComponent.tags().contains(tagId)) {
        LOGGER.finer(String.format("Tag with Id '%s' already exists and will be overridden", tagId));
      }
      // For example, Nano flags 3 become USER_DEFINED_1 | READONLY | METADATA; METADATA is always
      // set, which is what isTag checks for.
      int niagaraFlags = BNanoTag.nanoToNiagaraFlags(nanoTag.getNanoFlags());
      BNanoTag.setTag(hostComponent, tag, niagaraFlags);
      return tag;
    }
    else {
      throw new IllegalStateException(String.format("[BNanoTag.createNiagaraTag(hostComponent)]: Host component persistent id does not match the SetOfTags", hostComponent.getPersistentId()));
    }
  }

  private void removeNiagaraTag(BNanoTag nanoTag) {
    BNanoBaseComponent hostComponent = (BNanoBaseComponent) getParent();
    if (hostComponent != null) {
      removeNiagaraTag(hostComponent, nanoTag);
    } else {
      throw new IllegalStateException("[BNanoTag.createNiagaraTag()]: Unable to remove Niagara Tag: Host component must not be null");
    }
  }

  private void removeNiagaraTag(BNanoBaseComponent hostComponent, BNanoTag nanoTag) {
    // The slot name is the escaped qualified name of the tag id; when no such slot exists nothing
    // is removed.
    BNanoTag.idToSlot(hostComponent, nanoTag.getTagId()).ifPresent(slot -> hostComponent.remove(slot.asProperty(), Context.decoding));
  }

  /**
   * Replaces the tags of this set with the given tags: changed and new tags are copied in,
   * tags missing from {@code newTags} are removed. A {@code null} argument removes all tags.
   */
  public void updateTags(BSetOfNanoTags newTags) {
    BNanoBaseComponent hostComponent = (BNanoBaseComponent) getParent();
    if (hostComponent == null) {
      throw new IllegalStateException("BSetOfNanoTags is not parented");
    }

    // A null argument removes every tag. The removal pass iterates over a copy of tagsById because
    // each remove updates the map.
    if (newTags != null) {
      setOwnerPersistentId(newTags.getOwnerPersistentId());
      // Tags are matched by id. A tag that is not equivalent is replaced by removing the old child
      // and adding a copy, and the copy leaves the argument's child in place in newTags.
      for (int i = 0; i < newTags.length(); ++i) {
        BNanoTag newTag = newTags.getNanoTag(i);
        BNanoTag matchingExistingTag = getNanoTag(newTag.getTagId());
        if (matchingExistingTag != null) {
          if (!matchingExistingTag.equivalent(newTag)) {
            remove(matchingExistingTag);
            BNanoTag unparentedNewTag = (BNanoTag) newTag.newCopy();
            add(unparentedNewTag);
          }
        } else {
          BNanoTag unparentedNewTag = (BNanoTag) newTag.newCopy();
          add(unparentedNewTag);
        }
      }

      ((HashMap<Id, BNanoTag>) tagsById.clone()).entrySet().stream().filter((entry) -> !newTags.contains(entry.getKey())).forEach((entry) -> remove(entry.getValue()));
    } else {
      ((HashMap<Id, BNanoTag>) tagsById.clone()).forEach((key, value) -> remove(value));
    }
  }

  /**
   * A null name lets the vector choose a unique slot name. A second tag with the same id replaces
   * the first one's index entry, while both stay children.
   */
  public Property add(BNanoTag nanoTag) {
    Property p = add(null, nanoTag);
    tagsById.put(nanoTag.getTagId(), nanoTag);
    // Fails silently, so adding to an unparented set, as parse does, creates no Niagara tag.
    createNiagaraTag(nanoTag, true);
    return p;
  }

  /**
   * Removes the tag from this set and the matching Niagara tag from the host component.
   *
   * @param nanoTag the tag to remove
   */
  public void remove(BNanoTag nanoTag) {
    // The index entry is dropped with the child. The host's tag slot is removed afterwards, and
    // that step throws IllegalStateException when the set has no parent.
    if (nanoTag != null) {
      super.remove(nanoTag);
      tagsById.remove(nanoTag.getTagId());
    }
    removeNiagaraTag(nanoTag);
  }

  /**
   * Counts dynamic slots only, so ownerPersistentId is never counted as a tag.
   */
  public int length() {
    return getDynamicPropertiesArray().length;
  }

  private Property getItemProperty(int index) {
    return getDynamicPropertiesArray()[index];
  }

  public String getNanoTagType(Id niagaraId) {
    BNanoTag foundTag = getNanoTag(niagaraId);

    if (foundTag != null) {
      return foundTag.getTagValue().getTagType();
    }

    return null;
  }

  /**
   * Indexes follow dynamic slot order; an index outside 0 to length() - 1 throws
   * ArrayIndexOutOfBoundsException.
   */
  public BNanoTag getNanoTag(int index) {
    return (BNanoTag) get(getDynamicPropertiesArray()[index]);
  }

  /**
   * Reads the id index only; returns null when the id is absent.
   */
  public BNanoTag getNanoTag(Id niagaraTagId) {
    return tagsById.get(niagaraTagId);
  }

  public boolean contains(Id niagaraTagId) {
    return getNanoTag(niagaraTagId) != null;
  }

  @Override
  public boolean isChildLegal(BComponent child) {
    // Only BNanoTag children are allowed, which makes the casts in added, getNanoTag and removed
    // hold.
    return child instanceof BNanoTag;
  }

  @Override
  public boolean isParentLegal(BComponent parent) {
    // The set may only sit under a BNanoBaseComponent, which the casts of getParent rely on.
    return parent instanceof BNanoBaseComponent;
  }

  @Override
  public String toString(Context context) {
    // Produces the owner id, the vector's own text in brackets, then the tags joined by commas in
    // braces.
    StringBuilder sb = new StringBuilder(getOwnerPersistentId().toString(context)).append("[").append(super.toString(context)).append("]{");
    for (int i = 0; i < length(); ++i) {
      sb.append(getNanoTag(i).toString(context));
      if (i != length() - 1) {
        sb.append(",");
      }
    }
    sb.append("}");
    return sb.toString();
  }

  public boolean isEmpty() {
    return length() == 0;
  }
}
