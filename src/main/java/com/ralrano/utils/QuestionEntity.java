/*
 * Holds one question and the user's answer state, and is Serializable so it can be passed or saved
 * as a whole. Question data sits in public underscore fields with plain getters and setters;
 * answers go in separate fields for text, open, sort, recording and video replies. For sort
 * questions, setSortList appends option ids joined by "-" and setSortListText appends display text
 * joined by ",", so each must be cleared before a new order is recorded. The two inner image
 * classes are non-static, so each instance keeps a reference to its enclosing entity.
 */
package com.ralrano.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionEntity implements Serializable {

    /**
     * Fixed serial id; changing it makes data serialized before the change fail to load.
     */
    private static final long serialVersionUID = -4465687677795271388L;

    public String _QuesitonID;

    public String _QuesitonImg;

    public String _RightOption;

    public String _RightOptionName;

    public int _Type;

    public String _Title;

    public int _EditLenth;

    public int _Score;

    public int index;

    /**
     * Starts as an empty list, so it is non-null until setOptions is given null. setOptions stores
     * the caller's list itself and getOptions returns it, so changes made through either one
     * affect this entity.
     */
    public ArrayList<OptionEntity> options = new ArrayList<OptionEntity>();

    /**
     * Starts false and changes only through setIfHasDo.
     */
    private boolean ifHasDo;

    /**
     * The answer fields start null, and recordTime starts at 0, until their setters are called.
     */
    private String subAnswer = null;

    private String openAnswer = null;

    private String sortAnswer = null;

    private int recordTime;

    private String recordUrl = null;

    private String videoUrl = null;

    private String sortList = "";// 排序题，以字符串储存当前排列的顺序

    private String sortListText = "";// 显示排列后的列表顺序

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String get_QuesitonID() {
        return _QuesitonID;
    }

    public void set_QuesitonID(String _QuesitonID) {
        this._QuesitonID = _QuesitonID;
    }

    public String get_QuesitonImg() {
        return _QuesitonImg;
    }

    public void set_QuesitonImg(String _QuesitonImg) {
        this._QuesitonImg = _QuesitonImg;
    }

    public String get_RightOption() {
        return _RightOption;
    }

    public void set_RightOption(String _RightOption) {
        this._RightOption = _RightOption;
    }

    public String get_RightOptionName() {
        return _RightOptionName;
    }

    public void set_RightOptionName(String _RightOptionName) {
        this._RightOptionName = _RightOptionName;
    }

    public int get_Type() {
        return _Type;
    }

    public void set_Type(int _Type) {
        this._Type = _Type;
    }

    public String get_Title() {
        return _Title;
    }

    public void set_Title(String _Title) {
        this._Title = _Title;
    }

    public int get_EditLenth() {
        return _EditLenth;
    }

    public void set_EditLenth(int _EditLenth) {
        this._EditLenth = _EditLenth;
    }

    public int get_Score() {
        return _Score;
    }

    public void set_Score(int _Score) {
        this._Score = _Score;
    }

    public String getOpenAnswer() {
        return openAnswer;
    }

    public void setOpenAnswer(String openAnswer) {
        this.openAnswer = openAnswer;
    }

    public ArrayList<OptionEntity> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OptionEntity> options) {
        this.options = options;
    }

    public String getSubAnswer() {
        return subAnswer;
    }

    public void setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public List<imageUrl> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<imageUrl> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Stays null until setImageUrls is called; getImageUrls then returns the very list that was
     * passed in.
     */
    private List<imageUrl> imageUrls;

    /**
     * A non-static inner class: a new instance needs an enclosing QuestionEntity, as in outer.new
     * imageUrl(url), and serializing it also serializes that entity. Its field has package access,
     * so code in com.ralrano.utils can read it directly.
     */
    public class imageUrl implements Serializable {

        private static final long serialVersionUID = -728675379497975212L;

        String imageUrl;

        public imageUrl() {
           
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public imageUrl(String imageUrl) {
            super();
            this.imageUrl = imageUrl;
        }

    }

    public boolean isIfHasDo() {
        return ifHasDo;
    }

    public void setIfHasDo(boolean ifHasDo) {
        this.ifHasDo = ifHasDo;
    }

    public void setQuestionImages(List<QuestionImage> questionImages) {
        this.questionImages = questionImages;
    }

    public List<QuestionImage> getQuestionImages() {
        return questionImages;
    }

    /**
     * Also non-static, so the same rules for creating and serializing instances apply as for
     * imageUrl. All its fields are private and start null or 0.
     */
    public class QuestionImage implements Serializable {
        private static final long serialVersionUID = -2041524390353307993L;
        
        private String imageID;
        
        private String imageTilte;
        
        private String imageUrl;
        
        private int imageCategory;
        
        private int type;
        public String getImageID() {
            return imageID;
        }
        public void setImageID(String imageID) {
            this.imageID = imageID;
        }
        public String getImageTilte() {
            return imageTilte;
        }
        public void setImageTilte(String imageTilte) {
            this.imageTilte = imageTilte;
        }

        public int getImageCategory() {
            return imageCategory;
        }
        public void setImageCategory(int imageCategory) {
            this.imageCategory = imageCategory;
        }
        public int getType() {
            return type;
        }
        public void setType(int type) {
            this.type = type;
        }
        public String getImageUrl() {
            return imageUrl;
        }
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
        
    }

    /**
     * Null until setQuestionImages is called.
     */
    private List<QuestionImage> questionImages;

    /**
     * 在当前的子题做一个记号，法排序题的第几个选项
     * 
     * @param id
     */
    public void setSortList(String id) {
        // An empty id is ignored. Otherwise the id is added at the end, with "-" only between ids.
        // Example: calls with "3", "1", "" and "2" give "3", then "3-1", then no change, then
        // "3-1-2".
        if (!"".equals(id)) {
            if (!"".equals(sortList)) {
                sortList += "-" + id;
            } else {
                sortList = id;
            }
        }
    }

    public String getSortList() {
        return sortList;
    }

    /**
     * Resets the order so that the next setSortList call starts a new list; sortListText is not
     * cleared here.
     */
    public void clearSortList() {
        sortList = "";
    }

    public String getSortListText() {
        return sortListText;
    }

    public String getSortAnswer() {
        return sortAnswer;
    }

    public void setSortAnswer(String sortAnswer) {
        this.sortAnswer = sortAnswer;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public void setSortListText(String sortListText) {
        // An empty argument clears the text, and it is the only way to reset it; any other value
        // is appended after a ",". Example: "B", "A", then "" gives "B", then "B,A", then "".
        if ("".equals(sortListText)) {
            this.sortListText = sortListText;
        } else {
            if (!"".equals(this.sortListText)) {
                this.sortListText += "," + sortListText;
            } else {
                this.sortListText = sortListText;
            }
        }
    }
}
