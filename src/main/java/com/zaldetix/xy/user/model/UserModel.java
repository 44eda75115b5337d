/*
 * Holds a user's profile as returned by the server, from identity and avatar addresses through
 * counters, flags and location to two crop lists, and moves it between Android components as a
 * Parcelable. parseJson maps JSON keys onto fields, supplies defaults for absent ones, and returns
 * the same object so calls can be chained. The avatar helpers load the portrait into an ImageView
 * through ImageLoader and fall back to a fixed default image when the stored address is empty.
 * They can also attach a click that opens NewUserInfoActivity for this userId. writeToParcel and
 * the Parcel constructor must list every field in exactly the same order.
 */
package com.zaldetix.xy.user.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.CropCategoryModel;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class UserModel implements Parcelable {
    /**
     * Filled from the gzzuowu and sczuowu arrays respectively. Collections.synchronizedList makes
     * each single call on them synchronized.
     */
    public List<CropItemModel> cropList = Collections.synchronizedList(new ArrayList<CropItemModel>());
    public List<CropItemModel> cropFavorites = Collections.synchronizedList(new ArrayList<CropItemModel>());
    public int userId = 0;
    public String userName = "";
    public String portrait = "";
    public String portraitUrl = "";
    public String portraitThumb = "";
    public int userType = 0;
    public int expertType = 0;
    public String myCode = "";
    public String verifyCode = "";
    public int score = 0;
    public int regScore = 0;
    public int experience = 0;
    public int fansCount = 0;
    public int approval = 0;
    public int questionCount = 0;
    public int replyCount = 0;
    public int adoptedCount;
    public int adoptedNum;
    public int sex;        //性别 1:男, 2:女
    public String character;
    public String haunt;  // 常居地
    public String express;
    public String intro;  // 简介
    public int followCount;
    public int inviteCount;
    public int hotReplyCount;
    public int loginDays;     // 登录天数
    public boolean hasExpert = false;
    public boolean admin;
    public String phone = "";
    public String area = "";
    public int level;
    public int newer = 0;
    public UserTypeModel userRole = new UserTypeModel();
    /**
     * -1 means the src key was absent (parseJson's default). The no-argument constructor also
     * starts at -1.
     */
    public int source = -1;
    /**
     * Non-zero means followed. See isFollowed, markFollowed and markUnfollowed.
     */
    public int followed = 0;

    public boolean fans;  // 是否是粉丝
    public int relation;
    public int quanziCount;
    public int mzanCount;  // 点赞数
    public int mpv;

    /**
     * Private; read only through isTdRoleOne and isTdRoleTwo.
     */
    private int tdRole;
    public boolean vipUser;
    public boolean specialUser;
    public boolean inputer;
    public String province;
    public String city;
    public String district;
    public double latitude;
    public double longitude;
    public double reviewRate;

    public int uStyle;
    public int uaId;
    public String uStyleUrl;

    public UserModel() {
    }

    public UserModel(JSONObject json) {
        parseJson(json);
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so both fall back to the fixed default avatar
     * address.
     */
    private String getThumbOrDefault() {
        return TextUtils.isEmpty(portraitThumb) ? "http://cdn.example/av_default_circle.png" : portraitThumb;
    }

    /**
     * Missing int keys read as 0 and missing booleans as false, except where a default is given.
     * Missing latitude and longitude read as NaN, because optDouble without a default returns NaN.
     * portraitUrl and portraitThumb take the default avatar address only when the key is absent,
     * not when its value is empty. getPortraitUrl and getThumbOrDefault cover the empty case.
     */
    public UserModel parseJson(JSONObject json) {
        try {
            userId = json.optInt("id");
            admin = json.optBoolean("isAdmin");
            userName = json.optString("name", "");
            phone = json.optString("phone", "");
            portrait = json.optString("portrait", "");
            portraitUrl = json.optString("portraitUrl", "http://cdn.example/av_default_circle.png");
            portraitThumb = json.optString("portraitThumb", "http://cdn.example/av_default_circle.png");
            myCode = json.optString("mycode", "");
            verifyCode = json.optString("vcode", "");
            expertType = json.optInt("experttype");
            userType = json.optInt("utype");
            score = json.optInt("score");
            regScore = json.optInt("regscore");
            level = json.optInt("level");
            fansCount = json.optInt("fanscount");
            approval = json.optInt("approval");
            replyCount = json.optInt("rcount");
            questionCount = json.optInt("qcount");
            followed = json.optInt("followed");
            quanziCount = json.optInt("quanzicount");
            mzanCount = json.optInt("mzancount");
            adoptedCount = json.optInt("adopted");
            adoptedNum = json.optInt("adoptednum");
            mpv = json.optInt("mpv");
            fans = json.optBoolean("isFans");
            area = json.optString("area", "");
            newer = json.optInt("isnewer");
            hasExpert = json.optBoolean("hasExpert");
            source = json.optInt("src", -1);
            // exp is read as a string and then parsed. A non-numeric value throws
            // NumberFormatException, which the catch swallows, leaving every field from here on,
            // including both crop lists, at its prior value.
            experience = Integer.parseInt(json.optString("exp", "0"));

            // Each list is cleared before it is refilled, so repeated parseJson calls replace the
            // crops rather than append to them.
            cropList.clear();
            cropList.addAll(CropCategoryModel.parseItems(json.optJSONArray("gzzuowu")));

            cropFavorites.clear();
            cropFavorites.addAll(CropCategoryModel.parseItems(json.optJSONArray("sczuowu")));
            // userRole is updated in place through its fromJson, so it must be non-null at this
            // point.
            userRole.fromJson(json.optJSONObject("urole"));

            vipUser = json.optBoolean("spexpert");
            specialUser = json.optBoolean("spuser");
            sex = json.optInt("sex", 0);
            character = json.optString("character");
            haunt = json.optString("haunt", "");
            express = json.optString("express", "");
            intro = json.optString("intro", "");
            followCount = json.optInt("followcount", 0);
            inviteCount = json.optInt("inviteucount", 0);
            hotReplyCount = json.optInt("hotrcount", 0);

            loginDays = json.optInt("loginDays", 0);
            relation = json.optInt("rel");
            tdRole = json.optInt("tdrole");

            inputer = json.optBoolean("isinputer");

            province = json.optString("province", "");
            city = json.optString("city", "");
            district = json.optString("district", "");
            latitude = json.optDouble("latitude");
            longitude = json.optDouble("longitude");

            reviewRate = json.optDouble("review_rate", 0);

            uaId = json.optInt("uaid", 0);
            uStyle = json.optInt("ustyle", 0);
            uStyleUrl = json.optString("ustyleurl", "");
        } catch (Exception e) {

        }

        // Returned even when parsing stopped early, so callers cannot tell a partial parse from a
        // full one.
        return this;
    }

    public void loadAvatar(final ImageView imageView, boolean isThumb) {
        loadAvatarWithClick(imageView, isThumb, true);
    }

    /**
     * With isThumb false it loads getPortraitUrl(), and with isThumb true it loads the thumbnail
     * or the default. R.drawable.av_default_circle is also passed to ImageLoader.
     */
    public void loadAvatarWithClick(final ImageView imageView, boolean isThumb, boolean canClick) {
        ImageLoader.loadImage(imageView, !isThumb ? getPortraitUrl() : getThumbOrDefault(), R.drawable.av_default_circle);

        // The listener reads userId at click time, so a later parseJson on this model changes
        // which profile opens.
        if (canClick) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks for which ClickUtils.isFastClick() returns true are ignored.
                    // Otherwise NewUserInfoActivity starts from the ImageView's context with the
                    // id under BUNDLE_UID.
                    if (!ClickUtils.isFastClick()) {
                        Intent intent = new Intent();
                        intent.setClass(imageView.getContext(), NewUserInfoActivity.class);
                        intent.putExtra("BUNDLE_UID", userId);
                        imageView.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * userType above 0 counts as having a type. 0, which is the parse default, and negative values
     * do not.
     */
    public boolean hasUserType() {
        return userType > 0;
    }

    public boolean isFollowed() {
        return followed > 0;
    }

    /**
     * Sets followed to values that isFollowed tests, so the flag can be flipped locally without a
     * new parse.
     */
    public void markFollowed() {
        followed = 1;
    }

    public void markUnfollowed() {
        followed = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isTdRoleTwo() {
        return tdRole == 2;
    }

    public boolean isTdRoleOne() {
        return tdRole == 1;
    }

    /**
     * Mirrors getThumbOrDefault for the full-size portrait.
     */
    public String getPortraitUrl() {
        return TextUtils.isEmpty(portraitUrl) ? "http://cdn.example/av_default_circle.png" : portraitUrl;
    }

    /**
     * 1 maps to 男 and 2 to 女. 0, which is the parse default, and any other value keep the initial
     * text 保密.
     */
    public String getSexText() {
        String sex_text = "保密";
        switch (sex) {
            case 1:
                sex_text = "男";
                break;
            case 2:
                sex_text = "女";
                break;
        }
        return sex_text;
    }

    /**
     * Only province is checked. When province is empty or null the placeholder text is returned;
     * otherwise the three parts are joined without separators, so A, B and C give "ABC".
     */
    public String getAddressText() {
        return TextUtils.isEmpty(province) ? "未填写" : String.format("%s%s%s", province, city, district);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A mismatch shifts every later
     * read.
     */
    protected UserModel(Parcel in) {
        cropList = Collections.synchronizedList(new ArrayList<CropItemModel>());
        cropFavorites = Collections.synchronizedList(new ArrayList<CropItemModel>());
        cropList = in.createTypedArrayList(CropItemModel.CREATOR);
        cropFavorites = in.createTypedArrayList(CropItemModel.CREATOR);
        userId = in.readInt();
        userName = in.readString();
        portrait = in.readString();
        portraitUrl = in.readString();
        portraitThumb = in.readString();
        userType = in.readInt();
        expertType = in.readInt();
        myCode = in.readString();
        verifyCode = in.readString();
        score = in.readInt();
        regScore = in.readInt();
        experience = in.readInt();
        fansCount = in.readInt();
        approval = in.readInt();
        questionCount = in.readInt();
        replyCount = in.readInt();
        adoptedCount = in.readInt();
        adoptedNum = in.readInt();
        sex = in.readInt();
        character = in.readString();
        haunt = in.readString();
        express = in.readString();
        intro = in.readString();
        followCount = in.readInt();
        inviteCount = in.readInt();
        this.hotReplyCount = in.readInt();
        loginDays = in.readInt();
        // Booleans travel as one byte each. true is written as 1 and false as 0, and any non-zero
        // byte reads back as true.
        hasExpert = in.readByte() != 0;
        admin = in.readByte() != 0;
        phone = in.readString();
        area = in.readString();
        level = in.readInt();
        newer = in.readInt();
        // Rebuilt with UserTypeModel's class loader. It comes back null if null was written.
        userRole = in.readParcelable(UserTypeModel.class.getClassLoader());
        source = in.readInt();
        followed = in.readInt();
        fans = in.readByte() != 0;
        relation = in.readInt();
        quanziCount = in.readInt();
        mzanCount = in.readInt();
        mpv = in.readInt();
        tdRole = in.readInt();
        vipUser = in.readByte() != 0;
        specialUser = in.readByte() != 0;
        inputer = in.readByte() != 0;
        province = in.readString();
        city = in.readString();
        district = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        reviewRate = in.readDouble();

        // These three fields must stay last and in this order, matching the tail of writeToParcel.
        uStyle = in.readInt();
        uaId = in.readInt();
        uStyleUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(cropList);
        dest.writeTypedList(cropFavorites);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(portrait);
        dest.writeString(portraitUrl);
        dest.writeString(portraitThumb);
        dest.writeInt(userType);
        dest.writeInt(expertType);
        dest.writeString(myCode);
        dest.writeString(verifyCode);
        dest.writeInt(score);
        dest.writeInt(regScore);
        dest.writeInt(experience);
        dest.writeInt(fansCount);
        dest.writeInt(approval);
        dest.writeInt(questionCount);
        dest.writeInt(replyCount);
        dest.writeInt(adoptedCount);
        dest.writeInt(adoptedNum);
        dest.writeInt(sex);
        dest.writeString(character);
        dest.writeString(haunt);
        dest.writeString(express);
        dest.writeString(intro);
        dest.writeInt(followCount);
        dest.writeInt(inviteCount);
        dest.writeInt(hotReplyCount);
        dest.writeInt(loginDays);
        dest.writeByte(hasExpert ? (byte) 1 : (byte) 0);
        dest.writeByte(admin ? (byte) 1 : (byte) 0);
        dest.writeString(phone);
        dest.writeString(area);
        dest.writeInt(level);
        dest.writeInt(newer);
        // writeParcelable records the class name, which lets readParcelable rebuild the
        // UserTypeModel with the supplied class loader.
        dest.writeParcelable(userRole, flags);
        dest.writeInt(source);
        dest.writeInt(followed);
        dest.writeByte(fans ? (byte) 1 : (byte) 0);
        dest.writeInt(relation);
        dest.writeInt(quanziCount);
        dest.writeInt(mzanCount);
        dest.writeInt(mpv);
        dest.writeInt(tdRole);
        dest.writeByte(vipUser ? (byte) 1 : (byte) 0);
        dest.writeByte(specialUser ? (byte) 1 : (byte) 0);
        dest.writeByte(inputer ? (byte) 1 : (byte) 0);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.reviewRate);

        dest.writeInt(uStyle);
        dest.writeInt(uaId);
        dest.writeString(uStyleUrl);
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
