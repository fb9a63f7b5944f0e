/*
 * Lets a host learn whether the task detail request succeeded or failed.
 */
package app.taskdetail;

public interface TaskDetailCallback {
    void onDataLoaded();
    void onLoadError(int errorCode, String message);
}
