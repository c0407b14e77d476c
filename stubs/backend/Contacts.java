// Part of the back-end stand-in (see BackEnd): contacts, friends and groups.
package backend;

final class Contacts {

    private Contacts() {
    }

    static void register() {
    }
}
