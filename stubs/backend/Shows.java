// Part of the back-end stand-in (see BackEnd): shows (posts): feeds, one post, likes, replies, posting, reminders.
package backend;

final class Shows {

    private Shows() {
    }

    static void register() {
    }
}
