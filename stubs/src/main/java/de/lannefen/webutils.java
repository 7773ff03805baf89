// Stand-in for the outside library module webutils: the program only declares fields of this
// type and calls nothing on it.
package de.lannefen;

public class webutils {
}
