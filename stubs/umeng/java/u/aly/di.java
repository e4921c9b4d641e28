package u.aly;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * Stand-in for the Umeng SDK's Thrift scheme base (u.aly.di, the SDK's copy of Apache Thrift's
 * StandardScheme): a(protocol, struct) reads the struct, b(protocol, struct) writes it. libthrift's
 * own StandardScheme takes only TBase structs, which the stand-in structs al and ao are not.
 */
public abstract class di<T> {

	public abstract void a(TProtocol protocol, T struct) throws TException;

	public abstract void b(TProtocol protocol, T struct) throws TException;
}
