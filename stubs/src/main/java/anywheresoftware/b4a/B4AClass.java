// Stand-in for the outside runtime library type anywheresoftware.b4a.B4AClass: the base of class
// modules, each instance holding its own BA.
package anywheresoftware.b4a;

public interface B4AClass {
    BA getBA();

    public abstract static class ImplB4AClass implements B4AClass {
        protected BA ba;

        public BA getBA() {
            return ba;
        }
    }
}
