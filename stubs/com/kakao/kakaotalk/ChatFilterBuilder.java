// Stand-in for the Kakao SDK's chat list filter: no filter options are used, so it filters nothing.
package com.kakao.kakaotalk;

public class ChatFilterBuilder {
}
