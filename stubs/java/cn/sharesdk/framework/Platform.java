// Stand-in for the unserved ShareSDK (cn.sharesdk): a share / sign-in platform with no network. share() completes
// when there is something to share; authorize() signs in with an open id kept per platform in the app's
// SharedPreferences and a fresh token. The listener is called later on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 9;
    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which hands the content to the chosen platform, this stub sends nothing: it
     * only reports completion or an error based on which fields are set, and it stores site but
     * never reads it.
     */
    public void share(ShareParams params) {
        if (TextUtils.isEmpty(params.text) && TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.url)
                && TextUtils.isEmpty(params.titleUrl) && TextUtils.isEmpty(params.imageUrl)) {
            finish(ACTION_SHARE, new IllegalArgumentException("nothing to share"));
        } else if (params.shareType == SHARE_WEBPAGE && TextUtils.isEmpty(params.url)) {
            finish(ACTION_SHARE, new IllegalArgumentException("a web page share needs its url"));
        } else {
            finish(ACTION_SHARE, null);
        }
    }

    public void authorize() {
        if (context == null) {
            finish(ACTION_AUTHORIZING, new IllegalStateException("ShareSDK.initSDK was not called"));
            return;
        }
        SharedPreferences sp = prefs();
        String openId = sp.getString(name + ".open_id", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
        }
        sp.edit().putString(name + ".open_id", openId)
                .putString(name + ".token", UUID.randomUUID().toString().replace("-", "")).apply();
        finish(ACTION_AUTHORIZING, null);
    }

    /** The signed-in account; its user id and token are null before authorize(). */
    public PlatformDb getDb() {
        if (context == null) {
            return new PlatformDb(null, null);
        }
        SharedPreferences sp = prefs();
        return new PlatformDb(sp.getString(name + ".open_id", null), sp.getString(name + ".token", null));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE);
    }

    private void finish(final int action, final Throwable error) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    l.onComplete(Platform.this, action, null);
                } else {
                    l.onError(Platform.this, action, error);
                }
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String site;
        private String imageUrl;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
