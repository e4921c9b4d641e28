/*
 * Reads and writes an al struct over a Thrift TProtocol, field by field. Reading loops over field
 * headers and fills five fields by id: 1 and 4 as I64, 2 as STRING, 3 as a map of string to
 * string, and 5 as I32. After each field it calls the struct's same-named method with true, and it
 * skips any header whose type differs from the expected one. After the struct ends, struct.s()
 * must return true or a TProtocolException naming 'ts' is thrown. Writing calls struct.t() first,
 * then writes the fields under the header constants al.h to al.l, leaving out those that are null
 * or whose guard returns false.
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

class al$a extends di<al> {

    /**
     * Reads one serialized al into struct; fields absent from the wire are not assigned here and
     * keep their current values.
     */
    @Override
    public void a(TProtocol protocol, al struct) throws TException {
        // Reads field headers until a STOP header ends the struct.
        protocol.readStructBegin();
        while (true) {
            TField schemeField = protocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                break;
            }
            switch (schemeField.id) {
                case (short) 1:
                    // A known id with the wrong wire type is skipped rather than failing, so the
                    // stream stays aligned for the next header.
                    if (schemeField.type != TType.I64) {
                        TProtocolUtil.skip(protocol, schemeField.type);
                        break;
                    } else {
                        struct.a = protocol.readI64();
                        struct.a(true);
                        break;
                    }
                case (short) 2:
                    if (schemeField.type != TType.STRING) {
                        TProtocolUtil.skip(protocol, schemeField.type);
                        break;
                    } else {
                        struct.b = protocol.readString();
                        struct.b(true);
                        break;
                    }
                case (short) 3:
                    if (schemeField.type != TType.MAP) {
                        TProtocolUtil.skip(protocol, schemeField.type);
                        break;
                    } else {
                        TMap map = protocol.readMapBegin();
                        // Capacity is twice the entry count so the map never resizes while
                        // filling: 3 entries give 6, which HashMap rounds to 8 with a threshold of
                        // 6.
                        struct.c = new HashMap<>(map.size * 2);
                        for (int i = 0; i < map.size; i++) {
                            String key = protocol.readString();
                            String value = protocol.readString();
                            struct.c.put(key, value);
                        }
                        protocol.readMapEnd();
                        struct.c(true);
                        break;
                    }
                case (short) 4:
                    if (schemeField.type != TType.I64) {
                        TProtocolUtil.skip(protocol, schemeField.type);
                        break;
                    } else {
                        struct.d = protocol.readI64();
                        struct.d(true);
                        break;
                    }
                case (short) 5:
                    if (schemeField.type != TType.I32) {
                        TProtocolUtil.skip(protocol, schemeField.type);
                        break;
                    } else {
                        struct.e_2 = protocol.readI32();
                        struct.e(true);
                        break;
                    }
                // Unknown ids are skipped, so data with extra fields still reads.
                default:
                    TProtocolUtil.skip(protocol, schemeField.type);
                    break;
            }
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
        // struct.s() is checked only after readStructEnd; struct.t() runs and the method returns
        // only when it is true.
        if (struct.s()) {
            struct.t();
            return;
        }
        throw new TProtocolException("Required field 'ts' was not found in serialized data! Struct: " + toString());
    }

    @Override
    public void b(TProtocol protocol, al struct) throws TException {
        // Writing starts with struct.t(), matching the call that ends a successful read.
        struct.t();
        protocol.writeStructBegin(al.g);
        // Field a is written unconditionally. b and c follow only when non-null, d only when
        // struct.p() is true, and e_2 only when struct.s() is true.
        protocol.writeFieldBegin(al.h);
        protocol.writeI64(struct.a);
        protocol.writeFieldEnd();
        if (struct.b != null) {
            protocol.writeFieldBegin(al.i);
            protocol.writeString(struct.b);
            protocol.writeFieldEnd();
        }
        if (struct.c != null) {
            protocol.writeFieldBegin(al.j);
            // STRING keys and values match what the reader expects for field 3.
            protocol.writeMapBegin(new TMap(TType.STRING, TType.STRING, struct.c.size()));
            for (Map.Entry<String, String> entry : struct.c.entrySet()) {
                protocol.writeString(entry.getKey());
                protocol.writeString(entry.getValue());
            }
            protocol.writeMapEnd();
            protocol.writeFieldEnd();
        }
        if (struct.p()) {
            protocol.writeFieldBegin(al.k);
            protocol.writeI64(struct.d);
            protocol.writeFieldEnd();
        }
        if (struct.s()) {
            protocol.writeFieldBegin(al.l);
            protocol.writeI32(struct.e_2);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
