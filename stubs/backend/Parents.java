// Part of the back-end stand-in (see BackEnd): the parent's pages: the child's study summary and tasks, binding a child.
package backend;

final class Parents {

    private Parents() {
    }

    static void register() {
    }
}
