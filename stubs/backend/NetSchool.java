// Part of the back-end stand-in (see BackEnd): the net school: books, knowledge points, videos, collections, history, recommendations, payment orders.
package backend;

final class NetSchool {

    private NetSchool() {
    }

    static void register() {
    }
}
