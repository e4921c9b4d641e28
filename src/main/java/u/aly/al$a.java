package u.aly;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes al field by field; field 5 is required on read, and the others are flagged as
 * set only when they arrive with the expected type.
 */
class al$a extends di<al> {

    @Override
    public void a(cy protocol, al struct) throws cf {
        // Reads field headers until a header of type 0 ends the struct.
        protocol.j();
        while (true) {
            ct schemeField = protocol.l();
            if (schemeField.b == (byte) 0) {
                break;
            }
            switch (schemeField.c) {
                case (short) 1:
                    // A field id with the wrong type code is skipped rather than read, so its set
                    // flag stays false.
                    if (schemeField.b != (byte) 10) {
                        db.a(protocol, schemeField.b);
                        break;
                    } else {
                        struct.a = protocol.x();
                        struct.a(true);
                        break;
                    }
                case (short) 2:
                    if (schemeField.b != (byte) 11) {
                        db.a(protocol, schemeField.b);
                        break;
                    } else {
                        struct.b = protocol.z();
                        struct.b(true);
                        break;
                    }
                case (short) 3:
                    if (schemeField.b != (byte) 13) {
                        db.a(protocol, schemeField.b);
                        break;
                    } else {
                        cv map = protocol.n();
                        // Capacity is twice the entry count to avoid rehashing while filling.
                        struct.c = new HashMap<>(map.c * 2);
                        for (int i = 0; i < map.c; i++) {
                            String key = protocol.z();
                            String value = protocol.z();
                            struct.c.put(key, value);
                        }
                        protocol.o();
                        struct.c(true);
                        break;
                    }
                case (short) 4:
                    if (schemeField.b != (byte) 10) {
                        db.a(protocol, schemeField.b);
                        break;
                    } else {
                        struct.d = protocol.x();
                        struct.d(true);
                        break;
                    }
                case (short) 5:
                    if (schemeField.b != (byte) 8) {
                        db.a(protocol, schemeField.b);
                        break;
                    } else {
                        struct.e_2 = protocol.w();
                        struct.e(true);
                        break;
                    }
                default:
                    db.a(protocol, schemeField.b);
                    break;
            }
            // Every field, read or skipped, ends with this call before the next header.
            protocol.m();
        }
        protocol.k();
        // Only field 5 is checked; if it was absent the read fails even when every other field
        // arrived.
        if (struct.s()) {
            struct.t();
            return;
        }
        throw new cz("Required field 'ts' was not found in serialized data! Struct: " + toString());
    }

    @Override
    public void b(cy protocol, al struct) throws cz {
        struct.t();
        // Field 1 is always written; fields 2 and 3 only when not null, fields 4 and 5 only when
        // flagged set.
        protocol.a(al.g);
        protocol.a(al.h);
        protocol.a(struct.a);
        protocol.c();
        if (struct.b != null) {
            protocol.a(al.i);
            protocol.a(struct.b);
            protocol.c();
        }
        if (struct.c != null) {
            protocol.a(al.j);
            // Key and value type code 11 match what the reader expects for field 3.
            protocol.a(new cv((byte) 11, (byte) 11, struct.c.size()));
            for (Map.Entry<String, String> entry : struct.c.entrySet()) {
                protocol.a(entry.getKey());
                protocol.a(entry.getValue());
            }
            protocol.e();
            protocol.c();
        }
        if (struct.p()) {
            protocol.a(al.k);
            protocol.a(struct.d);
            protocol.c();
        }
        if (struct.s()) {
            protocol.a(al.l);
            protocol.a(struct.e_2);
            protocol.c();
        }
        protocol.d();
        protocol.b();
    }
}
