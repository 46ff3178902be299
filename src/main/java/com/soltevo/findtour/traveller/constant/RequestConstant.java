package com.soltevo.findtour.traveller.constant;

public class RequestConstant {

    /**
     * Every endpoint below is built from this base when the class loads; the system property
     * "findtour.api", set before that, moves all of them, but not TEST_URL.
     */
    private static final String API_DOMAIN = System.getProperty("findtour.api", "https://api.service.example");

    //테스트 주소
    public static final String TEST_URL = "http://www.weather.com.cn/adat/sk/101010100.html";

    //탐방자 로그인/가입
    public static final String ZOOM_DU_TOURIST_LOGIN_REG_API =
            API_DOMAIN + "/api/tourist/logReg.do";

    //제3자로그인
    public static final String ZOOM_DU_OAUTH =
            API_DOMAIN + "/api/guide/logOther.do";

    //탐방자정보 얻기
    public static final String ZOOM_DU_TOURIST_INFO_API =
            API_DOMAIN + "/api/tourist/getTourist.do";

    //탐방자정보 수정
    public static final String ZOOM_DU_TOURIST_EDIT_API =
            API_DOMAIN + "/api/tourist/editTourist.do";

    //이용대가를 산출
    public static final String ZOOM_DU_TOURIST_PRE_ORDER_API =
            API_DOMAIN + "/api/common/prePayInfo.do";

    //미디어목록을 얻기
    public static final String ZOOM_DU_GET_MEDIAS =
            API_DOMAIN + "/api/common/getMedias.do";

    //안내원 발자취 얻기
    public static final String ZOOM_DU_TOURIST_FOOT_API =
            API_DOMAIN + "/api/tourist/getGiudeFoot.do";

    //조건에 비추어 안내원을 검색
    public static final String ZOOM_DU_TOURIST_GUIDE_LIST_API =
            API_DOMAIN + "/api/tourist/guideList.do";

    //쫑문을 발송
    public static final String ZOOM_DU_TOURIST_CREATE_ORDER_API =
            API_DOMAIN + "/api/tourist/creatOrder.do";

    //탐방자가 발송한 쫑문 목록
    public static final String ZOOM_DU_TOURIST_ORDER_LIST_API =
            API_DOMAIN + "/api/tourist/userOrders.do";

    //메시지 토큰 얻기
    public static final String ZOOM_DU_TOURIST_CHAT_TOKEN_API =
            API_DOMAIN + "/api/common/getMsgToken.do";

    //댓글 목록
    public static final String ZOOM_DU_TOURIST_COMMENT_LIST_API =
            API_DOMAIN + "/api/common/getComment.do";

    //쫑문 안내원 검색에서 정렬 조건을 설정
    public static final String ZOOM_DU_TOURIST_DATA_SORT =
            API_DOMAIN + "/api/common/dataSortGuide.do";

    //쫑문 안내원 검색에서 판별조건으로 조건 설정
    public static final String ZOOM_DU_TOURIST_DATA_SEARCH =
            API_DOMAIN + "/api/common/dataSearchGuide.do";

    //입력한 휴대전화로 SMS 인증부호 요청
    public static final String ZOOM_DU_GET_TOURIST_VERIFICATION_CODE_API =
            API_DOMAIN + "/api/tourist/getSMSCode.do";

    //미디어 업로드
    public static final String ZOOM_DU_TOURIST_UPLOAD_MEDIA =
            API_DOMAIN + "/uploadjson";

    //주문상태 변경
    public static final String ZOOM_DU_EDIT_ORDER_STATUS =
            API_DOMAIN + "/api/tourist/editOrderStatus.do";

    //댓글 작성
    public static final String ZOOM_DU_POST_COMMENT =
            API_DOMAIN + "/api/common/postComment.do";

    //댓글 목록
    public static final String ZOOM_DU_GET_COMMENTS =
            API_DOMAIN + "/api/common/getComment.do";

    //내가 관심 가지는 안내원 목록
    public static final String ZOOM_DU_FAV_LIST =
            API_DOMAIN + "/api/tourist/myLikes.do";

    //안내원에 대한 관심가지기 표시
    public static final String ZOOM_DU_FAV =
            API_DOMAIN + "/api/tourist/likeGuide.do";

    //추천된 안내원 목록
    public static final String ZOOM_DU_GET_RECOMMEND =
            API_DOMAIN + "/api/common/getRecommendGuide.do";


    //feedback
    public static final String ZOOM_DU_FEEDBACK =
            API_DOMAIN + "/api/common/feedback.do";

    //날씨예측
    public static final String ZOOM_DU_GET_FORECAST =
            API_DOMAIN + "/api/common/getWeatherForecast.do";


    //미디어종류
    public static final String TYPE_IMAGES = "1";
    /**
     * Media kinds are string codes "1" to "3", not ints, so compare them with equals.
     */
    public static final String TYPE_MEDIAS = "2";
    public static final String TYPE_AVATAR = "3";

    //업로드 key
    public static final String UPLOAD_KEY_JSON = "json";
    /**
     * Upload form field names; the server side must expect these exact keys.
     */
    public static final String UPLOAD_KEY_FILE = "file";

    public static final String MEDIA = "media";
    public static final String IMAGE = "image";
}
