/*
 * Extends the platform message codec with three custom types, each written as a marker byte
 * followed by its value and decoded by the matching tag in readValueOfType; other values and tags
 * go to the standard codec.
 */
package io.flutter.plugins.sharedpreferences;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.PlatformMessageCodec;

public abstract class PigeonCodec extends PlatformMessageCodec {

   @Override
   public final Object readValueOfType(byte tag, ByteBuffer byteBuffer) {
      // The tag is a signed byte, so the marker written as 129 is read as -127, 130 as -126 and
      // 131 as -125.
      if (tag == -127) {
         Long raw = (Long) readValue(byteBuffer);
         if (raw == null) {
            return null;
         }
         // The enum travels as a Long raw value and is narrowed to int for ofRaw.
         return StringListLookupResultType.Companion.ofRaw((int) raw.longValue());
      } else if (tag == -126) {
         Object value = readValue(byteBuffer);
         List list = value instanceof List ? (List) value : null;
         if (list == null) {
            return null;
         }
         // Field order is fileName then useDataStore, so the list written by toList must keep that
         // order.
         String fileName = (String) list.get(0);
         boolean useDataStore = ((Boolean) list.get(1)).booleanValue();
         return new SharedPreferencesPigeonOptions(fileName, useDataStore);
      } else if (tag == -125) {
         Object value = readValue(byteBuffer);
         List list = value instanceof List ? (List) value : null;
         if (list == null) {
            return null;
         }
         String jsonEncodedValue = (String) list.get(0);
         // The second element was already decoded through tag -127, so it arrives as the enum, not
         // its raw number.
         StringListLookupResultType type = (StringListLookupResultType) list.get(1);
         return new StringListResult(jsonEncodedValue, type);
      } else {
         return super.readValueOfType(tag, byteBuffer);
      }
   }

   @Override
   public final void writeValue(ByteArrayOutputStream byteArrayOutputStream, Object value) {
      if (value instanceof StringListLookupResultType) {
         byteArrayOutputStream.write(129);
         this.writeValue(byteArrayOutputStream, (long) ((StringListLookupResultType) value).getRaw());
      } else if (value instanceof SharedPreferencesPigeonOptions) {
         byteArrayOutputStream.write(130);
         this.writeValue(byteArrayOutputStream, ((SharedPreferencesPigeonOptions) value).toList());
      } else if (value instanceof StringListResult) {
         byteArrayOutputStream.write(131);
         this.writeValue(byteArrayOutputStream, ((StringListResult) value).toList());
      } else {
         super.writeValue(byteArrayOutputStream, value);
      }
   }
}
