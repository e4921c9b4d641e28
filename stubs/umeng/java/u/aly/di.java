package u.aly;

/**
 * Stand-in for the Umeng SDK's Thrift scheme base (u.aly.di = Apache Thrift StandardScheme):
 * a(protocol, struct) reads the struct, b(protocol, struct) writes it.
 */
public abstract class di<T> {

	public abstract void a(cy protocol, T struct) throws cf;

	public abstract void b(cy protocol, T struct) throws cf;
}
