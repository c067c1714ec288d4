/** Texts of the program that are not part of a screen. */
abstract class Strings {
    /** [0] is the mark drawn where MenuLayout cuts a text; then the loading texts. */
    public static final String[] texts = {"_", "Подождите...", "Загрузка..."};

    /** Loading text of EventQueue.sendCommand: 0 at start-up, 1 for later loads. */
    public static final String get(int command) {
        return texts[command + 1];
    }
}
