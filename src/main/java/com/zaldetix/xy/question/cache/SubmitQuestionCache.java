/*
 * Holds an unsent question draft as a Java-serializable set of public fields: text and location
 * data next to lists of attached pictures, crops, tags and invited friends. Java serialization
 * needs every element type in those lists to be serializable too, so a type added to a list must
 * also implement Serializable.
 */
package com.zaldetix.xy.question.cache;

import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.InvitationFriendModel;
import com.zaldetix.xy.question.model.QuestionTagModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitQuestionCache implements Serializable {

    public String content = "";

    public String extra = "";

    public String crops = "";

    public String district = "";

    public double lng;

    public double lat;

    /**
     * A new draft shows its location unless the user turns it off.
     */
    public boolean showLoc = true;

    public ArrayList<PicModel> picModels = new ArrayList<PicModel>();

    public ArrayList<CropItemModel> cropItemModels = new ArrayList<CropItemModel>();

    public ArrayList<QuestionTagModel> questionTagModels = new ArrayList<QuestionTagModel>();

    public ArrayList<InvitationFriendModel> invitationFriendModels = new ArrayList<InvitationFriendModel>();
}
