/**
 * The "Больше игр" page. Command 282 opens it: the page is shown at once (281). Command 280
 * closes it and returns to the main menu.
 */
abstract class MoreGames {
    public static final void open() {
        FadeEffect.startFadeOut(281, 0);
    }

    public static final void close() {
        FadeEffect.startFadeOut(256, 0);
    }
}
