/*
 * Holds one account's display and identity data; equality and hashing use only the profile id, so
 * two instances with different names but the same id are equal.
 */
package com.eldefen.app.api.model;

import androidx.annotation.Nullable;

import java.util.Objects;

public class AccountModel {
    /**
     * All five fields are package-private and mutable, and the constructor stores its arguments
     * unchanged with no null checks.
     */
    String mFullName;
    String mWorkArea;
    String mAvatar;
    String mEmail;
    String mProfileId;

    public AccountModel(String fullName, String workArea, String avatar, String email, String profileId) {
        this.mFullName = fullName;
        this.mWorkArea = workArea;
        this.mAvatar = avatar;
        this.mEmail = email;
        this.mProfileId = profileId;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String mFullName) {
        this.mFullName = mFullName;
    }

    public String getWorkArea() {
        return mWorkArea;
    }

    public void setWorkArea(String mWorkArea) {
        this.mWorkArea = mWorkArea;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getProfileId() {
        return mProfileId;
    }

    /**
     * Changing the profile id changes equals and hashCode, so an instance already held in a
     * HashSet or as a HashMap key would no longer be found there.
     */
    public void setProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    /**
     * False for null or a non-AccountModel argument; two missing profile ids count as equal.
     * hashCode follows the profile id too.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof AccountModel && Objects.equals(((AccountModel) obj).getProfileId(), this.getProfileId());

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mProfileId);
    }
}
