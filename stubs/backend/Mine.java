// Part of the back-end stand-in (see BackEnd): the user's own pages: profile, photo, settings, bill, statistics, update check.
package backend;

final class Mine {

    private Mine() {
    }

    static void register() {
    }
}
