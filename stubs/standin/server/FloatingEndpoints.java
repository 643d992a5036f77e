/*
 * The stand-in server's endpoints for one area of the SDK (see its register method).
 */
package standin.server;

public class FloatingEndpoints {

    static void register(StandInServer server) {
    }
}
