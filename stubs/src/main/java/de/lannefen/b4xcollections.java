// Stand-in for the outside library module b4xcollections: the program only declares fields of
// this type and calls nothing on it.
package de.lannefen;

public class b4xcollections {
}
