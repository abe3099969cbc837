// Stand-in for Flutter's standard message codec (no registry serves it), own code: type bytes 128 and up
// are a subclass's.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PlatformMessageCodec {
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, LONG = 4, STRING = 7, LIST = 12;

    public void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null || value instanceof Boolean) {
            stream.write(value == null ? NULL : (Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Long) {
            stream.write(LONG);
            stream.writeBytes(ByteBuffer.allocate(8).putLong((Long) value).array());
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            // Sizes are fixed four-byte big-endian ints here; Flutter's codec writes a compact
            // size of one, three or five bytes.
            stream.writeBytes(ByteBuffer.allocate(5).put(STRING).putInt(bytes.length).array());
            stream.writeBytes(bytes);
        } else if (value instanceof List) {
            stream.writeBytes(ByteBuffer.allocate(5).put(LIST).putInt(((List<?>) value).size()).array());
            for (Object element : (List<?>) value) {
                writeValue(stream, element);
            }
        } else {
            // Integers, doubles, maps and byte arrays throw here, though Flutter's codec writes
            // them.
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    public final Object readValue(ByteBuffer buffer) {
        return readValueOfType(buffer.get(), buffer);
    }

    public Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case NULL:
                return null;
            case TRUE:
            case FALSE:
                return type == TRUE;
            case LONG:
                return buffer.getLong();
            case STRING:
                byte[] bytes = new byte[buffer.getInt()];
                buffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            case LIST:
                List<Object> list = new ArrayList<>();
                for (int size = buffer.getInt(); list.size() < size; ) {
                    list.add(readValue(buffer));
                }
                return list;
            default:
                throw new IllegalArgumentException("Message corrupted: type " + type);
        }
    }
}
