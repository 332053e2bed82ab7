/*
 * Plain holder passed to IServiceEvents.Completed; every field is public and starts null.
 */
package pl.renrevan.mctreader.soap;

public class OperationResult<T> {
    public T Result;
    public Exception Exception;
    public String MethodName;
}
