// Part of the back-end stand-in (see BackEnd): the teacher's classes, class groups, members and scores, lessons, books, activities and notices.
package backend;

final class Classes {

    private Classes() {
    }

    static void register() {
    }
}
