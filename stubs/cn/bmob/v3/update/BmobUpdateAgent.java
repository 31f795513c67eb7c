// Stand-in for the Bmob SDK's update check: with no server to ask, there is never a newer version.
package cn.bmob.v3.update;

import android.content.Context;

public class BmobUpdateAgent {
    public static void update(Context context) {
    }
}
