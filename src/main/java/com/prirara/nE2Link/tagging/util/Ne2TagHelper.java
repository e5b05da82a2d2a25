/*
 * Answers a single question: which nano tag type a component's tag has in its set of nano tags.
 */
package com.prirara.nE2Link.tagging.util;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;

import javax.baja.tag.Id;

/**
 * Lookups in the nano tag dictionary of a component: the tags the controller gave it.
 */
public class Ne2TagHelper
{
  /**
   * @return the nano tag type of that tag on the component, or null when it is not a nano tag.
   */
  public static String getNanoTagTypeFromDictionary(BNanoBaseComponent hostComponent, Id tagId)
  {
    // Only the first BSetOfNanoTags child is consulted; any further sets are ignored.
    BSetOfNanoTags[] sets = hostComponent.getChildren(BSetOfNanoTags.class);
    // A component without such a child gives null, so callers fall back to typing the tag by its
    // value.
    return sets.length == 0 ? null : sets[0].getNanoTagType(tagId);
  }
}
