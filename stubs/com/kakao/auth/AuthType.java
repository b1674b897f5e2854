// Stand-in for the Kakao SDK's sign-in type: only the value KakaoAPI signs in with.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
