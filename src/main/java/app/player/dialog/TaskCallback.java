/*
 * Receives a task's result list when it ends, and progress text.
 */
package app.player.dialog;

import java.util.LinkedList;

public interface TaskCallback {
    void processFinish(LinkedList items);

    void updateStatus(String status);
}
