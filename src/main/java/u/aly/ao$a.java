/*
 * Reads and writes an ao struct over a Thrift TProtocol. Reading fills fields by id: 1 as STRING,
 * 2 as a map from string keys to az values, 3 as I64, 4 as I32 and 5 as I64. After each field it
 * calls the struct's same-named method with true, and it skips headers of unexpected type or
 * unknown id. Each map value is a fresh az that reads itself from the same protocol with
 * a(protocol), and on writing each az writes itself with b(protocol), so the map's bytes depend on
 * az's own code. A read ends only through the STOP branch, which returns when struct.s() is true
 * and throws otherwise.
 */
package u.aly;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

class ao$a extends di<ao> {

    /**
     * The STOP test sits inside the loop and the loop has no break, so the else branch is the only
     * exit, by return or by throw.
     */
    @Override
    public void a(TProtocol protocol, ao struct) throws TException {
        protocol.readStructBegin();
        while (true) {
            TField schemeField = protocol.readFieldBegin();
            // A STOP header ends the struct; any other header starts a field to read or skip.
            if (schemeField.type != TType.STOP) {
                switch (schemeField.id) {
                    case (short) 1:
                        // A mismatched type on a known id is skipped, so the next header is read
                        // from the right place.
                        if (schemeField.type != TType.STRING) {
                            TProtocolUtil.skip(protocol, schemeField.type);
                            break;
                        } else {
                            struct.a = protocol.readString();
                            struct.a(true);
                            break;
                        }
                    case (short) 2:
                        if (schemeField.type != TType.MAP) {
                            TProtocolUtil.skip(protocol, schemeField.type);
                            break;
                        } else {
                            TMap map = protocol.readMapBegin();
                            // Sized at twice the entry count so HashMap does not resize while the
                            // loop fills it.
                            struct.b = new HashMap<>(map.size * 2);
                            for (int i = 0; i < map.size; i++) {
                                String key = protocol.readString();
                                // Each value starts as a new az and reads its own fields; each key
                                // is read as a string first.
                                az value = new az();
                                value.a(protocol);
                                struct.b.put(key, value);
                            }
                            protocol.readMapEnd();
                            struct.b(true);
                            break;
                        }
                    case (short) 3:
                        if (schemeField.type != TType.I64) {
                            TProtocolUtil.skip(protocol, schemeField.type);
                            break;
                        } else {
                            struct.c = protocol.readI64();
                            struct.c(true);
                            break;
                        }
                    case (short) 4:
                        if (schemeField.type != TType.I32) {
                            TProtocolUtil.skip(protocol, schemeField.type);
                            break;
                        } else {
                            struct.d = protocol.readI32();
                            struct.d(true);
                            break;
                        }
                    case (short) 5:
                        if (schemeField.type != TType.I64) {
                            TProtocolUtil.skip(protocol, schemeField.type);
                            break;
                        } else {
                            struct.e_2 = protocol.readI64();
                            struct.e(true);
                            break;
                        }
                    // Unknown ids are skipped, so extra fields in the data are ignored.
                    default:
                        TProtocolUtil.skip(protocol, schemeField.type);
                        break;
                }
                protocol.readFieldEnd();
            } else {
                protocol.readStructEnd();
                // If struct.s() is false, the exception is thrown only after the whole struct has
                // been consumed.
                if (struct.s()) {
                    struct.t();
                    return;
                }
                throw new TProtocolException("Required field 'ts' was not found in serialized data! Struct: " + toString());
            }
        }
    }

    @Override
    public void b(TProtocol protocol, ao struct) throws TException {
        // struct.t() runs before the first header is written, as it does at the end of a
        // successful read.
        struct.t();
        protocol.writeStructBegin(ao.g);
        // a and b are written only when non-null, c only when struct.m() is true, and d only when
        // struct.p() is true; e_2 is always written.
        if (struct.a != null) {
            protocol.writeFieldBegin(ao.h);
            protocol.writeString(struct.a);
            protocol.writeFieldEnd();
        }
        if (struct.b != null) {
            protocol.writeFieldBegin(ao.i);
            // STRUCT values: each az writes itself.
            protocol.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, struct.b.size()));
            for (Map.Entry<String, az> entry : struct.b.entrySet()) {
                protocol.writeString(entry.getKey());
                entry.getValue().b(protocol);
            }
            protocol.writeMapEnd();
            protocol.writeFieldEnd();
        }
        if (struct.m()) {
            protocol.writeFieldBegin(ao.j);
            protocol.writeI64(struct.c);
            protocol.writeFieldEnd();
        }
        if (struct.p()) {
            protocol.writeFieldBegin(ao.k);
            protocol.writeI32(struct.d);
            protocol.writeFieldEnd();
        }
        // Written on every call, whatever its value.
        protocol.writeFieldBegin(ao.l);
        protocol.writeI64(struct.e_2);
        protocol.writeFieldEnd();
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
