// Stand-in for the controller maker's serialization library: the byte codec and message framing.
// Frame (big-endian): u32 length, then a form = marker byte, u16 count and tagged data items, u16 count and
// child forms. Item tags: 0 null, 1 byte, 2 short, 3 int, 4 long, 5 double, 6 bool (1 byte), 7 string
// (u32 length, UTF-8), 8 array (u16 count, items), 9 uint64, 10 bytes (u32 length), 11 a form.
package com.prirara.serialization;

import com.prirara.nE2Link.datatypes.BUInt64;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.baja.nre.util.Array;

public final class FormCodec
{
  /** Largest accepted frame (bytes). */
  public static final int MAX_FRAME = 64 << 20;

  private FormCodec() {}

  public static byte[] encode(SerializableForm form)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try
    {
      writeForm(new DataOutputStream(bytes), form);
    }
    catch( IOException e ) { throw new UncheckedIOException(e); }
    return bytes.toByteArray();
  }

  /** Decodes one form; trailing bytes are an error. */
  public static SerializableForm decode(byte[] bytes) throws IOException
  {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
    SerializableForm form = readForm(in);
    if( in.available() > 0 ) throw new IOException("trailing bytes after form: " + in.available());
    return form;
  }

  /** Writes one frame: u32 length, then the encoded form. */
  public static void write(OutputStream out, SerializableForm form) throws IOException
  {
    byte[] body = encode(form);
    DataOutputStream d = new DataOutputStream(out);
    d.writeInt(body.length);
    d.write(body);
    d.flush();
  }

  /** Reads one frame; EOFException when the stream ends (also between frames). */
  public static SerializableForm read(InputStream in) throws IOException
  {
    DataInputStream d = new DataInputStream(in);
    int n = d.readInt();
    if( n < 0 || n > MAX_FRAME ) throw new IOException("bad frame length " + n);
    byte[] body = new byte[n];
    d.readFully(body);
    return decode(body);
  }

  private static void writeForm(DataOutputStream out, SerializableForm form) throws IOException
  {
    if( form.marker == null ) throw new IllegalArgumentException("form without marker");
    out.writeByte(form.marker.getValue());
    Object[] data = form.data == null ? new Object[0] : form.data;
    out.writeShort(u16(data.length));
    for( Object item : data ) writeItem(out, item);
    List<SerializableForm> children = form.elements == null ? List.of() : form.elements.toSerializableForms();
    out.writeShort(u16(children.size()));
    for( SerializableForm child : children ) writeForm(out, child);
  }

  private static void writeItem(DataOutputStream out, Object v) throws IOException
  {
    if( v == null ) out.writeByte(0);
    else if( v instanceof Byte ) { out.writeByte(1); out.writeByte((Byte) v); }
    else if( v instanceof Short ) { out.writeByte(2); out.writeShort((Short) v); }
    else if( v instanceof Integer ) { out.writeByte(3); out.writeInt((Integer) v); }
    else if( v instanceof Long ) { out.writeByte(4); out.writeLong((Long) v); }
    else if( v instanceof Double ) { out.writeByte(5); out.writeDouble((Double) v); }
    else if( v instanceof Boolean ) { out.writeByte(6); out.writeByte((Boolean) v ? 1 : 0); }
    else if( v instanceof String )
    {
      byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
      out.writeByte(7); out.writeInt(b.length); out.write(b);
    }
    else if( v instanceof Array )
    {
      Array<?> a = (Array<?>) v;
      out.writeByte(8); out.writeShort(u16(a.size()));
      for( int i = 0; i < a.size(); i++ ) writeItem(out, a.get(i));
    }
    else if( v instanceof BUInt64 ) { out.writeByte(9); out.writeLong(((BUInt64) v).getLong()); }
    else if( v instanceof byte[] )
    {
      byte[] b = (byte[]) v;
      out.writeByte(10); out.writeInt(b.length); out.write(b);
    }
    else if( v instanceof SerializableForm ) { out.writeByte(11); writeForm(out, (SerializableForm) v); }
    else throw new IllegalArgumentException("unsupported item class " + v.getClass().getName());
  }

  private static SerializableForm readForm(DataInputStream in) throws IOException
  {
    DataMarker marker = DataMarker.of(in.readUnsignedByte());
    Object[] data = new Object[in.readUnsignedShort()];
    for( int i = 0; i < data.length; i++ ) data[i] = readItem(in);
    SerializableCollection elements = new SerializableCollection();
    for( int n = in.readUnsignedShort(); n > 0; n-- ) elements.Add(readForm(in));
    return new SerializableForm(marker, data, elements);
  }

  private static Object readItem(DataInputStream in) throws IOException
  {
    int tag = in.readUnsignedByte();
    switch( tag )
    {
      case 0: return null;
      case 1: return in.readByte();
      case 2: return in.readShort();
      case 3: return in.readInt();
      case 4: return in.readLong();
      case 5: return in.readDouble();
      case 6: return in.readByte() != 0;
      case 7: return new String(bytes(in, in.readInt()), StandardCharsets.UTF_8);
      case 8:
        Array<Object> a = new Array<>();
        for( int n = in.readUnsignedShort(); n > 0; n-- ) a.add(readItem(in));
        return a;
      case 9: return BUInt64.make(in.readLong());
      case 10: return bytes(in, in.readInt());
      case 11: return readForm(in);
      default: throw new IOException("unknown item tag " + tag);
    }
  }

  private static byte[] bytes(DataInputStream in, int n) throws IOException
  {
    if( n < 0 || n > MAX_FRAME ) throw new IOException("bad length " + n);
    byte[] b = new byte[n];
    in.readFully(b);
    return b;
  }

  private static int u16(int n)
  {
    if( n > 0xFFFF ) throw new IllegalArgumentException("count over 65535: " + n);
    return n;
  }
}
