package cn.sharesdk.renren.token;

import cn.sharesdk.framework.Profile;

public final class UserProfile extends Profile {
    public String name;
    public float offsetX;
    public float offsetY;

    public UserProfile() { }

    /**
     * Copies only content and extra. name and the offsets keep their defaults.
     */
    public UserProfile(Profile profile) {
        content = profile.content;
        extra = profile.extra;
    }

}
