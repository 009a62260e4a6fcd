// Stand-in for ChatKit (IMessage), written for this project; not the library's code.
package com.stfalcon.chatkit.commons.models;

public interface IMessage {
    String getId();

    String getText();
}
