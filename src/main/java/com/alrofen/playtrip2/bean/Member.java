/*
 * Describes a trip participant: contact details, role in the trip, group id, identity card,
 * activation state and profile text. It can be passed between Android components as a Parcel.
 * Members sort by group id first and then by activation, mobile number and gender. The role checks
 * compare roleInTrip with fixed strings.
 */
package com.alrofen.playtrip2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Member implements Parcelable, Comparable<Member> {

    public static final String VISITOR = "游客";
    public static final String DRIVER = "司机";
    public static final String GUIDE = "导游";
    public static final String OP = "计调";
    public static final String AGENCY = "旅行社";

    public long userId;
    public String mobile;
    public String email;
    public String name;
    public String avatar;
    public String roleInTrip;
    public long group;
    public String cardType;
    public String cardNumber;
    public String store;
    public int gender;
    public boolean activated;
    public String description;
    public String source;
    public long birthDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match createFromParcel exactly, because a Parcel is read back
        // by position. A new field has to be added at the same place in both methods.
        out.writeLong(userId);
        out.writeString(mobile);
        out.writeString(email);
        out.writeString(name);
        out.writeString(avatar);
        out.writeString(roleInTrip);
        out.writeLong(group);
        out.writeString(cardType);
        out.writeString(cardNumber);
        out.writeString(store);
        out.writeInt(gender);
        // The boolean is written as the int 1 or 0 and read back as true when non-zero.
        out.writeInt(activated ? 1 : 0);
        out.writeString(description);
        out.writeString(source);
        out.writeLong(birthDate);
    }

    /**
     * Android finds this creator by the field name CREATOR when it rebuilds members from a Parcel.
     */
    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            Member m = new Member();
            m.userId = source.readLong();
            m.mobile = source.readString();
            m.email = source.readString();
            m.name = source.readString();
            m.avatar = source.readString();
            m.roleInTrip = source.readString();
            m.group = source.readLong();
            m.cardType = source.readString();
            m.cardNumber = source.readString();
            m.store = source.readString();
            m.gender = source.readInt();
            m.activated = source.readInt() != 0;
            m.description = source.readString();
            m.source = source.readString();
            m.birthDate = source.readLong();
            return m;
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    public boolean isVisitor() {
        // Calling equals on the constant means a null roleInTrip answers false instead of
        // throwing.
        return VISITOR.equals(roleInTrip);
    }

    public boolean isDriver() {
        return DRIVER.equals(roleInTrip);
    }

    public boolean isGuide() {
        return GUIDE.equals(roleInTrip);
    }

    public boolean isOp() {
        return OP.equals(roleInTrip);
    }

    public boolean isAgency() {
        return AGENCY.equals(roleInTrip);
    }

    @Override
    public String toString() {
        return "Member [userId=" + userId + ", group=" + group + ", mobile="
                + mobile + ", email=" + email + ", name=" + name + ", avatar="
                + avatar + ", roleInTrip=" + roleInTrip + ", gender=" + gender
                + ", cardType=" + cardType + ", cardNumber=" + cardNumber
                + ", activated=" + activated + ", store=" + store + ", description="
                + description + ", source=" + source + ", birthDate=" + birthDate
                + "]";
    }

    @Override
    public int compareTo(Member another) {
        // Within one group, activated members come before inactive ones. Among inactive members,
        // those with a mobile number come first, and gender breaks the remaining ties.
        if (group == another.group) {
            if (activated) {
                if (another.activated) {
                    // A higher gender value sorts first: this gender 2 against 1 gives 1 - 2 = -1,
                    // which places this member earlier.
                    return another.gender - gender;
                } else {
                    return -1;
                }
            } else {
                if (another.activated) {
                    return 1;
                } else {
                    // TextUtils.isEmpty treats null and "" alike, so both count as having no
                    // mobile number.
                    if (TextUtils.isEmpty(mobile)) {
                        if (TextUtils.isEmpty(another.mobile)) {
                            return another.gender - gender;
                        } else {
                            return 1;
                        }
                    } else {
                        if (TextUtils.isEmpty(another.mobile)) {
                            return -1;
                        } else {
                            return another.gender - gender;
                        }
                    }
                }
            }
        } else {
            // Groups sort by ascending id: group 3 against group 5 gives -2.
            return (int) (group - another.group);
        }
    }

}
