// Stand-in for the outside runtime library class anywheresoftware.b4a.objects.StringUtils: the
// program only makes one and never calls it.
package anywheresoftware.b4a.objects;

public class StringUtils {
}
