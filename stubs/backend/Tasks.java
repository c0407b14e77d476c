// Part of the back-end stand-in (see BackEnd): tasks: subjects, topics, answers, replies, reminders, and the teacher's task creation.
package backend;

final class Tasks {

    private Tasks() {
    }

    static void register() {
    }
}
