/*
 * Holds one tab guide's type and Lottie zip URL as a plain value: equals and hashCode use both
 * fields, and clone gives a shallow copy, which is enough because both fields are Strings.
 * GuideState lists the int codes that TabGuideStateChangeListener.onUpdate receives.
 */
package com.autonavi.bundle.uitemplate.tab.model;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class GuideModel implements Cloneable {

    public String type;
    public String lottieZipUrl;

    public interface TabGuideStateChangeListener {
        /**
         * 0：开始动画
         * 1：取消动画
         * 2：动画播放完成
         */
        void onUpdate(@GuideState int state);
    }

    public @interface GuideState {
        int STARTED = 0;
        int CANCELED = 1;
        int FINISHED = 2;
    }

    @NonNull
    @Override
    public GuideModel clone() {
        // GuideModel implements Cloneable, so Object.clone succeeds here; the catch branch copies
        // both fields by hand as a fallback.
        try {
            return (GuideModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();

            GuideModel anotherModel = new GuideModel();
            anotherModel.type = this.type;
            anotherModel.lottieZipUrl = this.lottieZipUrl;
            return anotherModel;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so this instanceof test cannot be broken by a subclass and equals
        // stays symmetric.
        if (!(o instanceof GuideModel)) {
            return false;
        }
        GuideModel that = (GuideModel) o;
        return Objects.equals(type, that.type)
                && Objects.equals(lottieZipUrl, that.lottieZipUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, lottieZipUrl);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GuideLottieModel{");
        sb.append("type='").append(type).append('\'');
        sb.append(", lottieZipUrl='").append(lottieZipUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
