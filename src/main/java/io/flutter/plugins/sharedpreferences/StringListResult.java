/*
 * Pairs a JSON-encoded string with its lookup type; toList puts the string first and the type
 * second, the order the codec's tag 131 reader expects.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.Arrays;
import java.util.List;

public final class StringListResult {
   private final String jsonEncodedValue;
   private final StringListLookupResultType type;

   public StringListResult(String jsonEncodedValue, StringListLookupResultType type) {
      this.jsonEncodedValue = jsonEncodedValue;
      this.type = type;
   }

   public final List<Object> toList() {
      return Arrays.asList(jsonEncodedValue, type);
   }
}
