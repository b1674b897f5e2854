// Stand-in for the Kakao SDK's exception: what a failed session open reports.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KakaoException(String message) {
        super(message);
    }
}
