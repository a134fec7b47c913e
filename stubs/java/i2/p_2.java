/* Stand-in for kotlinx.coroutines' renamed Deferred. */
package i2;

public interface p_2 {
    Object await(kotlin.coroutines.Continuation continuation);
}
