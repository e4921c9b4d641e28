package u.aly;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes ao; field 5 must be present on read and is always written.
 */
class ao$a extends di<ao> {

    @Override
    public void a(cy protocol, ao struct) throws cf {
        protocol.j();
        while (true) {
            ct schemeField = protocol.l();
            // A header of type 0 ends the struct; any other header starts a field to read or skip.
            if (schemeField.b != (byte) 0) {
                switch (schemeField.c) {
                    case (short) 1:
                        if (schemeField.b != (byte) 11) {
                            db.a(protocol, schemeField.b);
                            break;
                        } else {
                            struct.a = protocol.z();
                            struct.a(true);
                            break;
                        }
                    case (short) 2:
                        if (schemeField.b != (byte) 13) {
                            db.a(protocol, schemeField.b);
                            break;
                        } else {
                            cv map = protocol.n();
                            // Capacity is twice the entry count; each value is an az that reads
                            // its own fields.
                            struct.b = new HashMap<>(map.c * 2);
                            for (int i = 0; i < map.c; i++) {
                                String key = protocol.z();
                                az value = new az();
                                value.a(protocol);
                                struct.b.put(key, value);
                            }
                            protocol.o();
                            struct.b(true);
                            break;
                        }
                    case (short) 3:
                        if (schemeField.b != (byte) 10) {
                            db.a(protocol, schemeField.b);
                            break;
                        } else {
                            struct.c = protocol.x();
                            struct.c(true);
                            break;
                        }
                    case (short) 4:
                        if (schemeField.b != (byte) 8) {
                            db.a(protocol, schemeField.b);
                            break;
                        } else {
                            struct.d = protocol.w();
                            struct.d(true);
                            break;
                        }
                    case (short) 5:
                        if (schemeField.b != (byte) 10) {
                            db.a(protocol, schemeField.b);
                            break;
                        } else {
                            struct.e_2 = protocol.x();
                            struct.e(true);
                            break;
                        }
                    default:
                        db.a(protocol, schemeField.b);
                        break;
                }
                protocol.m();
            } else {
                protocol.k();
                // Only the field 5 flag is checked before the struct is accepted.
                if (struct.s()) {
                    struct.t();
                    return;
                }
                throw new cz("Required field 'ts' was not found in serialized data! Struct: " + toString());
            }
        }
    }

    @Override
    public void b(cy protocol, ao struct) throws cz {
        struct.t();
        protocol.a(ao.g);
        if (struct.a != null) {
            protocol.a(ao.h);
            protocol.a(struct.a);
            protocol.c();
        }
        if (struct.b != null) {
            protocol.a(ao.i);
            // Value type code 12 marks a nested struct; each az writes itself.
            protocol.a(new cv((byte) 11, (byte) 12, struct.b.size()));
            for (Map.Entry<String, az> entry : struct.b.entrySet()) {
                protocol.a(entry.getKey());
                entry.getValue().b(protocol);
            }
            protocol.e();
            protocol.c();
        }
        if (struct.m()) {
            protocol.a(ao.j);
            protocol.a(struct.c);
            protocol.c();
        }
        if (struct.p()) {
            protocol.a(ao.k);
            protocol.a(struct.d);
            protocol.c();
        }
        // Written with no set check, to match the read side that requires it.
        protocol.a(ao.l);
        protocol.a(struct.e_2);
        protocol.c();
        protocol.d();
        protocol.b();
    }
}
