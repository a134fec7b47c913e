/* Stand-in for the renamed insets helper: the bars come back with a swipe. */
package B;

import android.view.WindowInsetsController;

public final class Insets {
    public static void showBarsOnSwipe(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
