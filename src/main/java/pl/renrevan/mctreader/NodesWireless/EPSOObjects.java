/*
 * Declares an empty public class with no fields or methods.
 */
package pl.renrevan.mctreader.NodesWireless;

public class EPSOObjects {
}
