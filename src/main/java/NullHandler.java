/**
 * Offers handle(id), whose empty body ignores the id.
 */
abstract class NullHandler {

    public static final void handle(int id) {
    }

}
