// Stand-in for ChatKit (MessageInput, this project's fork), written for this project; not the library's code.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text field and a Send button; a send with text hands it to the InputListener and clears the
 * field when the listener accepts it.
 */
public class MessageInput extends LinearLayout {
    public EditText messageInput;
    public Button messageSendButton;
    private InputListener inputListener;

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        messageInput = new EditText(context);
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        messageSendButton = new Button(context);
        messageSendButton.setText("Send");
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageSendButton.setOnClickListener(v -> {
            CharSequence text = messageInput.getText().toString();
            if (!TextUtils.isEmpty(text) && inputListener != null && inputListener.onSubmit(text))
                messageInput.setText("");
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }
}
