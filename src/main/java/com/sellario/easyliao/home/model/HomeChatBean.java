/*
 * Serializable holder for three home-screen counts (chat, visitor and card), with plain getters
 * and setters and a toString for logging.
 */
package com.sellario.easyliao.home.model;

import java.io.Serializable;

public class HomeChatBean implements Serializable {
    private int chat;
    private int visitor;
    private int card;

    public int getChat() {
        return chat;
    }

    public void setChat(int chat) {
        this.chat = chat;
    }

    public int getVisitor() {
        return visitor;
    }

    public void setVisitor(int visitor) {
        this.visitor = visitor;
    }

    public int getCard() {
        return card;
    }

    public void setCard(int card) {
        this.card = card;
    }

    @Override
    public String toString() {
        // Prints all three counts, for example HomeChatBean{chat=2, visitor=5, card=0}.
        return "HomeChatBean{" +
                "chat=" + chat +
                ", visitor=" + visitor +
                ", card=" + card +
                '}';
    }
}
