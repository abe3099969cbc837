/*
 * Holds a preferences file name and a data-store flag; toList gives them in the order the codec's
 * tag 130 reader takes them, name first.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.Arrays;
import java.util.List;

public final class SharedPreferencesPigeonOptions {
   private final String fileName;
   private final boolean useDataStore;

   public SharedPreferencesPigeonOptions(String fileName, boolean useDataStore) {
      this.fileName = fileName;
      this.useDataStore = useDataStore;
   }

   public final List<Object> toList() {
      return Arrays.asList(fileName, useDataStore);
   }
}
