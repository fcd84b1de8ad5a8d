package app.link.internal;

import kotlin.collections.ArraysKt;

import org.jetbrains.annotations.NotNull;

// Reads varints from protobuf-encoded bytes and skips fields by wire type.
public final class ProtoReader {
   // The protobuf-encoded bytes being read.
   @NotNull
   public final byte[] data;
   // The current read position in the byte array.
   public int pos;

   public ProtoReader(@NotNull byte[] data) {
      this.data = data;
   }

   // Reads a base-128 varint at the current position and advances past it.
   public final long readVarint() {
      int shift = 0;
      long result = 0L;

      while(true) {
         // Reading past the end throws, so truncated input fails here; the sign-extended byte is
         // masked before use.
         long b = this.data[this.pos++];
         // Example: bytes 0xAC 0x02 give 0x2C | (2 << 7) = 300.
         result |= (b & 127L) << shift;
         if ((b & 128L) == 0L) {
            return result;
         }

         shift += 7;
      }
   }

   // Skips over a field value of the given wire type.
   public final void skipField(int wireType) {
      switch (wireType) {
         case 0:
            this.readVarint();
            break;
         case 1:
            // Fixed widths: 8 bytes for wire type 1 and 4 for wire type 5; the bounds are checked
            // only by the next read.
            this.pos += 8;
            break;
         case 2:
            int len = (int)this.readVarint();
            // The discarded copy still throws if the length runs past the end of the data.
            ArraysKt.copyOfRange(this.data, this.pos, this.pos + len);
            this.pos += len;
            break;
         case 5:
            this.pos += 4;
            break;
         default:
            throw new IllegalStateException("Unsupported protobuf wire type: " + wireType);
      }

   }
}
