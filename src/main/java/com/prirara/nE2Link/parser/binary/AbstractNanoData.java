/*
 * Keeps, for every parsed controller record, the form it was parsed from. Subclasses read their
 * own fields out of that form in their constructors and log through the shared module logger.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.SerializableForm;

import java.util.logging.Logger;

/**
 * Base of the records read from the controller: keeps the form it was read from.
 */
public abstract class AbstractNanoData
{
  protected static final Logger LOGGER = Logger.getLogger("nE2Link");

  protected final SerializableForm serializableForm;

  protected AbstractNanoData(SerializableForm serializableForm)
  {
    this.serializableForm = serializableForm;
  }
}
