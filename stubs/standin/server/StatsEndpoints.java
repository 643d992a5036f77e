/*
 * The stand-in server's endpoints for one area of the SDK (see its register method).
 */
package standin.server;

public class StatsEndpoints {

    static void register(StandInServer server) {
    }
}
