// Plain stand-in for the cloud push SDK's alias callback (the push service is not rebuilt).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
