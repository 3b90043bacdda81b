package com.eldefen.app.api.model;

import androidx.annotation.Nullable;

/**
 * Account entry compared by profile id only; other fields do not affect equality.
 */
public class AccountModel {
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

    public void setProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    /**
     * Throws ClassCastException for a non-AccountModel argument and NullPointerException when
     * either profile id is null. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return ((AccountModel) obj).getProfileId().equals(this.getProfileId());

    }
}
