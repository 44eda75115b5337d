/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 */
package standin;

final class UserEndpoints {

    private UserEndpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;
    }
}
