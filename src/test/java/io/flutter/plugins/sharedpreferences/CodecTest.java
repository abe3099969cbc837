/*
 * Round-trips the pigeon types, mixed with plain values, through PigeonCodec over the stub base
 * codec, comparing toList output because the types define no equals. Also checks how unknown raw
 * values and type bytes are handled.
 */
package io.flutter.plugins.sharedpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CodecTest {
    /**
     * PigeonCodec is abstract, so an empty anonymous subclass is used.
     */
    private final PigeonCodec codec = new PigeonCodec() {};

    private Object read(byte[] bytes) {
        return codec.readValue(ByteBuffer.wrap(bytes));
    }

    @Test
    public void writesAndReadsBackThePigeonTypes() {
        StringListResult result = new StringListResult("[\"x\",\"y\"]", StringListLookupResultType.JSON_ENCODED);
        SharedPreferencesPigeonOptions options = new SharedPreferencesPigeonOptions("prefs", true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.writeValue(out, Arrays.asList(result, "s", 7L, null, options));
        List<?> back = (List<?>) read(out.toByteArray());
        assertEquals(result.toList(), ((StringListResult) back.get(0)).toList());
        assertEquals(Arrays.asList("s", 7L, null), back.subList(1, 4));
        assertEquals(options.toList(), ((SharedPreferencesPigeonOptions) back.get(4)).toList());
    }

    @Test
    public void unknownRawValuesAndTypes() {
        assertNull(StringListLookupResultType.Companion.ofRaw(7));
        // Tag 129, then type byte 4 and an eight-byte big-endian long 7: ofRaw(7) finds no
        // constant, so the read gives null.
        assertNull(read(new byte[] {(byte) 129, 4, 0, 0, 0, 0, 0, 0, 0, 7}));
        // Type byte 100 is known to neither codec, so the base codec throws.
        assertThrows(IllegalArgumentException.class, () -> read(new byte[] {100}));
    }
}
