/*
 * Shows one feedback conversation: a header with the report's text, time and status, a ChatKit
 * message list, and an input for replies. onCreate reads the arguments set by build or
 * buildIdFeeback, onCreateView attaches the presenter, and onViewCreated binds the views before
 * initView requests the first page. Results come back through the DialogView callbacks, where
 * onResultConversation fills the adapter, stores the accumulated items in RealmDB and sets index
 * for the next pull-to-refresh. Sent replies appear in the list at once and are then handed to the
 * presenter. String events on EventBus drive keyboard focus and insert incoming notification
 * messages for this feedback id.
 */
package com.renvevan.nsfeedback.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.renvevan.nsfeedback.R;
import com.renvevan.nsfeedback.TimeUtils;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.data.rest.RealmDB;
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil;
import com.renvevan.nsfeedback.ui.presenter.DialogPresenter;
import com.renvevan.nsfeedback.ui.presenter.DialogView;
import com.renvevan.nsfeedback.uitl.AnalyticsUtilsFeedback;
import com.renvevan.nsfeedback.uitl.KeyBoardUtil;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DialogView so the presenter can return results here. It also implements
 * OnLoadMoreListener, but that callback is empty, so older pages come only through the swipe
 * refresh.
 */
public class ChatFeedBackFragment extends Fragment implements DialogView, MessagesListAdapter.OnLoadMoreListener {
    /**
     * Parsed from the "items" argument; its fields fill the header only when type is 0.
     */
    private ListError.Item listError;
    private String userid = "";
    private String information = "";
    private String status = "";
    private String timecreate = "";
    /**
     * Id used for every presenter request and for matching incoming notifications. For type 0,
     * initView replaces it with listError's id.
     */
    private String feedback_id = "";
    /**
     * Position passed to the presenter on refresh. It starts at 0 and is taken from getIndex of
     * each non-empty result.
     */
    private int index;
    /**
     * Guards the keyboard Show callback so its delayed scroll and focus run only once; onStart
     * clears it again.
     */
    private boolean isShowKeyBoad;
    private DialogPresenter presenter = new DialogPresenter();
    /**
     * Latest response from the presenter, also passed along with each send; onDestroy sets it to
     * null.
     */
    MessageFeedBack message = new MessageFeedBack();
    private MessagesListAdapter<MessageFeedBack.Items> adapter;
    /**
     * All items loaded so far. onResultConversation replaces it when index is 0 and extends it
     * otherwise, and the whole list is written to RealmDB.
     */
    private List<MessageFeedBack.Items> itemsListMore = new ArrayList<>();
    private Timer timer;
    private BottomSheetDialog bottomSheetDialog;
    private FeedbackActivity feedbackActivity;
    /**
     * 0 selects header data from listError. build never stores "type", so Bundle.getInt returns 0
     * for fragments made that way.
     */
    private int type;
    TextView txtStatus;

    TextView txtTime;

    TextView txtConten;

    MessagesList messagesList;

    MessageInput input;

    NestedScrollView nesCroll;

    ProgressBar progMesseage;

    LinearLayout parent;

    SwipeRefreshLayout swipeRefreshLayout;

    RelativeLayout relativeLayout;

    /**
     * Binds the view references. onViewCreated calls it before initView, which uses all of them.
     */
    void setView(View view) {
        txtStatus = view.findViewById(R.id.textView77);
        txtTime = view.findViewById(R.id.txtTime);
        txtConten = view.findViewById(R.id.txtConten);
        messagesList = view.findViewById(R.id.messagesList);
        input = view.findViewById(R.id.input);
        nesCroll = view.findViewById(R.id.nesCroll);
        progMesseage = view.findViewById(R.id.progMesseage);
        parent = view.findViewById(R.id.parent);
        swipeRefreshLayout = view.findViewById(R.id.swResfesh);
        relativeLayout = view.findViewById(R.id.relativeLayout);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // build stores only "items", and buildIdFeeback stores only "id_feedback" and "type", so
        // an absent key comes back as null or 0.
        feedback_id = getArguments().getString("id_feedback");
        type = getArguments().getInt("type");
        listError = ListError.Item.fromJson(getArguments().getString("items"));
        // The cast has no check, so the host must be a FeedbackActivity.
        feedbackActivity = (FeedbackActivity) getActivity();
        feedbackActivity.FEEDBACK_ACTIVITY_RESULT = 5;
    }

