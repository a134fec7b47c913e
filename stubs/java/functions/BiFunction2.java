/* Stand-in for a renamed two-argument Kotlin function: hands on to kotlin-stdlib's Function2. */
package functions;

public interface BiFunction2 extends kotlin.jvm.functions.Function2 {
}
