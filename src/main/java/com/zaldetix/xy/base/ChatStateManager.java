/*
 * Tracks which qids have pending messages as a persisted set of integers under the KEY_CHAT_STATE
 * config key. Every query and change goes through ConfigStore on the shared background pool. A
 * change loads the set, edits it in onLoaded on the worker thread and writes it back, and only
 * then posts onCompleted through the given ApiClient. Listeners are optional, and with a null
 * ApiClient they are never called.
 */
package com.zaldetix.xy.base;

import com.zaldetix.xy.base.net.ApiClient;

import java.io.Serializable;
import java.util.HashSet;

public class ChatStateManager {
    private static ChatStateManager instance;
    private ChatStateManager() {
    }


    public synchronized static ChatStateManager getInstance() {
        if (instance == null) {
            instance = new ChatStateManager();
        }
        return instance;
    }

    /**
     * Receives whether the state file exists at all.
     */
    public interface AnyMsgListener {
        void onAnyMsg(boolean hasMsg);
    }
    /**
     * Receives one qid and whether it is in the set; queryAnyMsg reuses it with qid 0 to mean "any
     * qid present".
     */
    public interface QidStateListener {
        void onQidState(int qid, boolean hasMsg);
    }

    /**
     * Fired after a qid has been removed and the set saved.
     */
    public interface QidRemoveListener {
        void onQidRemoved(int qid);
    }

    /**
     * Fired after a qid is added, together with whether the set is now non-empty.
     */
    public interface MsgStateListener {
        void onMsgState(int qid, boolean hasMsg);
    }

    /**
     * Serializable because ConfigStore writes it to a file as an object. A fresh empty instance is
     * the default when nothing was saved or when the saved object is of another class.
     */
    private static class ChatStateModel implements Serializable {
        /**
         * Holds each qid at most once, so adding a qid twice or removing one that is absent leaves
         * the set unchanged.
         */
        private HashSet<Integer> qids;

        public ChatStateModel() {
            qids = new HashSet<>();
        }

        boolean hasMsg() {
            return qids.size() > 0;
        }

        void addQid(int qid) {
            this.qids.add(qid);
        }

        boolean hasMsg(int qid) {
            return qids.contains(qid);
        }

        void removeQid(int qid) {
            this.qids.remove(qid);
        }
    }


    /**
     * Reads the set without writing it; a missing file yields an empty set, so the answer is
     * false.
     */
    public void queryQid(final int qid, ApiClient dispatcher, final QidStateListener listener) {
        ConfigStore.loadAsync("KEY_CHAT_STATE", new ChatStateModel(), dispatcher,
                              new ConfigStore.ResultCallback<ChatStateModel>() {
                                  @Override
                                  protected void onCompleted(ChatStateModel chatStateModel) {
                                      super.onCompleted(chatStateModel);
                                      if (listener != null) {
                                          listener.onQidState(qid, chatStateModel.hasMsg(qid));
                                      }
                                  }
                              });
    }

    /**
     * onLoaded runs on the worker thread before the write, so the set without the qid is what gets
     * saved; onCompleted follows on the ApiClient.
     */
    public void clearQid(final int qid, ApiClient dispatcher, final QidRemoveListener listener) {
        ConfigStore.refreshAsync("KEY_CHAT_STATE", new ChatStateModel(), dispatcher,
                                 new ConfigStore.ResultCallback<ChatStateModel>() {
                                     @Override
                                     protected void onLoaded(ChatStateModel chatStateModel) {
                                         super.onLoaded(chatStateModel);
                                         chatStateModel.removeQid(qid);
                                     }

                                     @Override
                                     protected void onCompleted(ChatStateModel chatStateModel) {
                                         super.onCompleted(chatStateModel);
                                         if (listener != null) {
                                             listener.onQidRemoved(qid);
                                         }
                                     }
                                 });
    }

    /**
     * Uses the same load-edit-save path as clearQid; for example, with a saved set of {3}, adding
     * 5 saves {3, 5} and reports (5, true).
     */
    public void addQid2(final int qid, ApiClient dispatcher, final MsgStateListener listener) {
        ConfigStore.refreshAsync("KEY_CHAT_STATE", new ChatStateModel(), dispatcher,
                                 new ConfigStore.ResultCallback<ChatStateModel>() {
                                     @Override
                                     protected void onLoaded(ChatStateModel chatStateModel) {
                                         super.onLoaded(chatStateModel);
                                         chatStateModel.addQid(qid);
                                     }

                                     @Override
                                     protected void onCompleted(ChatStateModel chatStateModel) {
                                         super.onCompleted(chatStateModel);
                                         if (listener != null) {
                                             listener.onMsgState(qid, chatStateModel.hasMsg());
                                         }
                                     }
                                 });
    }


    /**
     * Reports whether the file exists, not whether the set is empty, so after reset it still
     * reports true.
     */
    public void checkStateExists(final AnyMsgListener listener, ApiClient dispatcher) {
        ConfigStore.existsAsync("KEY_CHAT_STATE", dispatcher,
                                new ConfigStore.ResultCallback<Boolean>() {
                                    @Override
                                    protected void onCompleted(Boolean aBoolean) {
                                        super.onCompleted(aBoolean);
                                        if (listener != null) {
                                            listener.onAnyMsg(aBoolean);
                                        }
                                    }
                                });
    }

    public void queryAnyMsg(ApiClient dispatcher, final QidStateListener listener) {
        ConfigStore.loadAsync("KEY_CHAT_STATE", new ChatStateModel(), dispatcher,
                              new ConfigStore.ResultCallback<ChatStateModel>() {
                                  @Override
                                  protected void onCompleted(ChatStateModel chatStateModel) {
                                      super.onCompleted(chatStateModel);
                                      if (listener != null) {
                                          listener.onQidState(0, chatStateModel.hasMsg());
                                      }
                                  }
                              });
    }

    /**
     * Passes no ApiClient, so only the save happens and no completion is delivered; the file is
     * left holding an empty set rather than being removed.
     */
    public void reset() {
        ConfigStore.refreshAsync("KEY_CHAT_STATE", new ChatStateModel(), null,
                                 new ConfigStore.ResultCallback<ChatStateModel>() {
                                     @Override
                                     protected void onLoaded(ChatStateModel chatStateModel) {
                                         super.onLoaded(chatStateModel);
                                         chatStateModel.qids.clear();
                                     }
                                 });
    }
}
