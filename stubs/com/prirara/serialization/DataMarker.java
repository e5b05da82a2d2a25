// Stand-in for the controller maker's serialization library: the record type tag of a form.
package com.prirara.serialization;

/** One canonical instance per byte value (compare with ==); named constants for the markers the link uses (frame format: FormCodec). */
public final class DataMarker
{
  private static final DataMarker[] CACHE = new DataMarker[256];
  static
  {
    for( int i = 0; i < 256; i++ ) CACHE[i] = new DataMarker((byte) i);
  }

  public static final DataMarker Request = named(0x52, "Request");
  public static final DataMarker Response = named(0x72, "Response");
  public static final DataMarker Library = named(0x4C, "Library");
  public static final DataMarker ComponentSchema = named(0x2C, "ComponentSchema");
  public static final DataMarker ComponentSchemaInst = named(0x2E, "ComponentSchemaInst");
  public static final DataMarker SlotSchema = named(0x2D, "SlotSchema");
  public static final DataMarker Instance = named(0x49, "Instance");
  public static final DataMarker Poll = named(0x50, "Poll");
  public static final DataMarker SlotsValues = named(0x47, "SlotsValues");
  public static final DataMarker SlotsMeta = named(0x5C, "SlotsMeta");
  public static final DataMarker SlotMeta = named(0x5D, "SlotMeta");
  public static final DataMarker DynamicChoiceRange = named(0xCC, "DynamicChoiceRange");
  public static final DataMarker CustomUserData = named(0xFE, "CustomUserData");
  public static final DataMarker SetOfTags = named(0x73, "SetOfTags");
  public static final DataMarker Tag = named(0x74, "Tag");
  public static final DataMarker TagValue = named(0x76, "TagValue");
  public static final DataMarker ExistingLink = named(0x44, "ExistingLink");
  public static final DataMarker Removed = named(0x58, "Removed");

  private final byte value;
  private String name;

  private DataMarker(byte value) { this.value = value; }

  private static DataMarker named(int b, String name)
  {
    DataMarker m = of(b);
    m.name = name;
    return m;
  }

  /** The canonical marker for the low 8 bits of b. */
  public static DataMarker of(int b) { return CACHE[b & 0xFF]; }

  /** The wire byte, signed (0xCC reads as -52). */
  public byte getValue() { return value; }

  @Override
  public String toString()
  {
    String hex = String.format("0x%02X", value & 0xFF);
    return name == null ? hex : name + "(" + hex + ")";
  }
}
