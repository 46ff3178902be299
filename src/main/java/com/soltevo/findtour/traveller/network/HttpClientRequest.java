/*
 * Sends every API call of the app through one process-wide Volley queue. Each public method only
 * picks a RequestConstant URL and flattens its arguments into name, value pairs. The private post
 * turns those pairs into a form POST with a ten-second timeout, no cache and the caller's tag, and
 * then enqueues it. Volley runs the request on its own threads and hands the reply or the error to
 * the listeners on the main thread. getInstance must be called first; any Context works, because
 * only its application context is kept.
 */
package com.soltevo.findtour.traveller.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Every API call of the app: a form POST to a RequestConstant URL on one Volley queue. The reply,
 * the JSON envelope as a String, goes to the listener; requests carry the caller's tag so that
 * cancelAllRequests(tag) drops them. A null argument is sent as "".
 */
public class HttpClientRequest {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static HttpClientRequest sInstance;
    /**
     * Built once from the application context, so holding it in a static field keeps no Activity
     * alive.
     */
    private final RequestQueue mQueue;

    private HttpClientRequest(Context context) {
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized so that two threads calling first at once still get one queue. The context is
     * used only on the first call and ignored after that.
     */
    public static synchronized HttpClientRequest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpClientRequest(context);
        }
        return sInstance;
    }

    /**
     * Cancels every queued or running request whose tag equals this one, and Volley then delivers
     * none of their replies. Volley rejects a null tag with IllegalArgumentException.
     */
    public void cancelAllRequests(Object tag) {
        mQueue.cancelAll(tag);
    }

    /**
     * keyValues are name, value pairs. No retry: a POST that creates something must not be sent
     * twice.
     */
    @SuppressWarnings("unchecked")
    private void post(String url, Response.Listener listener, Response.ErrorListener errorListener,
                      String tag, String... keyValues) {
        final Map<String, String> params = new HashMap<>();
        // Pairs are read two at a time, so the count must be even; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. For ("uid", "7", "token", null) the map
        // is {uid=7, token=""}, and a repeated name keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        // Volley calls getParams when it builds the request body and form-encodes the returned
        // map; the override hands back the map filled above.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // 10000 ms timeout, 0 retries and backoff 1: a reply slower than ten seconds reaches
        // errorListener once, and the POST is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // Each reply comes from the server, never from Volley's disk cache.
        request.setShouldCache(false);
        request.setTag(tag);
        // Returns at once; the reply arrives later through the listeners unless the tag is
        // cancelled first.
        mQueue.add(request);
    }

    public void getUserInfo(String uid, String token, Response.Listener listener,
                            Response.ErrorListener errorListener, String tag) {
        // Only the id, sent as "uid", and the token are sent.
        post(RequestConstant.ZOOM_DU_TOURIST_INFO_API, listener, errorListener, tag,
                "uid", uid, "token", token);
    }

    public void editUser(User user, Response.Listener listener,
                         Response.ErrorListener errorListener, String tag) {
        // Sends the user's id as "uid" along with the token; any profile field still null goes out
        // as an empty string.
        post(RequestConstant.ZOOM_DU_TOURIST_EDIT_API, listener, errorListener, tag,
                "uid", user.getId(), "token", user.getToken(), "name", user.getName(),
                "sex", user.getSex(), "age", user.getAge(), "mobile", user.getMobile(),
                "signature", user.getSignature());
    }

    /**
     * The media of ownerId (a guide or a traveller, told apart by token) of the given type;
     * page "" is all of them.
     */
    public void getMedias(String token, String uid, String ownerId, String footId, String page,
                          String type, Response.Listener listener,
                          Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_GET_MEDIAS, listener, errorListener, tag,
                "token", token, "uid", uid, "owner_id", ownerId, "footid", footId, "page", page,
                "type", type);
    }

    public void getCommentList(String gid, String page, Response.Listener listener,
                               Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_TOURIST_COMMENT_LIST_API, listener, errorListener, tag,
                "gid", gid, "page", page);
    }

    public void postComment(String uid, String oid, String gid, String content, String star,
                            String medias, Response.Listener listener,
                            Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_POST_COMMENT, listener, errorListener, tag,
                "uid", uid, "oid", oid, "gid", gid, "content", content, "star", star,
                "medias", medias);
    }

    public void sendFeed(String uid, String content, Response.Listener listener,
                         Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_FEEDBACK, listener, errorListener, tag,
                "uid", uid, "content", content);
    }

    /**
     * Likes the guide, or unlikes it when it is liked already.
     */
    public void setFav(String token, String gid, Response.Listener listener,
                       Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_FAV, listener, errorListener, tag, "token", token, "gid", gid);
    }

    /**
     * paras is a JSON map of filter key to value code and of sort key to "asc" or "desc". Pages
     * hold 10 guides and count from 0 ("" is 0).
     */
    public void guidList(String uid, String token, String sort, String descasc, String paras,
                         String location_code, String from_date, String to_date, String page,
                         Response.Listener listener, Response.ErrorListener errorListener,
                         String tag) {
        // Every argument is sent as a string, so a null date, for example, goes out as "".
        post(RequestConstant.ZOOM_DU_TOURIST_GUIDE_LIST_API, listener, errorListener, tag,
                "uid", uid, "token", token, "sort", sort, "descasc", descasc, "paras", paras,
                "location_code", location_code, "from_date", from_date, "to_date", to_date,
                "page", page);
    }

    public void getDataSort(String token, Response.Listener listener,
                            Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_TOURIST_DATA_SORT, listener, errorListener, tag,
                "token", token);
    }

    public void getDataSearch(String token, Response.Listener listener,
                              Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_TOURIST_DATA_SEARCH, listener, errorListener, tag,
                "token", token);
    }

    public void editOrderStatus(String uid, String token, String orderId, String status,
                                Response.Listener listener, Response.ErrorListener errorListener,
                                String tag) {
        // The order id goes out under the name "oid".
        post(RequestConstant.ZOOM_DU_EDIT_ORDER_STATUS, listener, errorListener, tag,
                "uid", uid, "token", token, "oid", orderId, "status", status);
    }

    public void getTouristOrderList(String uid, int page, String token, Response.Listener listener,
                                    Response.ErrorListener errorListener, String tag) {
        // The int page becomes its decimal text, so page 2 is sent as "2".
        post(RequestConstant.ZOOM_DU_TOURIST_ORDER_LIST_API, listener, errorListener, tag,
                "uid", uid, "page", "" + page, "token", token);
    }

    /**
     * payType "1" is WeChat.
     */
    public void preOrder(String orderId, String payType, String token, Response.Listener listener,
                         Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_TOURIST_PRE_ORDER_API, listener, errorListener, tag,
                "oid", orderId, "paytype", payType, "token", token);
    }

    public void getSMSCode(String mobile, Response.Listener listener,
                           Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_GET_TOURIST_VERIFICATION_CODE_API, listener, errorListener,
                tag, "mobile", mobile);
    }

    public void loginReg(String mobile, String code, Response.Listener listener,
                         Response.ErrorListener errorListener, String tag) {
        // No token is sent; mobile and code are the only two values.
        post(RequestConstant.ZOOM_DU_TOURIST_LOGIN_REG_API, listener, errorListener, tag,
                "mobile", mobile, "code", code);
    }

    public void getRecommend(String token, Response.Listener listener,
                             Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_GET_RECOMMEND, listener, errorListener, tag, "token", token);
    }

    public void getFavList(String token, Response.Listener listener,
                           Response.ErrorListener errorListener, String tag) {
        post(RequestConstant.ZOOM_DU_FAV_LIST, listener, errorListener, tag, "token", token);
    }

    /**
     * Sends the order's traveller (id and token), guide id, destination, dates and people.
     */
    public void createOrder(Order order, Response.Listener listener,
                            Response.ErrorListener errorListener, String tag) {
        // getUser() and getGuide() are dereferenced before post runs, so an order missing either
        // one throws NullPointerException and nothing is queued.
        post(RequestConstant.ZOOM_DU_TOURIST_CREATE_ORDER_API, listener, errorListener, tag,
                "uid", order.getUser().getId(), "token", order.getUser().getToken(),
                "gid", order.getGuide().getId(), "address", order.getAddress(),
                "fromdate", order.getFromdate(), "todate", order.getTodate(),
                "numpeple", order.getNumpeple());
    }
}
