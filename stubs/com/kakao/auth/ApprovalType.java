// Stand-in for the Kakao SDK's approval type: only the value KakaoAPI's session config names.
package com.kakao.auth;

public enum ApprovalType {
    INDIVIDUAL
}
