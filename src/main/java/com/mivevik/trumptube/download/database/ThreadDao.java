/*
 * Storage contract for per-thread download progress, with each row keyed by url and thread id;
 * ThreadDaoImpl implements it over SQLite.
 */
package com.mivevik.trumptube.download.database;

import com.mivevik.trumptube.download.entities.ThreadInfo;

import java.util.List;

public interface ThreadDao {
    void addThread(ThreadInfo threadInfo);

    void deleteThreads(String url);

    /**
     * Sets the progress of one thread, matched by url and thread_id.
     */
    void updateFinished(String url, int thread_id, long finished);

    List<ThreadInfo> getThreads(String url);
}
