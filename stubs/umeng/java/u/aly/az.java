package u.aly;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Stand-in for the Umeng SDK's nested Thrift struct u.aly.az (a map value of ao). Its own field
 * list is not known here, so it keeps whatever scalar fields it reads (bool, byte, i16, i32, i64,
 * double, string, binary), by field id, and writes them back the same way; container and struct
 * fields are skipped.
 */
public class az {
	private static final TStruct STRUCT_DESC = new TStruct("az");

	/** Field headers and values in the order they were read. */
	final Map<Short, TField> fields = new LinkedHashMap<Short, TField>();
	final Map<Short, Object> values = new LinkedHashMap<Short, Object>();

	public az() {
	}

	/** read */
	public void a(TProtocol iprot) throws TException {
		iprot.readStructBegin();
		while (true) {
			TField field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			Object value;
			switch (field.type) {
			case TType.BOOL:
				value = iprot.readBool();
				break;
			case TType.BYTE:
				value = iprot.readByte();
				break;
			case TType.I16:
				value = iprot.readI16();
				break;
			case TType.I32:
				value = iprot.readI32();
				break;
			case TType.I64:
				value = iprot.readI64();
				break;
			case TType.DOUBLE:
				value = iprot.readDouble();
				break;
			case TType.STRING:
				// Binary-safe, since strings and binary share the type code; copied because some
				// transports hand out a view of their read buffer.
				value = TBaseHelper.copyBinary(iprot.readBinary());
				break;
			default:
				value = null;
				TProtocolUtil.skip(iprot, field.type);
				break;
			}
			if (value != null) {
				fields.put(field.id, field);
				values.put(field.id, value);
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}

	/** write */
	public void b(TProtocol oprot) throws TException {
		oprot.writeStructBegin(STRUCT_DESC);
		for (Map.Entry<Short, TField> entry : fields.entrySet()) {
			TField field = entry.getValue();
			Object value = values.get(entry.getKey());
			oprot.writeFieldBegin(field);
			switch (field.type) {
			case TType.BOOL:
				oprot.writeBool((Boolean) value);
				break;
			case TType.BYTE:
				oprot.writeByte((Byte) value);
				break;
			case TType.I16:
				oprot.writeI16((Short) value);
				break;
			case TType.I32:
				oprot.writeI32((Integer) value);
				break;
			case TType.I64:
				oprot.writeI64((Long) value);
				break;
			case TType.DOUBLE:
				oprot.writeDouble((Double) value);
				break;
			default:
				oprot.writeBinary((ByteBuffer) value);
				break;
			}
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
