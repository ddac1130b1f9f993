/*
 * Holds the server's age-agreement payload as mapped by Gson: date strings, age-scope options, two
 * trees of text checkboxes, the current and selectable countries, guardian verification details
 * and an important-update notice. Every nested type implements Parcelable so the whole object can
 * travel between Android components. Each writeToParcel writes fields in the exact order its
 * Parcel constructor reads them, and nullable Integer fields carry a presence byte before the
 * value. TextCheckbox adds tree helpers: flattenItems turns a tree into a depth-tagged list, and
 * updateCheckedState pushes a state down to descendants and then recomputes every ancestor.
 */
package com.wellevia.global.core.bean.user_privacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AgeAgreement implements Parcelable {

    public static final int TYPE_BIRTHDAY_SELECTOR = 1;
    public static final int TYPE_AGE_EDITOR = 2;
    public static final int TYPE_AGE_SCOPE = 3;
    public static final int TYPE_SINGLE_CHECKBOX = 4;
    public static final int TYPE_SEEKBAR = 6;

    @SerializedName("defaultDateV2")
    @Expose
    private String defaultDateV2;
    @SerializedName("minDateV2")
    @Expose
    private String minDateV2;
    @SerializedName("ageScopeList")
    @Expose
    private List<AgeScope> ageScopeList = null;
    @SerializedName("textCheckboxList")
    @Expose
    private List<TextCheckbox> textCheckboxList = null;
    @SerializedName("readThenAgreeList")
    @Expose
    private List<TextCheckbox> readThenAgreeList = null;
    @SerializedName("currentCountry")
    @Expose
    private CurrentCountry currentCountry;
    @SerializedName("countryList")
    @Expose
    private List<Country> countryList = null;
    /**
     * Primitive, so a missing key reads as 0 rather than null.
     */
    @SerializedName("guardianVerifyMethod")
    @Expose
    private int guardianVerifyMethod;
    @SerializedName("kidGuardianInfo")
    @Expose
    private KidGuardianInfo kidGuardianInfo;
    @SerializedName("importantUpdate")
    @Expose
    private ImportantUpdate importantUpdate;


    public List<AgeScope> getAgeScopeList() {
        return ageScopeList;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public CurrentCountry getCurrentCountry() {
        return currentCountry;
    }

    public String getDefaultDateV2() {
        return defaultDateV2;
    }

    public int getGuardianVerifyMethod() {
        return guardianVerifyMethod;
    }

    public ImportantUpdate getImportantUpdate() {
        return importantUpdate;
    }

    public KidGuardianInfo getKidGuardianInfo() {
        return kidGuardianInfo;
    }

    public String getMinDateV2() {
        return minDateV2;
    }

    public List<TextCheckbox> getReadThenAgreeList() {
        return readThenAgreeList;
    }

    public List<TextCheckbox> getTextCheckboxList() {
        return textCheckboxList;
    }

    /**
     * A notice counts only when it has at least one update id; an ImportantUpdate with content but
     * a null or empty id list gives false.
     */
    public boolean hasImportantUpdate() {
        return importantUpdate != null
                && importantUpdate.getUpdateIdList() != null && !importantUpdate.getUpdateIdList().isEmpty();
    }

    public void setAgeScopeList(List<AgeScope> ageScopeList) {
        this.ageScopeList = ageScopeList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }

    public void setCurrentCountry(CurrentCountry currentCountry) {
        this.currentCountry = currentCountry;
    }

    @Override
    public String toString() {
        return "AgeAgreement{" +
                "defaultDateV2='" + defaultDateV2 + '\'' +
                ", minDateV2='" + minDateV2 + '\'' +
                ", ageScopeList=" + ageScopeList +
                ", textCheckboxList=" + textCheckboxList +
                ", readThenAgreeList=" + readThenAgreeList +
                ", currentCountry=" + currentCountry +
                ", countryList=" + countryList +
                ", guardianVerifyMethod=" + guardianVerifyMethod +
                ", kidGuardianInfo=" + kidGuardianInfo +
                ", importantUpdate=" + importantUpdate +
                '}';
    }

    /**
     * Reads in the same order writeToParcel writes, which differs from the field declaration order
     * (guardianVerifyMethod first), so any added field must go into both methods at the same
     * position.
     */
    protected AgeAgreement(Parcel in) {
        guardianVerifyMethod = in.readInt();
        // The nested class's own loader is passed so the Parcel can resolve the concrete
        // Parcelable class it finds in the stream.
        kidGuardianInfo = in.readParcelable(KidGuardianInfo.class.getClassLoader());
        defaultDateV2 = in.readString();
        minDateV2 = in.readString();
        // A list written as null by writeTypedList comes back null here, so null lists round-trip
        // as null rather than empty.
        ageScopeList = in.createTypedArrayList(AgeScope.CREATOR);
        textCheckboxList = in.createTypedArrayList(TextCheckbox.CREATOR);
        readThenAgreeList = in.createTypedArrayList(TextCheckbox.CREATOR);
        currentCountry = in.readParcelable(CurrentCountry.class.getClassLoader());
        countryList = in.createTypedArrayList(AgeAgreement.Country.CREATOR);
        importantUpdate = in.readParcelable(ImportantUpdate.class.getClassLoader());
    }

    /**
     * Android locates this field by name when it rebuilds the object from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<AgeAgreement> CREATOR = new Creator<AgeAgreement>() {
        @Override
        public AgeAgreement createFromParcel(Parcel in) {
            return new AgeAgreement(in);
        }

        @Override
        public AgeAgreement[] newArray(int size) {
            return new AgeAgreement[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried; every nested class returns the same.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirror of the constructor above: int, parcelable, two strings, three typed lists,
        // parcelable, typed list, parcelable.
        dest.writeInt(guardianVerifyMethod);
        dest.writeParcelable(kidGuardianInfo, flags);
        dest.writeString(defaultDateV2);
        dest.writeString(minDateV2);
        dest.writeTypedList(ageScopeList);
        dest.writeTypedList(textCheckboxList);
        dest.writeTypedList(readThenAgreeList);
        dest.writeParcelable(currentCountry, flags);
        dest.writeTypedList(countryList);
        dest.writeParcelable(importantUpdate, flags);
    }


    /**
     * One selectable age option: display text plus a nullable id.
     */
    public static class AgeScope implements Parcelable {

        @SerializedName("content")
        @Expose
        private String content;
        @SerializedName("id")
        @Expose
        private Integer id;

        public String getContent() {
            return content;
        }

        public Integer getId() {
            return id;
        }

        @Override
        public String toString() {
            return "AgeScopeList{" +
                    "content='" + content + '\'' +
                    ", id=" + id +
                    '}';
        }

        protected AgeScope(Parcel in) {
            content = in.readString();
            // A flag byte of 0 marks a null id; without it a null would have to be written as some
            // int and would come back as a number.
            if (in.readByte() == 0) {
                id = null;
            } else {
                id = in.readInt();
            }
        }

        public static final Creator<AgeScope> CREATOR = new Creator<AgeScope>() {
            @Override
            public AgeScope createFromParcel(Parcel in) {
                return new AgeScope(in);
            }

            @Override
            public AgeScope[] newArray(int size) {
                return new AgeScope[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            if (id == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(id);
            }
        }
    }

    /**
     * Node of a checkbox tree; each item may hold child items in textCheckboxList. A state of 0 is
     * unchecked and 1 is checked. getChildrenCheckedState yields 2 when only some children are
     * checked.
     */
    public static class TextCheckbox implements Parcelable {

        @SerializedName("content")
        private String content;
        @SerializedName("id")
        public int id;
        @SerializedName("needCheck")
        public int needCheck;
        @Expose
        @SerializedName("textCheckboxList")
        private List<TextCheckbox> textCheckboxList = new ArrayList<>();
        /**
         * Depth in the tree, assigned by flattenItems (the level passed in for the top items, plus
         * one per nesting step); it is parcelled but never recomputed on read.
         */
        private int level;
        /**
         * Changed by setCheckedRecursive for a node and its subtree and by
         * updateParentCheckedState for ancestors.
         */
        public int state;
        /**
         * Transient, so Gson skips it, and writeToParcel does not write it; a copy rebuilt from a
         * Parcel starts at true whatever the source held.
         */
        public transient boolean isCheckBox = true;

        /**
         * Reads content, id, needCheck, children, level and state in the order writeToParcel
         * writes them.
         */
        protected TextCheckbox(Parcel in) {
            content = in.readString();
            id = in.readInt();
            needCheck = in.readInt();
            // Uses this class's own CREATOR, so the whole subtree is rebuilt recursively, one
            // nested list per level.
            textCheckboxList = in.createTypedArrayList(CREATOR);
            level = in.readInt();
            state = in.readInt();
        }

        public static final Creator<TextCheckbox> CREATOR = new Creator<TextCheckbox>() {
            @Override
            public TextCheckbox createFromParcel(Parcel in) {
                return new TextCheckbox(in);
            }

            @Override
            public TextCheckbox[] newArray(int size) {
                return new TextCheckbox[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Depth-first pre-order walk: each parent precedes its children. Example: [A{B, C}, D]
         * with level 0 gives [A(0), B(1), C(1), D(0)]. The items are the tree's own objects, not
         * copies, and their level field is overwritten in place.
         */
        public static List<TextCheckbox> flattenItems(List<TextCheckbox> items, int level) {
            List<TextCheckbox> flatten = new ArrayList<>();
            for (TextCheckbox item : items) {
                item.level = level;
                flatten.add(item);
                // Leaves (null or empty child list) add only themselves.
                if (item.getTextCheckboxList() != null && !item.getTextCheckboxList().isEmpty()) {
                    flatten.addAll(flattenItems(item.getTextCheckboxList(), level + 1));
                }
            }
            return flatten;
        }


        /**
         * 设置 CheckBox 的可见性。
         *
         * @param itemList 包含 TextCheckbox 对象的列表
         * @param isCheckBox 可见性
         * @return 更新后的列表
         */
        public static List<TextCheckbox> updateCheckBoxVisibility(List<TextCheckbox> itemList, boolean isCheckBox) {
            // A null or empty list is handed back as is.
            if (itemList == null || itemList.isEmpty()) {
                return itemList;
            }

            // Sets the flag on every node of every depth and returns the same list object it was
            // given, now changed in place.
            for (TextCheckbox item : itemList) {
                item.isCheckBox = isCheckBox;
                if (item.textCheckboxList != null) {
                    updateCheckBoxVisibility(item.textCheckboxList, isCheckBox);
                }
            }

            return itemList;
        }


        /**
         * 根据目标 TextCheckbox 的状态更新所有父 TextCheckbox 的勾选状态。
         *
         * @param itemList 包含 TextCheckbox 对象的列表
         * @param target 目标 TextCheckbox
         * @param state 目标 TextCheckbox 的新状态
         * @return 更新后的列表
         */
        public static List<TextCheckbox> updateCheckedState(List<TextCheckbox> itemList, TextCheckbox target, int state) {
            // Without a target there is nothing to change, so the list is returned untouched.
            if (itemList == null || itemList.isEmpty() || target == null) {
                return itemList;
            }

            // The target and its whole subtree take the new state first, so the ancestor recompute
            // below reads the updated child values; doing it the other way round would compute
            // ancestors from stale states.
            target.setCheckedRecursive(state);

            // 更新父元素的勾选状态
            updateParentCheckedState(itemList, itemList, target);

            return itemList;
        }

        /**
         * 递归遍历所有 TextCheckbox 元素，并更新所有父元素的勾选状态。
         *
         * @param rootList 整棵树的顶层列表，祖父元素从这里查找
         * @param itemList 包含 TextCheckbox 对象的列表
         * @param target 目标 TextCheckbox
         */
        private static void updateParentCheckedState(List<TextCheckbox> rootList, List<TextCheckbox> itemList, TextCheckbox target) {
            // Finds the item whose direct children contain target, recomputes its state, then
            // restarts from the root with that item as the new target, climbing one level per
            // pass. Example: [A{B{C, D}}] with C set to 1 and D at 0: B becomes 2, then A becomes
            // 2. A top-level target is no item's child, so that last pass matches nothing and the
            // climb stops.
            for (TextCheckbox item : itemList) {
                // contains uses equals, which TextCheckbox does not override, so the match is by
                // identity: target must be the very object held in this tree, not an equal copy
                // such as one rebuilt from a Parcel.
                if (item.textCheckboxList != null && item.textCheckboxList.contains(target)) {
                    item.state = item.getChildrenCheckedState();
                    // 递归更新祖父元素. It may sit at any level, so it is looked for from the top.
                    updateParentCheckedState(rootList, rootList, item);
                    // Stops scanning the rest of this sibling list once the parent is found.
                    break;
                } else if (item.textCheckboxList != null && !item.textCheckboxList.isEmpty()) {
                    // 递归检查子元素
                    updateParentCheckedState(rootList, item.textCheckboxList, target);
                }
            }
        }


        /**
         * 根据子 TextCheckbox 的勾选状态计算当前 TextCheckbox 的状态。
         *
         * @return 子项全部勾选(1)时返回 1；否则有勾选(1)或部分勾选(2)的子项时返回 2；其余返回 0
         */
        public int getChildrenCheckedState() {
            // Any state but 1 clears allChecked and any state but 0 sets anyChecked, so a child in
            // state 2 makes the parent partial. Examples: [1, 1] gives 1, [1, 0] gives 2, [2, 2]
            // and [2, 0] give 2, [0, 0] gives 0, and an empty list gives 1.
            boolean allChecked = true;
            boolean anyChecked = false;
            // Reached from updateParentCheckedState only for an item whose child list has just
            // been checked as non-null.
            for (TextCheckbox child : textCheckboxList) {
                int state = child.state;
                if (state != 0) {
                    anyChecked = true;
                }
                if (state != 1) {
                    allChecked = false;
                }
            }
            if (allChecked) {
                return 1;
            } else if (anyChecked) {
                return 2;
            }else {
                return 0;
            }
        }

        public String getContent() {
            return content;
        }

        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public int getState() {
            return state;
        }

        public List<TextCheckbox> getTextCheckboxList() {
            return textCheckboxList;
        }

        /**
         * Gives the node and every descendant the same value; no partial state is derived here,
         * and ancestors are left for updateParentCheckedState.
         */
        public void setCheckedRecursive(int state) {
            this.state = state;
            if (textCheckboxList != null) {
                for (TextCheckbox child : textCheckboxList) {
                    child.setCheckedRecursive(state);
                }
            }
        }

        @Override
        public String toString() {
            return "TextCheckboxList{" +
                    "state='" + state + '\'' +
                    "content='" + content + '\'' +
                    ", textCheckboxList=" + textCheckboxList +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must match the Parcel constructor field for field; the child list is written
            // recursively through writeTypedList.
            dest.writeString(content);
            dest.writeInt(id);
            dest.writeInt(needCheck);
            dest.writeTypedList(textCheckboxList);
            dest.writeInt(level);
            dest.writeInt(state);
        }
    }


    /**
     * Country data for the current user; every Integer field is nullable, and the Parcel form
     * precedes each one with a presence byte.
     */
    public static class CurrentCountry implements Parcelable {

        @SerializedName("type")
        @Expose
        private Integer type;
        @SerializedName("countryCode")
        @Expose
        private String countryCode;
        @SerializedName("countryName")
        @Expose
        private String countryName;
        @SerializedName("shouldDisplayAgeGate")
        @Expose
        private Integer shouldDisplayAgeGate;
        @SerializedName("showSelectCountry")
        @Expose
        private Integer showSelectCountry;
        @SerializedName("countryType")
        @Expose
        private Integer countryType;

        /**
         * Order: type, countryCode, countryName, shouldDisplayAgeGate, showSelectCountry,
         * countryType, matching writeToParcel; each Integer is a flag byte followed by an int only
         * when the flag is 1.
         */
        protected CurrentCountry(Parcel in) {
            if (in.readByte() == 0) {
                type = null;
            } else {
                type = in.readInt();
            }
            countryCode = in.readString();
            countryName = in.readString();
            if (in.readByte() == 0) {
                shouldDisplayAgeGate = null;
            } else {
                shouldDisplayAgeGate = in.readInt();
            }
            if (in.readByte() == 0) {
                showSelectCountry = null;
            } else {
                showSelectCountry = in.readInt();
            }
            if (in.readByte() == 0) {
                countryType = null;
            } else {
                countryType = in.readInt();
            }
        }

        public static final Creator<CurrentCountry> CREATOR = new Creator<CurrentCountry>() {
            @Override
            public CurrentCountry createFromParcel(Parcel in) {
                return new CurrentCountry(in);
            }

            @Override
            public CurrentCountry[] newArray(int size) {
                return new CurrentCountry[size];
            }
        };

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryName() {
            return countryName;
        }

        public Integer getCountryType() {
            return countryType;
        }

        public Integer getShouldDisplayAgeGate() {
            return shouldDisplayAgeGate;
        }

        public Integer getShowSelectCountry() {
            return showSelectCountry;
        }

        public Integer getType() {
            return type;
        }

        @Override
        public String toString() {
            return "CurrentCountry{" +
                    "type=" + type +
                    ", countryCode='" + countryCode + '\'' +
                    ", countryName='" + countryName + '\'' +
                    ", shouldDisplayAgeGate=" + shouldDisplayAgeGate +
                    ", showSelectCountry=" + showSelectCountry +
                    ", countryType=" + countryType +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (type == null) {
                dest.writeByte((byte) (0));
            } else {
                dest.writeByte((byte) (1));
                dest.writeInt(type);
            }
            dest.writeString(countryCode);
            dest.writeString(countryName);
            if (shouldDisplayAgeGate == null) {
                dest.writeByte((byte) (0));
            } else {
                dest.writeByte((byte) (1));
                dest.writeInt(shouldDisplayAgeGate);
            }
            if (showSelectCountry == null) {
                dest.writeByte((byte) (0));
            } else {
                dest.writeByte((byte) (1));
                dest.writeInt(showSelectCountry);
            }
            if (countryType == null) {
                dest.writeByte((byte) (0));
            } else {
                dest.writeByte((byte) (1));
                dest.writeInt(countryType);
            }
        }
    }


    /**
     * A selectable country, code plus name.
     */
    public static class Country implements Parcelable {

        @SerializedName("countryCode")
        private String countryCode;
        @SerializedName("countryName")
        private String countryName;

        /**
         * Public so entries can also be built directly, not only by Gson or from a Parcel.
         */
        public Country(String countryCode, String countryName) {
            this.countryCode = countryCode;
            this.countryName = countryName;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryName() {
            return countryName;
        }

        @Override
        public String toString() {
            return "CountryList{" +
                    "countryCode='" + countryCode + '\'' +
                    ", countryName='" + countryName + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Country(Parcel in) {
            countryCode = in.readString();
            countryName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(countryCode);
            dest.writeString(countryName);
        }

        public static final Creator<Country> CREATOR = new Creator<Country>() {
            @Override
            public Country createFromParcel(Parcel in) {
                return new Country(in);
            }

            @Override
            public Country[] newArray(int size) {
                return new Country[size];
            }
        };
    }

    /**
     * Notice of updates; AgeAgreement.hasImportantUpdate treats it as present only when
     * updateIdList has entries.
     */
    public static class ImportantUpdate implements Parcelable {

        @Expose
        @SerializedName("updateIdList")
        private List<Integer> updateIdList;
        @Expose
        @SerializedName("content")
        private String content;

        public String getContent() {
            return content;
        }

        public List<Integer> getUpdateIdList() {
            return updateIdList;
        }

        @Override
        public String toString() {
            return "ImportantUpdate{" +
                    "content='" + content + '\'' +
                    ", updateIdList=" + updateIdList +
                    '}';
        }

        /**
         * content is read before the list, matching writeToParcel.
         */
        protected ImportantUpdate(Parcel in) {
            content = in.readString();
            // The list is created before readList fills it, so after unparcelling updateIdList is
            // never null.
            updateIdList = new ArrayList<>();
            in.readList(updateIdList, Integer.class.getClassLoader());
        }

        public static final Creator<ImportantUpdate> CREATOR = new Creator<ImportantUpdate>() {
            @Override
            public ImportantUpdate createFromParcel(Parcel in) {
                return new ImportantUpdate(in);
            }

            @Override
            public ImportantUpdate[] newArray(int size) {
                return new ImportantUpdate[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            dest.writeList(updateIdList);
        }
    }

    /**
     * Guardian verification details; the two status fields are raw strings, turned into enums
     * through AppealStatus.fromString and VerifyStatus.fromString.
     */
    public static class KidGuardianInfo implements Parcelable {

        @SerializedName("verifyStatus")
        @Expose
        private String verifyStatus;

        @SerializedName("appealState")
        @Expose
        private String appealState;

        @SerializedName("authenticityRemainingRetryCount")
        @Expose
        private Integer authenticityRemainingRetryCount;

        public String getAppealState() {
            return appealState;
        }

        public Integer getAuthenticityRemainingRetryCount() {
            return authenticityRemainingRetryCount;
        }

        public String getVerifyStatus() {
            return verifyStatus;
        }

        @Override
        public String toString() {
            return "KidGuardianInfo{" +
                    "verifyStatus='" + verifyStatus + '\'' +
                    ", appealState='" + appealState + '\'' +
                    ", authenticityRemainingRetryCount=" + authenticityRemainingRetryCount +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(verifyStatus);
            dest.writeString(appealState);
            if (authenticityRemainingRetryCount == null) {
                dest.writeByte((byte) (0));
            } else {
                dest.writeByte((byte) (1));
                dest.writeInt(authenticityRemainingRetryCount);
            }
        }

        /**
         * A public no-argument constructor, so Gson can build instances through it.
         */
        public KidGuardianInfo() {
        }

        /**
         * Reads the two strings, then the presence byte and, if it is 1, the retry count, in the
         * order writeToParcel writes them.
         */
        protected KidGuardianInfo(Parcel in) {
            verifyStatus = in.readString();
            appealState = in.readString();
            if (in.readByte() == 0) {
                authenticityRemainingRetryCount = null;
            } else {
                authenticityRemainingRetryCount = in.readInt();
            }
        }

        public static final Creator<KidGuardianInfo> CREATOR = new Creator<KidGuardianInfo>() {
            @Override
            public KidGuardianInfo createFromParcel(Parcel in) {
                return new KidGuardianInfo(in);
            }

            @Override
            public KidGuardianInfo[] newArray(int size) {
                return new KidGuardianInfo[size];
            }
        };

        /**
         * Appeal states parsed from the appealState string.
         */
        public enum AppealStatus{

            UNVERIFIED,                 // 未验证
            PENDING,                    // 审核中
            IN_PROGRESS,                // 申诉中
            PASS,                       // 成功的
            FAIL;                       // 失败的


            /**
             * Unlike Enum.valueOf, which throws on unknown or null input, this returns null for
             * null and for any string not matching a constant exactly and case-sensitively, such
             * as "pass".
             */
            public static AppealStatus fromString(String status) {
                if (status == null) {
                    return null;
                }
                switch (status) {
                    case "UNVERIFIED":
                        return UNVERIFIED;
                    case "PENDING":
                        return PENDING;
                    case "IN_PROGRESS":
                        return IN_PROGRESS;
                    case "PASS":
                        return PASS;
                    case "FAIL":
                        return FAIL;
                    default:
                        return null;
                }
            }
        }

        /**
         * Verification states parsed from the verifyStatus string.
         */
        public enum VerifyStatus {

            UNVERIFIED,                     // 未验证
            MINOR_UNVERIFIED,               // 未成年人未验证
            PENDING,                        // 待审核
            PASS,                           // 成功
            FAIL,                           // 失败
            AUTHENTICITY_UNVERIFIED,        // 真实性认证未验证
            AUTHENTICITY_FAIL;              // 真实性认证失败


            /**
             * Same rules as AppealStatus.fromString: exact, case-sensitive match, null for null or
             * unknown input.
             */
            public static VerifyStatus fromString(String status) {
                if (status == null) {
                    return null;
                }
                switch (status) {
                    case "UNVERIFIED":
                        return UNVERIFIED;
                    case "MINOR_UNVERIFIED":
                        return MINOR_UNVERIFIED;
                    case "PENDING":
                        return PENDING;
                    case "PASS":
                        return PASS;
                    case "FAIL":
                        return FAIL;
                    case "AUTHENTICITY_UNVERIFIED":
                        return AUTHENTICITY_UNVERIFIED;
                    case "AUTHENTICITY_FAIL":
                        return AUTHENTICITY_FAIL;
                    default:
                        return null;
                }
            }
        }
    }
}
