/*
 * Callbacks for a task's start, its progress updates and its completion with a file path.
 */
package unnamed;

public interface StatEventListener {
    void onStart();

    void onProgress(int progress);

    void onComplete(String filePath);
}
