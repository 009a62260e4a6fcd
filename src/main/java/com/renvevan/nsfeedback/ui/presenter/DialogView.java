/*
 * These are the callbacks through which DialogPresenter reports on the main thread. A loaded page
 * goes to onResultConversation, a send the server accepts goes to onSendMsgSuccess, and failures
 * go to onError.
 */
package com.renvevan.nsfeedback.ui.presenter;

import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;

public interface DialogView {

    void onResultSenTokenFirebase(ResponeBase base);

    void onChangeError(String message, boolean isStar, String star);

    void onListError(ListError countError);

    void onResultConversation(MessageFeedBack message);

    void onError(String message);

    void onSendMsgSuccess();
}
