/*
 * Lists the user's favourite guides in swipeable rows, whose hidden actions either remove the
 * favourite on the server or open a private RongIM chat with that guide. The adapter keeps the
 * caller's list itself rather than a copy, so a removal in cancelFav also changes the caller's
 * list. getCount and getItem read that list directly. generateView only inflates a row and sets
 * its swipe mode, and fillValues fills in the guide's data and wires both actions for the current
 * position.
 */
package com.soltevo.findtour.traveller.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.network.HttpClientRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.List;

public class FavListAdapter extends BaseSwipeAdapter {
    private Context mContext;
    private List<Guide> mGuide;
    /**
     * The signed-in traveller. Its token authorizes the unfavourite request, and its name and
     * portrait become the sender's chat profile.
     */
    private User mUser;

    public FavListAdapter(Context context, List<Guide> guide,User user) {
        mContext = context;
        mUser=user;
        mGuide = guide;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same id, and both generateView and fillValues find the row's
        // SwipeLayout through it.
        return R.id.swipe;
    }

    /**
     * Builds a row once; a recycled row is bound again by fillValues.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fav_list, null);
        final SwipeLayout swipeLayout=(SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        return v;
    }

    /**
     * Runs on every bind. An empty portrait shows the default avatar.
     */
    @Override
    public void fillValues(final int position, View convertView) {
        // getItem returns Object, so the entry is cast back to Guide.
        final Guide guide= (Guide) getItem(position);
        // The actions are bound on every bind, so that a recycled row acts on the guide it now
        // shows.
        final SwipeLayout swipeLayout=(SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.findViewById(R.id.trash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The row is closed before acting so it does not stay swiped open.
              swipeLayout.close();
               // The position is the one captured at this bind, and cancelFav removes exactly that
               // index on success.
               cancelFav(mUser,guide,position);
            }
        });
        swipeLayout.findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeLayout.close();
                // The current chat identity is built from the RongIM user id plus mUser's name and
                // portrait, set as the current user and pushed into the user-info cache before the
                // conversation opens.
                UserInfo userInfo = new UserInfo(RongIM.getInstance().getCurrentUserId(), mUser.getName(), Uri.parse(mUser.getPortrait()));
                RongIM.getInstance().setCurrentUserInfo(userInfo);
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                // The guide's token is the target id of the private conversation, and the title is
                // left empty.
                RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE, guide
                        .getToken(), "");
            }
        });
        TextView mNameText = (TextView) convertView.findViewById(R.id.name_text);
        mNameText.setText(guide.getName());
        TextView mSignatureText = (TextView) convertView.findViewById(R.id.signature_text);
        mSignatureText.setText(guide.getSignature());
        ImageView mAvatarImage=(ImageView) convertView.findViewById(R.id.avatar_image);
        // getPortrait must return a non-null string, because isEmpty is called on it directly.
        if(!guide.getPortrait().isEmpty()){
            Picasso.with(mContext).load(guide.getPortrait()).placeholder(R.mipmap.default_avatar_round)
                    .error(R.mipmap.default_avatar_round).fit().into(mAvatarImage);
        } else {
            // Cancelling any pending load for this recycled view keeps an older portrait from
            // replacing the default avatar.
            Picasso.with(mContext).cancelRequest(mAvatarImage);
            mAvatarImage.setImageResource(R.mipmap.default_avatar_round);
        }

    }

    @Override
    public int getCount() {
        return mGuide.size();
    }

    @Override
    public Object getItem(int position) {
        return mGuide.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row indexes, so an id belongs to a position and not to a guide.
        return position;
    }

    /**
     * 取消收藏
     */
    private void cancelFav(User user, final Guide guide,final int pos) {
        // Sends setFav with the user's token and the guide id, then parses the JSON reply into
        // Base<Object>. Only ResponseConstant.SUCESS removes the entry and refreshes the list. Any
        // other code does nothing visible, and a Volley error shows the failure toast.
        HttpClientRequest httpRequest = HttpClientRequest.getInstance(mContext);
        httpRequest.setFav(user.getToken(),guide.getId(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                // The anonymous TypeToken subclass keeps the generic Base<Object> type for Gson.
                Type jsonType = new TypeToken<Base<Object>>() {
                }.getType();
                Base<Object> base = new Gson().fromJson(jsonStr, jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                   // Example: with three favourites and pos 1 confirmed, the list drops to two,
                   // getCount returns 2, and notifyDataSetChanged rebinds the rows so they capture
                   // new positions.
                   mGuide.remove(pos);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "取消收藏失败", Toast.LENGTH_LONG).show();
            }
        }, "");
    }
}
