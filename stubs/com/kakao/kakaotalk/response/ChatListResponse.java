// Stand-in for the Kakao SDK's chat list answer: the chat rooms a test gave KakaoStandIn.
package com.kakao.kakaotalk.response;

import com.kakao.kakaotalk.response.model.ChatInfo;

import java.util.List;

public class ChatListResponse {
    private final List<ChatInfo> chatInfoList;

    public ChatListResponse(List<ChatInfo> chatInfoList) {
        this.chatInfoList = chatInfoList;
    }

    public List<ChatInfo> getChatInfoList() {
        return chatInfoList;
    }
}
