/*
 * Callback type taken by the bindings' constructors; Completed receives an OperationResult.
 */
package pl.renrevan.mctreader.soap;

public interface IServiceEvents {
    void Starting();

    void Completed(OperationResult result);
}
