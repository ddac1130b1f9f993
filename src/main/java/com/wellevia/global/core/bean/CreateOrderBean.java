/*
 * Carries the server's order for a purchase and is parcelable, so it can pass between screens with
 * the age request inside it. CollectPayAge is null unless the server wants the age before payment.
 * It then holds the age input type, the country, the age ranges to pick from and the dialog texts,
 * and its setters let that data change before it is passed on. Both classes write and read their
 * fields in the same order, which any new field must keep.
 */
package com.wellevia.global.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellevia.global.core.bean.user_privacy.AgeAgreement;

import java.util.List;

/**
 * The account server's order for a purchase: its own and the gateway's order id, whether it is a
 * sandbox order, and, when the server wants the user's age first, what to ask.
 */
public class CreateOrderBean implements Parcelable {
    private String sdkOrderId;
    private String gatewayOrderId;
    private int sandbox;
    private CollectPayAge needCollectPayAge;

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public String getGatewayOrderId() {
        return gatewayOrderId;
    }

    public int getSandbox() {
        return sandbox;
    }

    /**
     * Null when the server does not ask for the age.
     */
    public CollectPayAge getNeedCollectPayAge() {
        return needCollectPayAge;
    }

    /**
     * The age the server asks for: needAge 1 asks the user for it on the age screen, 2 verifies
     * the age it holds; with the input type (1 birthday, 3 age range, 6 slider) and the texts.
     */
    public static class CollectPayAge implements Parcelable {
        private int needAge;
        private int ageType;
        private String countryCode;
        private List<AgeAgreement.AgeScope> ageScopeList;
        private String payPolicyContent;
        private String confirmAgeTitle;
        private String confirmAgeContent;
        private String activateAgeAuthenticityTitle;
        private String activateAgeAuthenticityContent;
        /**
         * Boxed so that a count the server leaves out stays null and is told apart from 0.
         */
        private Integer remainingRetryCount;

        public int getNeedAge() {
            return needAge;
        }

        public int getAgeType() {
            return ageType;
        }

        public void setAgeType(int ageType) {
            this.ageType = ageType;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public List<AgeAgreement.AgeScope> getAgeScopeList() {
            return ageScopeList;
        }

        public void setAgeScopeList(List<AgeAgreement.AgeScope> ageScopeList) {
            this.ageScopeList = ageScopeList;
        }

        public String getPayPolicyContent() {
            return payPolicyContent;
        }

        public void setPayPolicyContent(String payPolicyContent) {
            this.payPolicyContent = payPolicyContent;
        }

        public String getConfirmAgeTitle() {
            return confirmAgeTitle;
        }

        public void setConfirmAgeTitle(String confirmAgeTitle) {
            this.confirmAgeTitle = confirmAgeTitle;
        }

        public String getConfirmAgeContent() {
            return confirmAgeContent;
        }

        public void setConfirmAgeContent(String confirmAgeContent) {
            this.confirmAgeContent = confirmAgeContent;
        }

        public String getActivateAgeAuthenticityTitle() {
            return activateAgeAuthenticityTitle;
        }

        public String getActivateAgeAuthenticityContent() {
            return activateAgeAuthenticityContent;
        }

        /**
         * A missing count allows a retry; none left does not.
         */
        public boolean canRetryAgeAuthenticity() {
            // null gives true, 2 gives true, 0 gives false, and a negative count also gives false.
            return remainingRetryCount == null || remainingRetryCount > 0;
        }

        CollectPayAge(Parcel in) {
            needAge = in.readInt();
            ageType = in.readInt();
            countryCode = in.readString();
            // Reads back what writeTypedList wrote; a list written as null comes back null.
            ageScopeList = in.createTypedArrayList(AgeAgreement.AgeScope.CREATOR);
            payPolicyContent = in.readString();
            confirmAgeTitle = in.readString();
            confirmAgeContent = in.readString();
            activateAgeAuthenticityTitle = in.readString();
            activateAgeAuthenticityContent = in.readString();
            // readValue restores the boxed count, including null, that writeValue stored.
            remainingRetryCount = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(needAge);
            dest.writeInt(ageType);
            dest.writeString(countryCode);
            dest.writeTypedList(ageScopeList);
            dest.writeString(payPolicyContent);
            dest.writeString(confirmAgeTitle);
            dest.writeString(confirmAgeContent);
            dest.writeString(activateAgeAuthenticityTitle);
            dest.writeString(activateAgeAuthenticityContent);
            dest.writeValue(remainingRetryCount);
        }

        @Override
        public int describeContents() {
            // 0, since no file descriptors are carried.
            return 0;
        }

        public static final Creator<CollectPayAge> CREATOR = new Creator<CollectPayAge>() {
            @Override
            public CollectPayAge createFromParcel(Parcel in) {
                return new CollectPayAge(in);
            }

            @Override
            public CollectPayAge[] newArray(int size) {
                return new CollectPayAge[size];
            }
        };
    }

    CreateOrderBean(Parcel in) {
        sdkOrderId = in.readString();
        gatewayOrderId = in.readString();
        sandbox = in.readInt();
        // The nested request goes through its own CREATOR; a null request is written and read back
        // as null.
        needCollectPayAge = in.readParcelable(CollectPayAge.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sdkOrderId);
        dest.writeString(gatewayOrderId);
        dest.writeInt(sandbox);
        dest.writeParcelable(needCollectPayAge, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateOrderBean> CREATOR = new Creator<CreateOrderBean>() {
        @Override
        public CreateOrderBean createFromParcel(Parcel in) {
            return new CreateOrderBean(in);
        }

        @Override
        public CreateOrderBean[] newArray(int size) {
            return new CreateOrderBean[size];
        }
    };
}
