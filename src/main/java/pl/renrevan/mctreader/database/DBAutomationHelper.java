/*
 * Declares an empty class with no fields or methods.
 */
package pl.renrevan.mctreader.database;

public class DBAutomationHelper {

}
