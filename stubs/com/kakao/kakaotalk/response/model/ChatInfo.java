// Stand-in for the Kakao SDK's chat room entry: a room a test gives KakaoStandIn.
package com.kakao.kakaotalk.response.model;

public class ChatInfo {
    private final long chatId;
    private final String title;
    private final String imageUrl;
    private final int memberCount;

    public ChatInfo(long chatId, String title, String imageUrl, int memberCount) {
        this.chatId = chatId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.memberCount = memberCount;
    }

    public long getChatId() {
        return chatId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
