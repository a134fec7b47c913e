/* Stand-in for Kotlin's DefaultConstructorMarker. */
package Y1;

public final class DefaultConstructorMarker {
}
