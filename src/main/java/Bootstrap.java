/** Start-up work of the first queued event, before the campaign progress is read. */
abstract class Bootstrap {
    public static final void prepare() {
        MenuLayout.initLayout();
        Sound.loadSettings();
    }
}
