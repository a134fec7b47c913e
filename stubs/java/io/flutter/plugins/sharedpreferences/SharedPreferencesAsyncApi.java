/* Stand-in for the shared_preferences plugin's API: its companion gives the API's codec. */
package io.flutter.plugins.sharedpreferences;

public interface SharedPreferencesAsyncApi {
    Companion Companion = new Companion();

    final class Companion {
        private final Object codec = new Object();

        public Object k() {
            return codec;
        }
    }
}
