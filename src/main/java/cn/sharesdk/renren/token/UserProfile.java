package cn.sharesdk.renren.token;

import cn.sharesdk.framework.ShareParams;

public final class UserProfile extends ShareParams {
    public String name;
    public float offsetX;
    public float offsetY;

    public UserProfile() { }

    /**
     * Copies only text and imagePath. name and the offsets keep their defaults.
     */
    public UserProfile(ShareParams profile) {
        text = profile.text;
        imagePath = profile.imagePath;
    }

}
