package com.renvevan.nsfeedback.ui.presenter;

import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.data.rest.FeedbackApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Talks to the support server for the chat. Answers arriving after detachView are dropped.
 */
public class DialogPresenter {
    private DialogView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void attachView(DialogView view) {
        this.view = view;
    }

    public void detachView() {
        subscriptions.clear();
        view = null;
    }

    /**
     * Loads one page of the thread from index. With mode "update" the page is only asked for, so the
     * server counts the thread as read, and is not handed to the view; "not_update" hands it on.
     */
    public void ListMessageError(String mode, String feedbackId, int index) {
        subscriptions.add(FeedbackApiClient.api()
                .messages(FeedbackApiClient.appKey, feedbackId, index)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((MessageFeedBack messageFeedBack) -> {
                    if (view != null && !"update".equals(mode)) view.onResultConversation(messageFeedBack);
                }, throwable -> {
                    if (view != null) view.onError(throwable.getMessage());
                }));
    }

    /**
     * Posts text to the thread. The item is already shown by the caller.
     */
    public void SendMesseageError(String text, String feedbackId, MessageFeedBack message, MessageFeedBack.Items item) {
        subscriptions.add(FeedbackApiClient.api()
                .send(FeedbackApiClient.appKey, feedbackId, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ResponeBase base) -> {
                    if (view == null) return;
                    if (base.getCode() == 200) {
                        view.onSendMsgSuccess();
                    } else {
                        view.onError(base.getMessage());
                    }
                }, throwable -> {
                    if (view != null) view.onError(throwable.getMessage());
                }));
    }
}
