package de.lannefen;

//Module without members of its own; the program only declares fields of this type.
public class periphery {
}
