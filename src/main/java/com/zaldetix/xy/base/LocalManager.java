/*
 * Holds one LocalModel in memory, read from KEY_LOCAL when the singleton is first created.
 */
package com.zaldetix.xy.base;

import com.zaldetix.xy.question.model.LocalModel;

public class LocalManager {
    private static LocalManager instance;
    private LocalModel localModel;

    private LocalManager() {
        localModel = ConfigStore.load("KEY_LOCAL", null);
    }

    public synchronized static LocalManager getInstance() {
        if (instance == null) {
            instance = new LocalManager();
        }
        return instance;
    }

    public void setLocalModel(LocalModel localModel) {
        this.localModel = localModel;
        // store writes on the calling thread and returns only after the file write, not as a
        // queued put.
        ConfigStore.store("KEY_LOCAL", localModel);
    }

    public LocalModel getLocalModel() {
        return localModel;
    }
}
