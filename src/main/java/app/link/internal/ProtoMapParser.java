/*
 * Turns a protobuf byte array into an ordered map from string keys to Boolean or String values,
 * using ProtoReader for varints and skipping. Three nested loops walk the top-level message, each
 * map entry and each entry's value message. Every nested message gets its own ProtoReader over a
 * copied byte range, while the enclosing reader's pos is moved past that range by hand.
 * Unrecognised fields are skipped by wire type.
 */
package app.link.internal;

import java.util.LinkedHashMap;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Parses protobuf-encoded map entries into a map.
 *
 * - Each top-level field 1 is an entry with a string key (field 1) and a value message (field 2).
 * - In the value message, field 1 is read as a boolean and field 5 as a string; other fields are skipped.
 * - Entries without a key or value are left out.
 */
public abstract class ProtoMapParser {
   /**
    * An empty array gives an empty map; a truncated varint or a length running past the data
    * throws instead of returning a partial map.
    */
   @NotNull
   public static final LinkedHashMap parseProtoMap(@NotNull byte[] protoBytes) {
      LinkedHashMap result = new LinkedHashMap();
      ProtoReader reader = new ProtoReader(protoBytes);
      while (reader.pos < reader.data.length) {
         long tag = reader.readVarint();
         // Example: tag byte 0x0A is 10, giving field 10 >>> 3 = 1 and wire type 10 & 7 = 2, the
         // entry case; 0x12 is 18, giving field 2, wire type 2.
         int fieldNumber = (int) (tag >>> 3);
         int wireType = (int) (tag & 7L);
         if (fieldNumber == 1 && wireType == 2) {
            int entryLength = (int) reader.readVarint();
            byte[] entryBytes = ArraysKt.copyOfRange(reader.data, reader.pos, reader.pos + entryLength);
            reader.pos += entryLength;
            ProtoReader entryReader = new ProtoReader(entryBytes);
            // Reset for each entry, so nothing carries over from the previous one.
            String key = null;
            Object value = null;
            // Within one entry a repeated key or value field overwrites the earlier one.
            entries: while (entryReader.pos < entryReader.data.length) {
               long entryTag = entryReader.readVarint();
               int entryField = (int) (entryTag >>> 3);
               int entryWireType = (int) (entryTag & 7L);
               if (entryField == 1 && entryWireType == 2) {
                  int keyLength = (int) entryReader.readVarint();
                  byte[] keyBytes = ArraysKt.copyOfRange(entryReader.data, entryReader.pos, entryReader.pos + keyLength);
                  entryReader.pos += keyLength;
                  key = StringsKt.decodeToString(keyBytes);
                  continue;
               }
               if (entryField == 2 && entryWireType == 2) {
                  int valueLength = (int) entryReader.readVarint();
                  byte[] valueBytes = ArraysKt.copyOfRange(entryReader.data, entryReader.pos, entryReader.pos + valueLength);
                  entryReader.pos += valueLength;
                  ProtoReader valueReader = new ProtoReader(valueBytes);
                  // The first boolean or string field found becomes the value.
                  while (valueReader.pos < valueReader.data.length) {
                     // Example: value tag 0x08 is field 1, wire type 0, read as a boolean; 0x2A is
                     // field 5, wire type 2, read as a string.
                     long valueTag = valueReader.readVarint();
                     int valueField = (int) (valueTag >>> 3);
                     int valueWireType = (int) (valueTag & 7L);
                     if (valueField != 1) {
                        if (valueField != 5) {
                           valueReader.skipField(valueWireType);
                           continue;
                        }
                        int stringLength = (int) valueReader.readVarint();
                        byte[] stringBytes = ArraysKt.copyOfRange(valueReader.data, valueReader.pos, valueReader.pos + stringLength);
                        valueReader.pos += stringLength;
                        value = StringsKt.decodeToString(stringBytes);
                        // Jumping to the entries label stops reading this value message, so its
                        // later fields are ignored.
                        continue entries;
                     }
                     // Any non-zero varint gives true, zero gives false.
                     value = valueReader.readVarint() != 0L;
                     continue entries;
                  }
                  // A value message with neither field clears any value set by an earlier field 2
                  // in the same entry.
                  value = null;
                  continue;
               }
               entryReader.skipField(entryWireType);
            }
            if (key != null && value != null) {
               // A key seen in an earlier entry keeps its first position in the map but takes the
               // latest value.
               result.put(key, value);
            }
            continue;
         }
         reader.skipField(wireType);
      }
      return result;
   }
}