    /**
     * For callers holding a serialized error item. No type is stored, so the fragment takes the
     * type 0 header path.
     */
    public static ChatFeedBackFragment build(String items) {
        final ChatFeedBackFragment fragment = new ChatFeedBackFragment();
        Bundle args = new Bundle();
        args.putString("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For callers that know only the id. A nonzero type hides the status label and skips the
     * header fields.
     */
    public static ChatFeedBackFragment buildIdFeeback(String idfeedback, int type) {
        final ChatFeedBackFragment fragment = new ChatFeedBackFragment();
        Bundle args = new Bundle();
        args.putString("id_feedback", idfeedback);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_notification_error, container, false);
        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Attached before any request so the presenter has a view to call back.
        presenter.attachView(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtilsFeedback.setCurrentScreen(getContext(), "Read Message");
    }

    void initView() {
        ImageLoader imageLoader = (view, url) -> Glide
                .with(this)
                .load(url)
                .into(view);
        // The first argument is the sender id that the adapter treats as the local user.
        adapter = new MessagesListAdapter<>("0", imageLoader);
        messagesList.setAdapter(adapter);
        adapter.setLoadMoreListener(this);
        if (type == 0) {
            information = listError.getInformation();
            status = listError.getStatus();
            timecreate = listError.getTimecreate();
            feedback_id = listError.getId();
            txtConten.setText(information);
            // Only the text after the last space is shown. For "a b c" the label gets "c"; a value
            // with no space is shown whole.
            String[] stringsSplit = timecreate.split(" ");
            txtTime.setText(stringsSplit[stringsSplit.length - 1]);
            // Status codes "1" to "5" each set a label and background. Any other value leaves
            // the status label as the layout defines it.
            if (!TextUtils.isEmpty(status)) {
                if (status.equals("1")) {
                    txtStatus.setBackgroundDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.selector_grey2_rd8));
                    txtStatus.setText(getString(R.string.not_received));
                } else if (status.equals("2")) {
                    txtStatus.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_green_rd8));
                    txtStatus.setText(getString(R.string.has_received));
                } else if (status.equals("3")) {
                    txtStatus.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_grey_rd8));
                    txtStatus.setText(getString(R.string.waiting_reply));
                } else if (status.equals("4")) {
                    txtStatus.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_red_rd8));
                    txtStatus.setText(getString(R.string.processing));
                } else if (status.equals("5")) {
                    txtStatus.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_green2_rd8));
                    txtStatus.setText(getString(R.string.done));
                }
            }
            presenter.ListMessageError("not_update", feedback_id, 0);
        } else {
            txtStatus.setVisibility(View.INVISIBLE);
            presenter.ListMessageError("not_update", feedback_id, 0);
        }

        // A reply is added to the list first, with from set to 1 and the current time. It is then
        // handed to the presenter with the last response, and returning true tells the input the
        // text was accepted.
        input.setInputListener(input -> {
            MessageFeedBack.Items items = new MessageFeedBack.Items();
            items.setFrom(1);
            items.setContent(input.toString());
            items.setFrom_account(new MessageFeedBack.Items.FromAccountBean());
            items.setTime(DateFormatter.getDateNow());
            // onNotifi receives this event and deliberately does nothing with it.
            EventBus.getDefault().post("user_send_msg");
            adapter.addToStart(items, true);
            presenter.SendMesseageError(input.toString(), feedback_id, message, items);
            return true;
        });
        // Show acts only while isShowKeyBoad is false, so it runs once per onStart. Hide only
        // scrolls to the bottom after 250 ms.
        KeyBoardUtil.checkKeyboard(Objects.requireNonNull(getContext()), parent, new KeyBoardUtil.CallBackKeyboard() {

            @Override
            public void Show() {
                if (!isShowKeyBoad) {
                    isShowKeyBoad = true;
                    // The scroll runs after 250 ms and the focus 100 ms after that.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            scrollViewInbox();
                            new Handler().postDelayed(new Runnable() {

                                public void run() {
                                    input.requestFocus();
                                    InputMethodManager imgr =
                                            (InputMethodManager) feedbackActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }, 100L);
                        }
                    }, 250L);
                }
            }

            @Override
            public void Hide() {
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        scrollViewInbox();

                    }
                }, 250L);
            }
        });

        // Registering also delivers any sticky String event to onReveiceMessage, such as a pending
        // "closeKeyBord". The check prevents a second registration, which EventBus refuses with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.dialog_unread_bubble);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, asks for the page at the current index. When offline, the spinner
                // stops after 500 ms and a toast is shown instead.
                if (FeedbackNetworkUtil.isOnline()) {
                    presenter.ListMessageError("not_update", feedback_id, index);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(feedbackActivity, "Please connect to the Internet to see your messages", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }
        });

        // Returning false leaves the touch to the text field itself. ACTION_UP posts
        // "onTouch_Edt", which onNotifi answers with a delayed scroll and focus.
        input.messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Log.e("onTouch", " ");
                        EventBus.getDefault().post("onTouch_Edt");
                }
                return false;
            }
        });
        // Records the day-zero analytics event only when the activity sets isDateFist.
        if (feedbackActivity.isDateFist) {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "btn_ReadMessage_day0");
        }
    }

    /**
     * Restores the views that a "closeKeyBord" event hides, and lets the next keyboard Show act
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        parent.setVisibility(View.VISIBLE);
        nesCroll.setVisibility(View.VISIBLE);
        isShowKeyBoad = false;
    }

    /**
     * Posting defers the scroll until pending layout has run, so it reaches the content's new
     * bottom.
     */
    private void scrollViewInbox() {
        nesCroll.post(new Runnable() {
            @Override
            public void run() {
                nesCroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Receives every String posted on the default bus. Events meant for onReveiceMessage, such as
     * "closeKeyBord", match no branch here and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifi(final String mess) {
        Log.e("onNotifi", " ");
        try {
            // A touch on the input scrolls after 250 ms, then focuses and shows the keyboard 250
            // ms later.
            if (mess.equalsIgnoreCase("onTouch_Edt")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollViewInbox();
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                input.requestFocus();
                                InputMethodManager imgr =
                                        (InputMethodManager) feedbackActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

                            }
                        }, 250L);
                    }
                }, 250L);
            } else if (mess.equalsIgnoreCase("notifica") || mess.equalsIgnoreCase("user_send_msg")) {

            } else {
                // Incoming notifications carry "<message>@`23<feedback id>"
                if (mess.contains("@`23")) {
                    // For "hello@`2342", ss[0] is "hello" and ss[1] is "42". A message whose id
                    // differs from feedback_id is dropped.
                    String[] ss = mess.split("@`23");
                    String mes = ss[0];
                    String feedback_id_notifi = ss[1];

                    if (feedback_id_notifi.equalsIgnoreCase(feedback_id)) {
                        MessageFeedBack.Items item = new MessageFeedBack.Items();
                        item.setContent(mes);
                        item.setMode(0);
                        item.setTime(TimeUtils.getDateNow());
                        adapter.addToStart(item, true);
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                input.requestFocus();
                                InputMethodManager imgr =
                                        (InputMethodManager) feedbackActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

                            }
                        }, 250L);
                        // After the message is shown locally, asks the presenter again from
                        // position 0 in "update" mode. onResultConversation merges the result
                        // according to the current index.
                        presenter.ListMessageError("update", feedback_id, 0);
                        scrollViewInbox();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while handling an event is only printed. One example is "text@`23" with
            // nothing after the separator, where ss[1] does not exist.
            e.printStackTrace();
        }
    }

    /**
     * Sticky, so a "closeKeyBord" posted before registration still arrives. It hides the
     * conversation and closes the keyboard until onStart shows the views again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReveiceMessage(String message) {
        if (message.equalsIgnoreCase("closeKeyBord")) {
            nesCroll.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            KeyBoardUtil.closeKeyBord(input.messageInput, getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and detaching stop the bus and the presenter from calling this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        message = null;
        itemsListMore = null;
    }

    @Override
    public void onResultSenTokenFirebase(ResponeBase base) {

    }

    @Override
    public void onChangeError(String message, boolean isStar, String star) {

    }

    @Override
    public void onListError(ListError countError) {

    }

    /**
     * Callback for every ListMessageError request, whether from initView, a refresh or a
     * notification.
     */
    @Override
    public void onResultConversation(MessageFeedBack message) {
        swipeRefreshLayout.setRefreshing(false);
        progMesseage.setVisibility(View.GONE);
        this.message = message;
        // Index 0 means a fresh load, so the stored list is replaced; any other index appends the
        // new page.
        if (index == 0) {
            itemsListMore = message.getItems();
        } else {
            itemsListMore.addAll(message.getItems());
        }
        feedbackActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty page leaves the list and index unchanged. On a first load it still
                // opens the keyboard.
                if (ChatFeedBackFragment.this.message.getItems().size() != 0) {
                    Log.e("onResultConversation", " " + new Gson().toJson(ChatFeedBackFragment.this.message.getItems()));
                    // addToEnd places the page on the older side of the list.
                    adapter.addToEnd(ChatFeedBackFragment.this.message.getItems(), true);
                    if (index == 0) {
                        scrollViewInbox();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtil.openKeyBord(input.messageInput, Objects.requireNonNull(getContext()));
                                input.messageInput.requestFocus();
                                InputMethodManager imgr =
                                        (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(input.messageInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                    }
                    // Results are stored only while online, and the whole accumulated list is
                    // written under this feedback id.
                    if (FeedbackNetworkUtil.isOnline()) {
                        feedbackActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RealmDB.getInstance().inserDataMesage(itemsListMore, feedback_id);
                            }
                        });
                    }
                    // The response supplies the position for the next refresh.
                    index = ChatFeedBackFragment.this.message.getIndex();
                }else {
                    if (index == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtil.openKeyBord(input.messageInput, Objects.requireNonNull(getContext()));
                                input.messageInput.requestFocus();
                                InputMethodManager imgr =
                                        (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(input.messageInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {

    }

    /**
     * Called after a send succeeds. The reply is already in the list, so this only scrolls and
     * refocuses the input after 300 ms.
     */
    @Override
    public void onSendMsgSuccess() {
        scrollViewInbox();
        new Handler().postDelayed(new Runnable() {

            public void run() {
                input.requestFocus();
                InputMethodManager imgr =
                        (InputMethodManager) feedbackActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

            }
        }, 300L);
    }
}
