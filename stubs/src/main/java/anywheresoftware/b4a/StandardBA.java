// Stand-in for the outside runtime library class anywheresoftware.b4a.StandardBA: the BA of a
// code module (instance null) or of one class instance.
package anywheresoftware.b4a;

public class StandardBA extends BA {
    public StandardBA(String packageName, String className, Object instance) {
        super(packageName, className, instance);
    }
}
