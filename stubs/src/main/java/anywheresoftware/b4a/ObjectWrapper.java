// Stand-in for the outside runtime library interface anywheresoftware.b4a.ObjectWrapper: a
// wrapper around one inner object.
package anywheresoftware.b4a;

public interface ObjectWrapper<T> {
    T getObject();

    void setObject(T object);
}
