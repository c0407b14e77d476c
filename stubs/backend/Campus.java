// Part of the back-end stand-in (see BackEnd): the student's campus: study page, classmates, class dynamics, schools, previews, podcasts.
package backend;

final class Campus {

    private Campus() {
    }

    static void register() {
    }
}
