/* Stand-in for a renamed one-argument Kotlin function: hands on to kotlin-stdlib's Function1. */
package functions;

public interface Consumer extends kotlin.jvm.functions.Function1 {
}
